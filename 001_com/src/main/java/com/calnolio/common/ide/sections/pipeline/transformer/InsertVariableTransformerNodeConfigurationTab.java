/*
 * Builds the configuration tab of an insert-variable transformer node from three rows, added top
 * to bottom. The first is a full-width output-to-input mapping panel, the second an insert-node
 * action row bound to the variable list editor, and the third the labelled variable list itself.
 * The mapping panel and its SimpleMappingListEditorModel are bound to the same list name.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.provider.SimpleMappingListEditorModel;
import com.calnolio.common.ide.sections.pipeline.transformer.dataimport.NoHeaderOutputToInputMappingPanel;
import com.calnolio.common.ide.sections.rows.rowbuilder.InsertNodeActionRowBuilder;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class InsertVariableTransformerNodeConfigurationTab extends DefaultRowBuilderTab {

	/**
	 * The constructor is private, so this method reference is the only way to create the tab.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = InsertVariableTransformerNodeConfigurationTab::new;

	private InsertVariableTransformerNodeConfigurationTab(IDEContext context, IDEDPSectionModel sectionModel) {
		// Rows are added explicitly below rather than passed to super.
		super(context, sectionModel, (Data) UIText.DE("Konfiguration"), Collections.emptyList());

		ListEditor variableListEditor = NodeListEditorModel.COLUMN_VARIABLES.buildAsListEditor(context, sectionModel,
				"insertVariableNodeList");
		// Both the panel and its model name "insertVariableTransformerInputToOutputMappingList";
		// renaming one without the other would bind them to different lists.
		NoHeaderOutputToInputMappingPanel inputToOutputMappingComponent = new NoHeaderOutputToInputMappingPanel(context, sectionModel,
				"insertVariableTransformerInputToOutputMappingList",
				new SimpleMappingListEditorModel(context, sectionModel,
						"insertVariableTransformerInputToOutputMappingList"));

		addSpannedRow(inputToOutputMappingComponent, FormAlignment.WEST);
		// The action row gets the variable list editor it acts on, and because it is added first
		// it sits above that editor's row.
		add(new InsertNodeActionRowBuilder(variableListEditor));
		addRow((Data) UIText.DE("Variablen:"), variableListEditor, FormAlignment.WEST);
	}
}
