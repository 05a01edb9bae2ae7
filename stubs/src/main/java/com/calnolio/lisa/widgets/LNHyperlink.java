package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Paint;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipJComponent;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.LNHyperlink}: a clickable text shown as a link
 * (underlined, link colour, hand cursor). Clicking fires its action listeners like a button.
 */
public class LNHyperlink extends JButton implements Usable, LocalizedTextAndToolTipJComponent, LNPaintableComponent, XComponent {

	private static final long serialVersionUID = 1L;
	private static final Color LINK_COLOR = new Color(0x1a, 0x5f, 0xb4);

	private Data<?> textData;
	private Painter backgroundPainter;

	public LNHyperlink() {
		super();
		setUpLink();
	}

	public LNHyperlink(Data<?> text) {
		this();
		setText(text);
	}

	public LNHyperlink(Data<?> text, Data<?> toolTip) {
		this(text);
		setToolTipText(toolTip);
	}

	@SuppressWarnings("unchecked")
	private void setUpLink() {
		setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setHorizontalAlignment(LEFT);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setForeground(LINK_COLOR);
		Font font = getFont() != null ? getFont() : UIManager.getFont("Label.font");
		if (font != null) {
			Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			setFont(font.deriveFont(attributes));
		}
	}

	@Override
	public JComponent asJComponent() {
		return this;
	}

	@Override
	public void setText(Data<?> text) {
		String shown = SwingData.text(text);
		super.setText(shown);
		this.textData = text;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		this.textData = null;
	}

	/** The link text as a data value. */
	public Data<?> getTextAsData() {
		return textData != null ? textData : SwingData.data(getText());
	}

	@Override
	public void setToolTipText(Data<?> toolTip) {
		String tip = SwingData.text(toolTip);
		setToolTipText(tip.isEmpty() ? null : tip);
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}

	@Override
	public void setBackgroundPainter(Painter painter) {
		this.backgroundPainter = painter;
		repaint();
	}

	/** Shows the link text in the builder's colour. */
	@Override
	public void setForegroundPaintBuilder(PaintBuilder paintBuilder) {
		Paint paint = paintBuilder == null ? null : paintBuilder.getPaint();
		setForeground(paint instanceof Color ? (Color) paint : LINK_COLOR);
	}

	@Override
	protected void paintComponent(java.awt.Graphics g) {
		if (backgroundPainter != null) {
			backgroundPainter.paint(g, this, 0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
	}
}
