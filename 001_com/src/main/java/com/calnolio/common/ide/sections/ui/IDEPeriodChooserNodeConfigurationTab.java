/*
 * Builds the period chooser's configuration tab from five node reference panels bound to model
 * properties. The source of the overall period is switched by a radio-button panel bound to
 * "propSourceIsDataArea": FALSE shows the start/end interval pair, TRUE shows the data-area panel.
 * A second start/end pair picks the fields in which the selection is saved. All panels are created
 * in the constructor before buildLayout places them, and the tab keeps no listeners of its own, so
 * activate and deactivate do nothing.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.elements.IDEPeriodChooserNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

public class IDEPeriodChooserNodeConfigurationTab extends AbstractIDEDetailPanelTab {
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEPeriodChooserNodeConfigurationTab::new;

	/**
	 * Each panel stores the chosen field node in its own model property; the fields must be set
	 * before buildLayout runs.
	 */
	private NodeReferencePanel startPeriodPanel;
	private NodeReferencePanel endPeriodPanel;
	private NodeReferencePanel dataAreaPanel;
	private NodeReferencePanel savedStartPeriodPanel;
	private NodeReferencePanel savedEndPeriodPanel;

	public IDEPeriodChooserNodeConfigurationTab(IDEContext context, IDEDPSectionModel nodeModel) {
		super(context, nodeModel, UIText.DE("Konfiguration"));

		// Start, end and both save panels offer only FIELD nodes accepted by isPostingPeriodField.
		startPeriodPanel = NodeReferencePanel.createPanel(context, nodeModel, "propertyStartPeriodNode", NodeClassType.FIELD, IDEPeriodChooserNode::isPostingPeriodField);
		endPeriodPanel = NodeReferencePanel.createPanel(context, nodeModel, "propertyEndPeriodNode", NodeClassType.FIELD, IDEPeriodChooserNode::isPostingPeriodField);
		savedStartPeriodPanel = NodeReferencePanel.createPanel(context, nodeModel, "propSaveStartPeriodNode", NodeClassType.FIELD, IDEPeriodChooserNode::isPostingPeriodField);
		savedEndPeriodPanel = NodeReferencePanel.createPanel(context, nodeModel, "propSaveEndPeriodNode", NodeClassType.FIELD, IDEPeriodChooserNode::isPostingPeriodField);
		// The data-area panel uses isTimeLevelField as its filter instead.
		dataAreaPanel = NodeReferencePanel.createPanel(context, nodeModel, "propertyDataAreaNode", NodeClassType.FIELD, IDEPeriodChooserNode::isTimeLevelField);

		buildLayout(nodeModel);
	}

	@Override
	public void activate() {
		// nothing
	}

	@Override
	public void deactivate() {
		// nothing
	}

	private void buildLayout(IDEDPSectionModel nodeModel) {
		// Two-row grid: captions in column 0, the start and end panels in column 1.
		InnerFormPanel startEndPanel = new InnerFormPanel();
		FormLayout startEndLayout = FormLayout.createEmbeddedDefault(startEndPanel);
		startEndLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Von:")), FormAlignment.LABEL_WEST);
		startEndLayout.add(1, 0, startPeriodPanel, FormAlignment.WEST);
		startEndLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Bis:")), FormAlignment.LABEL_WEST);
		startEndLayout.add(1, 1, endPeriodPanel, FormAlignment.WEST);

		// Each radio button carries its model value and the panel shown for it; selecting one
		// writes Bool.FALSE or Bool.TRUE to "propSourceIsDataArea".
		InnerFormPanel comboBoxPanel = new RadioButtonPanelBuilder<Bool>(nodeModel, "propSourceIsDataArea").setAdjustRadioButtons(true)
				.addRadioButton(UIName.DE("Intervall"), Bool.FALSE, startEndPanel)
				.addRadioButton(UIName.DE("Auswahl Datenebene"), Bool.TRUE, dataAreaPanel).build();
		((FormLayout) comboBoxPanel.getLayout()).setHideMode(FormLayout.HideMode.REMOVE_EMPTY_ROWS);

		// Same grid as the interval pair, but bound to the save properties.
		InnerFormPanel savePanel = new InnerFormPanel();
		FormLayout saveLayout = FormLayout.createEmbeddedDefault(savePanel);
		saveLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Von:")), FormAlignment.LABEL_WEST);
		saveLayout.add(1, 0, savedStartPeriodPanel, FormAlignment.WEST);
		saveLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Bis:")), FormAlignment.LABEL_WEST);
		saveLayout.add(1, 1, savedEndPeriodPanel, FormAlignment.WEST);

		// Tab order: headline and radio panel for the overall period, then headline and panel for
		// saving the selection.
		addSpannedRow(LNLabel.createInnerHeadline(UIText.DE("Gesamtzeitraum festlegen:")), FormAlignment.WEST);
		addSpannedRow(comboBoxPanel, FormAlignment.WEST);
		addSpannedRow(LNLabel.createInnerHeadline(UIText.DE("Auswahl speichern:")), FormAlignment.WEST);
		addSpannedRow(savePanel, FormAlignment.WEST);
	}
}
