package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNPaintableUtil}. */
public class LNPaintableUtil {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNPaintableUtil.DefaultBackgroundPainter}. */
	public static class DefaultBackgroundPainter extends com.calnolio.lisa.widgets.Painter {
	}
}
