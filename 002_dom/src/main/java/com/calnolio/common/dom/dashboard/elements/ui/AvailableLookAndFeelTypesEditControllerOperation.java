/*
 * Exposes a dashboard component's available look-and-feel types to the generic edit-controller
 * mechanism as a read-only value: reads go straight to the element, and writes are always
 * rejected.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;

import java.util.List;
import java.util.Set;

public class AvailableLookAndFeelTypesEditControllerOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<DashboardComponentElement, Set<UIElement.LookAndFeelType>>
{
	/**
	 * Shared stateless instance; the private constructor makes this the only way to get the
	 * operation.
	 */
	public static final AbstractDOMEditController.EditControllerOperation INSTANCE = new AvailableLookAndFeelTypesEditControllerOperation();

	private AvailableLookAndFeelTypesEditControllerOperation()
	{
		// use singleton instance
	}

	@Override
	public Set<UIElement.LookAndFeelType> getValue(DOMUIContext context, DashboardComponentElement element)
	{
		return element.getAvailableLookAndFeelTypes();
	}

	@Override
	public List<String> setValue(DOMUIContext context, DashboardComponentElement element, Set<UIElement.LookAndFeelType> newValue)
	{
		// The value is derived from the element, so any attempt to store a new set fails with an
		// exception instead of returning messages.
		throw new UnsupportedOperationException("Available Look and Feels can't be set!");
	}

}
