/*
 * Detail tab for a script table provider node whose only setting is a reference to a table node.
 * The constructor builds a NodeReferencePanel bound to "scriptTableProviderValueElement", limited
 * to NodeClassType.TABLE, and adds it as one labelled row. Activation and deactivation do nothing,
 * because the panel works directly on the section model.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.i18n.UIText;

public class ScriptTableProviderNodeConfigTab extends AbstractIDEDetailPanelTab {

	/**
	 * Factory through which the detail panel creates this tab.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO =
			(IDEContext ideContext, IDEDPSectionModel dpSectionModel) -> new ScriptTableProviderNodeConfigTab(ideContext, dpSectionModel);

	private final NodeReferencePanel nodeReferencePanel;

	/**
	 * Constructs a new {@link ScriptTableProviderNodeConfigTab}.
	 * @param ideContext The IDE context.
	 * @param dpSectionModel The detail panel section model.
	 * */
	public ScriptTableProviderNodeConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));
		// The reference panel writes the chosen node into the "scriptTableProviderValueElement"
		// property, and NodeClassType.TABLE limits the choice to table nodes.
		this.nodeReferencePanel = NodeReferencePanel.createPanel(ideContext,
				dpSectionModel,
				"scriptTableProviderValueElement",
				NodeClassType.TABLE
		);
		addNodeReferenceRow();
	}

	/**
	 * There is nothing to start or stop when the tab becomes visible or hidden.
	 */
	@Override
	public void activate() {

	}

	@Override
	public void deactivate() {

	}

	private void addNodeReferenceRow() {
		// The caption and the reference panel share one row of the tab's layout.
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Tabelle (DE:Darstellung):")), nodeReferencePanel);
	}
}
