/*
 * Builds the "Konfiguration" tab for a fill-table transformer, made of a table node reference, a
 * "clear table" checkbox, a column list and an "all columns" checkbox. Each widget is bound to a
 * key in the section model, and addRows lays the widgets out top to bottom in that order. The
 * column list model is given the all-columns key as well as its own list key, so it shares the
 * state the "all columns" checkbox writes. activate and deactivate are only forwarded to that
 * model.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class FillTableTransformerConfigurationTab extends AbstractIDEDetailPanelTab {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = FillTableTransformerConfigurationTab::new;

	private final NodeReferencePanel tableReferencePanel;

	private final PanelDataField clearTableField;

	private final PanelDataField allColumnsField;

	private final ListEditor columnEditor;

	private final ColumnSelectionListEditorModel columnModel;

	public FillTableTransformerConfigurationTab(IDEContext ideContext, IDEDPSectionModel detailPanelModel) {

		super(ideContext, detailPanelModel, DE("Konfiguration"));

		tableReferencePanel = NodeReferencePanel.createPanel(ideContext, detailPanelModel, "transformerFillTableTableReference", NodeClassType.TABLE);

		// The Bool data type is wrapped as a user-defined type so the field can render as a
		// checkbox, and the field reads and writes "transformerFillTableClearTable" in the section
		// model.
		clearTableField = new PanelDataField(ideContext, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
		clearTableField.addRenderingHint(new BoolCheckBoxRenderingHint(DE("Tabelle leeren")));
		clearTableField.setModelAndKey(detailPanelModel, "transformerFillTableClearTable");

		// The second key is the same one allColumnsField is bound to below, so the column model
		// and the checkbox work on one value.
		columnModel = new ColumnSelectionListEditorModel(ideContext, detailPanelModel,
				"transformerFillTableColumnNameList", "transformerFillTableAllColumnsTable");
		columnEditor = new ListEditor();
		columnEditor.setModel(columnModel);
		// Columns can only be selected here, not added, removed or reordered.
		columnEditor.setAddAndRemoveAvailable(false);
		columnEditor.setMoveAvailable(false);
		columnEditor.setPrintAvailable(false);

		allColumnsField = new PanelDataField(ideContext, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
		allColumnsField.addRenderingHint(new BoolCheckBoxRenderingHint(DE("Alle Spalten übernehmen")));
		allColumnsField.setModelAndKey(detailPanelModel, "transformerFillTableAllColumnsTable");

		addRows();

	}

	@Override
	public void activate() {

		columnModel.activate();

	}

	@Override
	public void deactivate() {

		columnModel.deactivate();

	}

	private void addRows() {

		addRowWithLabel(LNLabel.createCaption(DE("Tabelle (DE:Darstellung)")), tableReferencePanel, FormAlignment.WEST);
		// A caption with no text places the checkbox under the labelled widgets without a heading
		// of its own.
		addRowWithLabel(LNLabel.createCaption(), clearTableField, FormAlignment.WEST);
		addRowWithLabel(LNLabel.createCaption(DE("Spalten")), columnEditor, FormAlignment.WEST);
		// Lets the column list's row shrink when space is short; the other rows have no such
		// setting.
		setRowToCrunchIfNecessary(columnEditor, 30);
		addRowWithLabel(LNLabel.createCaption(), allColumnsField, FormAlignment.WEST);

	}

}
