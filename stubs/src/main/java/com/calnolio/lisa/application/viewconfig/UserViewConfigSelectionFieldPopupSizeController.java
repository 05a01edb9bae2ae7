package com.calnolio.lisa.application.viewconfig;

import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController}.
 * <p>
 * Keeps the size the user gives a selection field's popup in the user's view settings (under a key), so the popup
 * comes back at that size, also in other fields with the same key.
 */
public class UserViewConfigSelectionFieldPopupSizeController extends DefaultPopupSizeController {

	private final String key;

	public UserViewConfigSelectionFieldPopupSizeController(String key, UIScaleContext uiScaleContext) {
		this.key = key;
		this.uiScaleContext = uiScaleContext;
	}

	@Override
	public SelectionField.PopupSize getPopupSize(UIScaleContext context) {
		UserViewConfig config = viewConfig();
		Object stored = config == null ? null : config.getProperty(key);
		return stored instanceof SelectionField.PopupSize ? (SelectionField.PopupSize) stored : super.getPopupSize(context);
	}

	@Override
	public void setPopupSize(SelectionField.PopupSize popupSize) {
		super.setPopupSize(popupSize);
		UserViewConfig config = viewConfig();
		if (config != null) {
			config.setProperty(key, popupSize);
		}
	}

	private static UserViewConfig viewConfig() {
		return UIController.isInstalled() ? UIController.getInstance().getViewConfig() : null;
	}
}
