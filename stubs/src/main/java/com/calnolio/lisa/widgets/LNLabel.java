package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;

import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.ui_x.XComponent;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.LNLabel}: a label showing a data value (a localised
 * text). The factories make the label kinds of a form: captions, texts, headlines, messages. Style sheets paint its
 * background and text.
 */
public class LNLabel extends JLabel implements XComponent, LNPaintableComponent {

	private static final long serialVersionUID = 1L;

	private Data<?> textData;
	private Painter backgroundPainter;

	public LNLabel() {
		super();
	}

	public LNLabel(Data<?> text) {
		super();
		setText(text);
	}

	/** A caption without text, to be set later. */
	public static LNLabel createCaption() {
		return new LNLabel();
	}

	/** The caption of a form field, shown left of it. */
	public static LNLabel createCaption(Data<?> text) {
		return new LNLabel(text);
	}

	/** A plain text. */
	public static LNLabel createText(Data<?> text) {
		return new LNLabel(text);
	}

	/** A label without text, holding a place in a form. */
	public static LNLabel createEmptyText() {
		return new LNLabel();
	}

	/** A symbol with the name as its tool tip. */
	public static LNLabel createIcon(Symbol symbol, Data<?> name) {
		LNLabel label = new LNLabel();
		label.setIcon(SwingData.icon(symbol));
		label.setToolTipText(SwingData.text(name));
		return label;
	}

	/** A headline inside a form: bold. */
	public static LNLabel createInnerHeadline(Data<?> text) {
		LNLabel label = new LNLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	/** A headline above a form: bold and larger. */
	public static LNLabel createOuterHeadline(Data<?> text) {
		LNLabel label = new LNLabel(text);
		Font font = label.getFont();
		label.setFont(font.deriveFont(Font.BOLD, font.getSize2D() * 1.2f));
		return label;
	}

	/** A label like a menu entry, bold if asked. */
	public static LNLabel createMenuLabel(Data<?> text, boolean bold) {
		LNLabel label = new LNLabel(text);
		if (bold) {
			label.setFont(label.getFont().deriveFont(Font.BOLD));
		}
		return label;
	}

	/** A message to the user: italic, in the dimmed text colour. */
	public static LNLabel createMessageLabel(Data<?> text) {
		LNLabel label = new LNLabel(text);
		label.setFont(label.getFont().deriveFont(Font.ITALIC));
		Color dimmed = UIManager.getColor("Label.disabledForeground");
		if (dimmed != null) {
			label.setForeground(dimmed);
		}
		return label;
	}

	public void setText(Data<?> text) {
		this.textData = text;
		super.setText(SwingData.text(text));
	}

	@Override
	public void setText(String text) {
		this.textData = null;
		super.setText(text);
	}

	/** The shown text as a data value. */
	public Data<?> getTextAsData() {
		return textData != null ? textData : SwingData.data(getText());
	}

	public void setToolTipText(Data<?> text) {
		String tip = SwingData.text(text);
		setToolTipText(tip.isEmpty() ? null : tip);
	}

	/** Paints the background under the text; null leaves it to the look and feel. */
	@Override
	public void setBackgroundPainter(Painter painter) {
		this.backgroundPainter = painter;
		repaint();
	}

	@Override
	public void setForegroundPaintBuilder(PaintBuilder paintBuilder) {
		LNPaintableUtil.setForeground(this, paintBuilder);
	}

	@Override
	protected void paintComponent(Graphics g) {
		LNPaintableUtil.paintBackground(backgroundPainter, g, this);
		super.paintComponent(g);
	}
}
