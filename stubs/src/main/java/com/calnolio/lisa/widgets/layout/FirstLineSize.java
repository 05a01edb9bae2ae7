package com.calnolio.lisa.widgets.layout;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FirstLineSize}: where the first text line of a
 * component lies (offset from its top, and height), so that a caption in the same form row lines up with it.
 */
public class FirstLineSize {

	private final int yOffset;
	private final int height;

	public FirstLineSize(int yOffset, int height) {
		this.yOffset = yOffset;
		this.height = height;
	}

	public int getYOffset() {
		return yOffset;
	}

	public int getHeight() {
		return height;
	}
}
