package com.calnolio.ui_scaling.dto;

/** Stands in for the framework type {@code com.calnolio.ui_scaling.dto.UIScaleContext}. */
public class UIScaleContext {

	private final double scale;

	public UIScaleContext(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	/** Scales a size in pixels given for scale 1 to this context. */
	public int scaleValue(int value) {
		return (int) Math.round(value * scale);
	}

	/** Scales a font size given for scale 1 to this context. */
	public float scaleFontSize(float size) {
		return (float) (size * scale);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UIScaleContext && ((UIScaleContext) obj).scale == scale;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(scale);
	}
}
