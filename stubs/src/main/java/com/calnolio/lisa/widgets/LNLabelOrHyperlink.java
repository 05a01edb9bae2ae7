package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.UIManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.LNLabelOrHyperlink}: a text shown either as a link
 * (clickable) or as a plain label (not clickable).
 */
public class LNLabelOrHyperlink extends LNHyperlink {

	private static final long serialVersionUID = 1L;

	private boolean link = true;
	private Font linkFont;
	private Color linkColor;

	public LNLabelOrHyperlink() {
		super();
		linkFont = getFont();
		linkColor = getForeground();
	}

	/** Shows the text as a link (clickable) or as a label. */
	@SuppressWarnings("unchecked")
	public void showAsLink(boolean showAsLink) {
		this.link = showAsLink;
		if (showAsLink) {
			setFont(linkFont);
			setForeground(linkColor);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) linkFont.getAttributes();
			attributes.remove(TextAttribute.UNDERLINE);
			setFont(linkFont.deriveFont(attributes));
			Color labelColor = UIManager.getColor("Label.foreground");
			setForeground(labelColor == null ? Color.BLACK : labelColor);
			setCursor(Cursor.getDefaultCursor());
		}
	}

	public boolean isShownAsLink() {
		return link;
	}

	/** The height of one line of its text. */
	public int getLineHeight() {
		return getFontMetrics(getFont()).getHeight();
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		if (link) {
			super.fireActionPerformed(event);
		}
	}
}
