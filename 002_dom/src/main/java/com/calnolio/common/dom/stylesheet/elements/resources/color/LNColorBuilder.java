/*
 * Wraps a single fixed Color as a PaintBuilder: every paint and start/end color query returns that
 * same color, whatever the sizes passed in, so a gradient reduces to one solid color. Equality and
 * hash code depend only on the color and both handle a null color.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.color;

import com.calnolio.lisa.widgets.PaintBuilder;

import java.awt.Color;
import java.awt.Paint;

public class LNColorBuilder implements PaintBuilder {

	private final Color color;

	public LNColorBuilder(Color color) {
		this.color = color;
	}
	
	@Override
	public Paint getPaint(int w, int h, int canvasWidth, int canvasHeight) {
		return color;
	}

	@Override
	public Paint getPaint() {
		return color;
	}

	@Override
	public Color getStartColor(int w, int h, int canvasWidth, int canvasHeight) {
		return color;
	}

	@Override
	public Color getEndColor(int w, int h, int canvasWidth, int canvasHeight) {
		return color;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		
		LNColorBuilder other = (LNColorBuilder) obj;
		// Equal when both colors are null or the two colors are equal.
		return !(color != null ? !color.equals(other.color) : other.color != null);
	}

	@Override
	public int hashCode() {
		// A null color hashes to 0, which keeps hashing consistent with equals.
		return color != null ? color.hashCode() : 0;
	}

}
