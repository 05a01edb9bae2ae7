/*
 * Builds a detail-panel tab with two form rows bound to the section model: a node picker under key
 * "linkNode" that accepts only test nodes, and a password field under key "password". Both widgets
 * read and write the model through their keys, so the tab keeps no state of its own and its
 * activate and deactivate hooks do nothing.
 */
package com.calnolio.common.ide.sections.test;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelPasswordField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class TestLinkNodeTab extends AbstractIDEDetailPanelTab {
	/**
	 * Constructor reference used as the tab factory; its (context, sectionModel) parameters match
	 * the constructor.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = TestLinkNodeTab::new;

	public TestLinkNodeTab(IDEContext context, IDEDPSectionModel sectionModel) {
		super(context, sectionModel, UIText.DE("Link-Node"));

		addRow(UIText.DE("Link-Node"), NodeReferencePanel.createPanel(context, sectionModel, "linkNode",
				NodeClassType.TEST_NODE), FormAlignment.WEST);

		PanelPasswordField password = new PanelPasswordField(new PanelPasswordField.PasswordValueFormatter());
		password.setModelAndKey(sectionModel, "password");
		addRow(UIText.DE("Kennwort:"), password, FormAlignment.HORIZONTAL_FILL);
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}
}
