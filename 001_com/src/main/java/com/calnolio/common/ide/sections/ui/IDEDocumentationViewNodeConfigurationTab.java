/*
 * Shows a configuration tab with one labelled row: a reference panel that binds the model property
 * "propDocumentationViewDocumentationNode" to a node chosen from DESCRIPTION-type nodes.
 * Activation and deactivation do nothing, since the tab registers no listeners of its own.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;

import ln.base_data.i18n.UIText;

public class IDEDocumentationViewNodeConfigurationTab extends AbstractIDEDetailPanelTab {
	/**
	 * The constructor is private, so this method reference is the only way to create the tab.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEDocumentationViewNodeConfigurationTab::new;

	private IDEDocumentationViewNodeConfigurationTab(IDEContext context, IDEDPSectionModel nodeModel) {
		super(context, nodeModel, UIText.DE("Konfiguration"), true);

		// Only DESCRIPTION nodes are offered; the list form of createPanel is used here.
		addRow(UIText.DE("Kapitel:"), NodeReferencePanel.createPanel(context, nodeModel, "propDocumentationViewDocumentationNode", Arrays.asList(NodeClassType.DESCRIPTION)),
				FormAlignment.WEST);
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}
}
