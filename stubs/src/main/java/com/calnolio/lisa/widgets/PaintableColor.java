package com.calnolio.lisa.widgets;

import java.awt.Color;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.PaintableColor}: a colour that carries the paint builder painting components use instead of the plain colour. */
public class PaintableColor extends Color {

	private static final long serialVersionUID = 1L;

	private transient PaintBuilder paintBuilder;

	public PaintableColor(int r, int g, int b) {
		super(r, g, b);
	}

	public void setPaintBuilder(PaintBuilder paintBuilder) {
		this.paintBuilder = paintBuilder;
	}

	public PaintBuilder getPaintBuilder() {
		return paintBuilder;
	}
}
