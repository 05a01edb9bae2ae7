package com.calnolio.lisa.widgets.combobox;

import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController}:
 * decides the size of a selection field's popup and keeps the size the user resizes it to. Without a
 * given size the popup is as wide as its field (at least as wide as high, also for a field that shows nothing yet)
 * and 250 pixels high.
 */
public class DefaultPopupSizeController {

	private static final int DEFAULT_HEIGHT = 250;

	/** The scale the sizes are given for. */
	protected UIScaleContext uiScaleContext;

	private SelectionField.PopupSize popupSize;

	public DefaultPopupSizeController() {
		this.uiScaleContext = UIScalingManagerService.getDefaultUIScaleContext();
	}

	/**
	 * @param width the width of the popup (unscaled)
	 * @param height the height of the popup (unscaled)
	 */
	public DefaultPopupSizeController(int width, int height) {
		this();
		this.popupSize = new SelectionField.PopupSize(width, height, 0, 0);
	}

	/**
	 * @return the size of the popup, null to follow the field's width with the default height
	 */
	public SelectionField.PopupSize getPopupSize(UIScaleContext context) {
		return popupSize;
	}

	/**
	 * The user gave the popup this size.
	 */
	public void setPopupSize(SelectionField.PopupSize popupSize) {
		this.popupSize = popupSize;
	}

	/**
	 * @return the popup size in pixels for a field of the given width
	 */
	java.awt.Dimension sizeFor(int fieldWidth, UIScaleContext context) {
		SelectionField.PopupSize size = getPopupSize(context);
		if (size == null) {
			int height = context == null ? DEFAULT_HEIGHT : context.scaleValue(DEFAULT_HEIGHT);
			return new java.awt.Dimension(Math.max(fieldWidth, height), height);
		}
		java.awt.Dimension d = size.getSize(context);
		return new java.awt.Dimension(Math.max(d.width, fieldWidth), d.height);
	}
}
