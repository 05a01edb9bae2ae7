/*
 * Turns a stylesheet text alignment into a Swing horizontal alignment constant on a JLabel. One
 * shared instance serves all labels, and a null value leaves the alignment unchanged.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.TextAlignmentProperty;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Applies a horizontal text alignment to a label.
 */
public class LabelTextAlignmentStyleOperation implements StyleOperation<JLabel, TextAlignmentProperty.TextAlign> {

	private LabelTextAlignmentStyleOperation() {
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.TEXT_ALIGN;
	}

	/**
	 * Shared stateless instance; the private constructor prevents any other.
	 */
	public static final StyleOperation INSTANCE = new LabelTextAlignmentStyleOperation();

	@Override
	public void executeOperation(final DashboardUIContext context, final JLabel label, final TextAlignmentProperty.TextAlign newValue) {
		if (newValue != null) {
			switch (newValue) {
			case LEFT://stay on the left side
				label.setHorizontalAlignment(SwingConstants.LEFT);
				break;
			case CENTER://stay in the center of space
				label.setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case RIGHT://stay on the right side
				label.setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			// JUSTIFY is treated as left-aligned text here, unlike the button variant, which
			// centres it.
			case JUSTIFY:
				label.setHorizontalAlignment(SwingConstants.LEFT);
				break;
			}
		}
	}

}
