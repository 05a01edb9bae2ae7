package com.calnolio.lisa.util.print;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.print.ScalablePrintProperties}.
 * <p>
 * How a printout is scaled and oriented: fitted to the page width (the default) or at a fixed scale, portrait or
 * landscape.
 */
public class ScalablePrintProperties {
	private boolean fitToPageWidth = true;
	private double scale = 1.0;
	private boolean landscape;

	public ScalablePrintProperties() {
	}

	public ScalablePrintProperties(boolean fitToPageWidth, double scale, boolean landscape) {
		this.fitToPageWidth = fitToPageWidth;
		this.scale = scale;
		this.landscape = landscape;
	}

	/** @return whether what is wider than the page is scaled down to the page width */
	public boolean isFitToPageWidth() {
		return fitToPageWidth;
	}

	/** @return the scale (1 = 100 %) used when not fitting to the page width, or as the largest scale when fitting */
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		if (!(scale > 0)) {
			throw new IllegalArgumentException("scale must be positive: " + scale);
		}
		this.scale = scale;
	}

	public boolean isLandscape() {
		return landscape;
	}

	@Override
	public String toString() {
		return (fitToPageWidth ? "fit to page width, max " : "") + Math.round(scale * 100) + " %"
				+ (landscape ? ", landscape" : ", portrait");
	}
}
