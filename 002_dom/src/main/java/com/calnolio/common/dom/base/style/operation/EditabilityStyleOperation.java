package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.Usable;

import java.awt.Component;

/**
 * (De-)activates a component if applicable. If the feature preview Style Sheets is deactivated
 * this operation does not change the activated status of the component.
 */
public class EditabilityStyleOperation implements StyleOperation<Component, Boolean> {

	private final boolean stylesheetsActive;

	private EditabilityStyleOperation() {
		// The feature preview flag is read once, when the singleton is created, so a later change
		// to the flag has no effect on this operation.
		this.stylesheetsActive = FeaturePreviewKey.STYLE_SHEETS.isActivated();
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.EDITABILITY;
	}

	public static final StyleOperation INSTANCE = new EditabilityStyleOperation();

	@Override
	public void executeOperation(final DashboardUIContext context, final Component component, final Boolean newValue) {
		if (stylesheetsActive) {
			if (component instanceof Usable) {//LNComponents
				final Usable usable = (Usable) component;
				// Unboxing throws NullPointerException when the value is null. The result is also
				// limited by the dashboard target: when the target is not usable, true still gives
				// false.
				if (usable.isUsable() != newValue) {
					usable.setUsable(newValue && context.getDashboardTarget().isUsable());
				}
			} else if (component.isEnabled() != newValue) {//Just for plain Swing components
				component.setEnabled(newValue);
			}
		}
	}
}
