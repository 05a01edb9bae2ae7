package com.calnolio.lisa.widgets;

import java.awt.Graphics;

import javax.swing.UIManager;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.MultiLineLabel}: a read-only text that wraps like a
 * label over several lines. Style sheets paint its background and text as a label's.
 */
public class MultiLineLabel extends LNTextArea implements LNPaintableComponent {

	private static final long serialVersionUID = 1L;

	private Painter backgroundPainter;

	public MultiLineLabel(Data<?> text) {
		super(text);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setBorder(null);
		if (UIManager.getFont("Label.font") != null) {
			setFont(UIManager.getFont("Label.font"));
		}
		if (UIManager.getColor("Label.foreground") != null) {
			setForeground(UIManager.getColor("Label.foreground"));
		}
	}

	public void setText(Data<?> text) {
		setText(com.calnolio.lisa.widgets.util.SwingData.text(text));
	}

	/** A label is never edited: usability only dims it. */
	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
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
