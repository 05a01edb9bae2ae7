/*
 * Builds an HTTP connection configuration panel for an input field. The panel starts from the
 * value currently stored under the element's ID and writes its whole connection data back to the
 * provider whenever it reports a change.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.connection.HTTPConnectionPanel;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.connection.HTTPConnectionConfig;

public class HTTPConnectionConfigFieldBuilder extends SwingInputFieldBuilder
{
	public HTTPConnectionConfigFieldBuilder(final InputFieldElement element, final DOMVariableDataProvider dataProvider)
	{
		super(element, dataProvider);
	}

	@Override
	JComponent createInputFieldComponent(final DashboardUIContext uiContext)
	{
		// The cast requires the stored value for this element to be an HTTPConnectionConfig.
		final HTTPConnectionPanel httpServerConfigPanel = new HTTPConnectionPanel((HTTPConnectionConfig) getDataProvider().getValue(getElement().getElementID()));
		// Only this named property triggers a write, and each event replaces the stored value with
		// the panel's full connection data.
		httpServerConfigPanel.addPropertyChangeListener("httpServerConfigValueChanged",
			(PropertyChangeEvent e) -> {
				getDataProvider().setValue(getElement().getElementID(), (Data) httpServerConfigPanel.getConnectionData());
			});
		return httpServerConfigPanel;
	}
}
