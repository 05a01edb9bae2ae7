package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.awt.Graphics;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.Painter}: paints an area of a component (its background). */
public interface Painter {

	void paint(Graphics g, Component component, int x, int y, int width, int height);
}
