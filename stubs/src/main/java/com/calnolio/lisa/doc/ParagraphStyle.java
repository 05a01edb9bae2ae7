package com.calnolio.lisa.doc;

import java.awt.Insets;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * How the paragraphs of a paragraph style are laid out: their margins, from the HTML style sheet the documents are
 * shown with. (Helper of the document stand-ins; the project reaches it through
 * {@link MediaDocumentSource#getParagraphStyle(String, String)}.)
 */
public final class ParagraphStyle {

	private final Insets margin;

	private ParagraphStyle(Insets margin) {
		this.margin = margin;
	}

	/** @return the style of paragraphs of style {@code paragraphStyleID} (null: plain paragraphs) in {@code styleSheet} */
	public static ParagraphStyle of(StyleSheet styleSheet, String paragraphStyleID) {
		AttributeSet rule = styleSheet.getRule(paragraphStyleID == null ? "p" : "p." + paragraphStyleID);
		return new ParagraphStyle(new Insets(pixels(rule, CSS.Attribute.MARGIN_TOP), pixels(rule, CSS.Attribute.MARGIN_LEFT),
				pixels(rule, CSS.Attribute.MARGIN_BOTTOM), pixels(rule, CSS.Attribute.MARGIN_RIGHT)));
	}

	/** @return the style of paragraphs of style {@code paragraphStyleID} in Swing's default HTML style sheet */
	public static ParagraphStyle of(String paragraphStyleID) {
		return of(new HTMLEditorKit().getStyleSheet(), paragraphStyleID);
	}

	private static int pixels(AttributeSet rule, CSS.Attribute attribute) {
		Object value = rule == null ? null : rule.getAttribute(attribute);
		if (value == null) {
			return 0;
		}
		String text = value.toString().trim().replaceAll("[^0-9.\\-]", "");
		try {
			return text.isEmpty() ? 0 : Math.round(Float.parseFloat(text));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Insets getMargin() {
		return (Insets) margin.clone();
	}
}
