package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNPaintableComponent}: a component whose background and text can be painted with a colour or gradient. */
public interface LNPaintableComponent {

	void setBackgroundPainter(Painter painter);

	void setForegroundPaintBuilder(PaintBuilder paintBuilder);
}
