package com.calnolio.lisa.locale;

/** Stands in for the framework type {@code com.calnolio.lisa.locale.FontSize}: the user's zoom of the UI fonts (1 = normal). */
public class FontSize {

	private final float zoomFactor;

	public FontSize(float zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public float getZoomFactor() {
		return zoomFactor;
	}
}
