package com.calnolio.lisa.widgets.textarea;

import java.awt.Color;

import org.fife.ui.rsyntaxtextarea.SquiggleUnderlineHighlightPainter;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.LNSquiggleUnderlineHighlightPainter}:
 * underlines text with a wavy line of the colour (as for errors and warnings).
 */
public class LNSquiggleUnderlineHighlightPainter extends SquiggleUnderlineHighlightPainter {

	public LNSquiggleUnderlineHighlightPainter(Color color) {
		super(color);
	}
}
