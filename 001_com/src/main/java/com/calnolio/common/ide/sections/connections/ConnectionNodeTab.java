/*
 * Generic configuration tab for a connection node. It has a single row for picking the connection
 * info field, and its activate and deactivate hooks are empty.
 */
package com.calnolio.common.ide.sections.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class ConnectionNodeTab extends AbstractIDEDetailPanelTab
{
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ConnectionNodeTab::new;

	public ConnectionNodeTab(final IDEContext ideContext, final IDEDPSectionModel model)
	{
		super(ideContext, model, UIText.DE("Konfiguration"));

		// Assumes the section model's current node is a ConnectionNode; any other node type fails
		// here with a ClassCastException.
		final ConnectionNode connectionNode = (ConnectionNode) model.getCurrentNode();

		//
		// UI elements
		//
		final NodeReferencePanel connectionConfigReferencePanel = NodeReferencePanel.createPanel(ideContext, model, "connectionConfig", NodeClassType.FIELD,
				IDEPredicates.filterDataType(ideContext.getExternalAccessManager().getNodeResolver(), connectionNode.getNecessaryDataType()));

		addRow(UIText.DE("Verbindungsinformation:"), connectionConfigReferencePanel, FormAlignment.WEST);
	}

	@Override
	public void activate()
	{
	}

	@Override
	public void deactivate()
	{
	}
}
