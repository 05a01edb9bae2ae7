/*
 * Top-level dashboard builder for input field elements: it validates the element and then hands
 * construction to the builder that its value source configuration supplies.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.lisa.widgets.LNLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class InputFieldBuilder extends AbstractValueElementDashboardBuilder<InputFieldElement>
{
	public InputFieldBuilder(final InputFieldElement inputFieldElement)
	{
		super(inputFieldElement);
	}

	@Override
	protected AbstractValueElementDashboardBuilder.ValueElementComponent createValueElementComponent(
		final DashboardUIContext uiContext)
	{
		final List<Data> validationMessages = new ArrayList<>();
		// Validation collects messages into the list; any message, or an invalid value source
		// configuration, leads to the error caption.
		getNode().validateNode(validationMessages);
		if (validationMessages.isEmpty() && getNode().getValueSourceConfiguration().isValid())
		{
			// The configuration picks the concrete input field builder for this node and context,
			// and that builder creates the widget.
			return getNode().getValueSourceConfiguration()
				.getInputFieldBuilder(getNode(), uiContext)
				.createValueElementComponent(uiContext);
		}
		return AbstractValueElementDashboardBuilder.ValueElementComponent.createForNonFIComponent(LNLabel.createCaption(
			(Data) UIText.DE("Die Konfiguration ist ungültig!")));
	}

	@Override
	protected List<ValueSourceConfiguration> getValueSourceConfigurations()
	{
		// An input field has exactly one value source configuration.
		return Collections.singletonList(getNode().getValueSourceConfiguration());
	}
}
