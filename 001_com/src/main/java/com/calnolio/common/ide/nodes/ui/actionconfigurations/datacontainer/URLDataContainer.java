/*
 * Describes configurations that hold a target URL as Text; registerPropertyChangeOperation makes
 * sure an operation edits "keyTargetURL" through getURL and setURL.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.configuration.ChangeNodeConfigurationDataOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;

import ln.base_data.text.Text;

public interface URLDataContainer extends NodeConfiguration
{
	static void registerPropertyChangeOperation()
	{
		IDENodeEditController.ensurePropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>("keyTargetURL", URLDataContainer::getURL, URLDataContainer::setURL));
	}

	public Text getURL();

	public void setURL(Text url);
}
