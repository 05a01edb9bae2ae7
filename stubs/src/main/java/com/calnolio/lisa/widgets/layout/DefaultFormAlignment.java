package com.calnolio.lisa.widgets.layout;

import java.awt.Dimension;
import java.awt.Rectangle;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.DefaultFormAlignment}: a horizontal and a vertical placement. */
public class DefaultFormAlignment implements FormAlignment {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.DefaultFormAlignment.DefaultHorizontalAlignment}. */
	public enum DefaultHorizontalAlignment {
		Left, Center, Right, Fill;
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.DefaultFormAlignment.DefaultVerticalAlignment}. */
	public enum DefaultVerticalAlignment {
		Top, Center, Bottom, Fill,
		/** Centred on the first line of the row (captions). */
		FirstLine;
	}

	private final DefaultHorizontalAlignment horizontal;
	private final DefaultVerticalAlignment vertical;

	public DefaultFormAlignment(DefaultHorizontalAlignment horizontal, DefaultVerticalAlignment vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	@Override
	public Rectangle getBounds(Rectangle cell, Dimension pref, FirstLineSize rowFirstLine) {
		int width = Math.min(pref.width, cell.width);
		int x;
		switch (horizontal) {
		case Fill:
			width = cell.width;
			x = cell.x;
			break;
		case Center:
			x = cell.x + (cell.width - width) / 2;
			break;
		case Right:
			x = cell.x + cell.width - width;
			break;
		default:
			x = cell.x;
		}
		int height = Math.min(pref.height, cell.height);
		int y;
		switch (vertical) {
		case Fill:
			height = cell.height;
			y = cell.y;
			break;
		case Center:
			y = cell.y + (cell.height - height) / 2;
			break;
		case Bottom:
			y = cell.y + cell.height - height;
			break;
		case FirstLine:
			y = cell.y;
			if (rowFirstLine != null) {
				int offset = rowFirstLine.getYOffset() + (rowFirstLine.getHeight() - height) / 2;
				y += Math.max(0, Math.min(offset, cell.height - height));
			}
			break;
		default:
			y = cell.y;
		}
		return new Rectangle(x, y, width, height);
	}

	@Override
	public boolean fillsHorizontally() {
		return horizontal == DefaultHorizontalAlignment.Fill;
	}

	@Override
	public boolean fillsVertically() {
		return vertical == DefaultVerticalAlignment.Fill;
	}

	@Override
	public boolean isCaption() {
		return vertical == DefaultVerticalAlignment.FirstLine;
	}
}
