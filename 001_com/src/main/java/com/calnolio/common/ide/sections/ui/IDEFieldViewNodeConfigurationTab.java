/*
 * Shows a configuration tab with one labelled row: a reference panel that stores the chosen FIELD
 * node in the model property "keyFieldNode". The tab has no listeners of its own, so activate and
 * deactivate are empty.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class IDEFieldViewNodeConfigurationTab extends AbstractIDEDetailPanelTab {
	/**
	 * The constructor is private, so creation goes only through this method reference.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEFieldViewNodeConfigurationTab::new;

	private IDEFieldViewNodeConfigurationTab(IDEContext context, IDEDPSectionModel nodeModel) {
		super(context, nodeModel, UIText.DE("Konfiguration"), true);

		addRow(UIText.DE("Feld:"), NodeReferencePanel.createPanel(context, nodeModel, "keyFieldNode", NodeClassType.FIELD), FormAlignment.WEST);
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}
}
