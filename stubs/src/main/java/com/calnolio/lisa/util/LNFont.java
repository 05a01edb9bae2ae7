package com.calnolio.lisa.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import javax.swing.JComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.LNFont}.
 * <p>
 * A font of the look and feel. It is an AWT font itself, so it can be set on Swing components directly.
 */
public class LNFont extends Font {
	private static final long serialVersionUID = 1L;
	private static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, true);

	public LNFont(Font font) {
		super(font);
	}

	/** @return this font as a plain AWT font */
	public Font getAWTFont() {
		return this;
	}

	/** @return the same font family and size with the given style */
	public LNFont deriveFont(boolean bold, boolean italic) {
		return new LNFont(deriveFont((bold ? BOLD : PLAIN) | (italic ? ITALIC : PLAIN)));
	}

	/** Sets this font on the component. */
	public void installFont(JComponent component) {
		component.setFont(this);
	}

	/** @return the height of one line of text in this font, in pixels */
	public int getFontMetricsHeight() {
		return (int) Math.ceil(getLineMetrics("Xg", RENDER_CONTEXT).getHeight());
	}
}
