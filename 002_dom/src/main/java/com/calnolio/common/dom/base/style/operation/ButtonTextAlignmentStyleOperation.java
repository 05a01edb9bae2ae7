/*
 * Turns a stylesheet text alignment into a Swing horizontal alignment constant on an LNButton. One
 * shared instance serves every button, and a null value leaves the current alignment unchanged.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.TextAlignmentProperty;
import com.calnolio.lisa.widgets.LNButton;

import javax.swing.SwingConstants;

/**
 * Applies a horizontal text alignment to a button.
 */
public class ButtonTextAlignmentStyleOperation implements StyleOperation<LNButton, TextAlignmentProperty.TextAlign> {

	private ButtonTextAlignmentStyleOperation() {
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.TEXT_ALIGN;
	}

	/**
	 * Shared stateless instance, created once through the private constructor.
	 */
	public static final StyleOperation INSTANCE = new ButtonTextAlignmentStyleOperation();

	@Override
	public void executeOperation(final DashboardUIContext context, final LNButton button, final TextAlignmentProperty.TextAlign newValue) {
		if (newValue != null) {
			switch (newValue) {
			case LEFT://stay on the left side
				button.setHorizontalAlignment(SwingConstants.LEFT);
				break;
			case CENTER://stay in the center of space
				button.setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case RIGHT://stay on the right side
				button.setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			// Swing has no justified alignment for button text, so JUSTIFY falls back to centring.
			// The label variant of this operation falls back to the left edge instead.
			case JUSTIFY:
				button.setHorizontalAlignment(SwingConstants.CENTER);
				break;
			}
		}
	}

}
