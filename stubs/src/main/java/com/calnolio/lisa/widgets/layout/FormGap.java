package com.calnolio.lisa.widgets.layout;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormGap}: the gaps of form layouts, in pixels at scale 1. */
public enum FormGap {
	NO_GAP(0), MINOR_GAP(2), GAP_BETWEEN_TOOL_BAR_BUTTONS(2), GAP_BETWEEN_ROWS(4), DEFAULT_GAP(5), BUTTON_GAP(6),
	GAP_BETWEEN_COLUMNS(8), GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS(12), BLOCK_GAP(14);

	private final int size;

	FormGap(int size) {
		this.size = size;
	}

	/** The gap in pixels for the given scale. */
	public int getSize(UIScaleContext uiScaleContext) {
		return uiScaleContext.scaleValue(size);
	}

	/** An empty border with this gap on the sides that are {@code true}. */
	public Border createEmptyBorder(boolean top, boolean left, boolean bottom, boolean right) {
		int gap = getSize(UIScalingManagerService.getDefaultUIScaleContext());
		return BorderFactory.createEmptyBorder(top ? gap : 0, left ? gap : 0, bottom ? gap : 0, right ? gap : 0);
	}
}
