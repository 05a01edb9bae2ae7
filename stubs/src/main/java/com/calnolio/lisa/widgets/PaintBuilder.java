package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Paint;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.PaintBuilder}: makes the paint (colour or gradient) for an area. */
public interface PaintBuilder {

	/** The paint for the area. */
	Paint getPaint(int x, int y, int width, int height);

	/** The paint without regard to an area. */
	Paint getPaint();

	/** The colour the paint starts with in the area. */
	Color getStartColor(int x, int y, int width, int height);

	/** The colour the paint ends with in the area. */
	Color getEndColor(int x, int y, int width, int height);
}
