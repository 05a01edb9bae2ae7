/*
 * Configures a transformer section with an ordered list of input column names and a flag telling
 * whether the input arrives sorted. In DP-section mode an extra tab is placed first: its list
 * editor edits the "columnList" key of the section model, offers the input column names for
 * selection and can fill in all of them at once, and a checkbox binds "inputSorted". A hint label
 * is visible only while that checkbox is off, kept current by a property change listener. Entered
 * names are matched against the input metadata, and the input/output tab is an
 * InputEqualsOutputTab.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public class RemoveDuplicatesTransformerElementDPSection extends AbstractTransformerDPSection {

	public RemoveDuplicatesTransformerElementDPSection(final DOMUIContext context, 
			final DOMDPSectionModel initialSectionModel,
			final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
		
		super(context, initialSectionModel, HelpID.create("ScriptDesigner.RemoveDuplicatesTransformer"), mode, options);
		
		// The tab exists only in DP-section mode and goes in at index 0 so it is shown first.
		if (mode.isDPSection()){
			insertTab(0, new SortedColumnsTab(initialSectionModel));
		}
	}

	private class SortedColumnsTab extends ConfigurationDPSectionTab {
		
		private final DefaultLNComboBoxModel columnNamesModel = new DefaultLNComboBoxModel();
		private final ListSelectionField columnSelectionField = new ListSelectionField(columnNamesModel);
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final ListEditor columnListEditor = new ListEditor();
		private final PanelCheckBox sortedCheckBox = new PanelCheckBox(
				(Data) UIText.DE("Die eingehenden Datensätze sind nach diesen Spalten sortiert."));
		private final MultiLineLabel sortHintLabel = new MultiLineLabel(
				(Data) UIText.DE("Wenn die Datensätze nicht nach diesen Spalten sortiert vorliegen, hängt die Anzahl der verarbeitbaren"
						+ " Datensätze von der Größe des Arbeitsspeichers ab. Es sollte daher in diesem Fall mit diesem "
						+ "Transformer nur eine begrenzte Anzahl von unterschiedliche Wertekombinationen (Richtwert: "
						+ "< 100.000) verarbeitet werden.)"));

		private SortedColumnsTab(final DOMDPSectionModel dpSectionModel) {
			
			sortedCheckBox.setModelAndKey(dpSectionModel, "inputSorted");
			
			// The selectable names are read once from "inputData" when the tab is built; activate
			// here is paired with deactivate in kill.
			columnNamesModel.setItemList(
					InternalScriptUtil.getColumnNames((ColumnMetaData) dpSectionModel.get("inputData")));
			columnNamesModel.activate();

			// Every cell of the column list edits through the same selection field, so users
			// choose from the input column names.
			cellFormat.setCellEditor(columnSelectionField);
			columnListEditor.setModel(new ColumnNameListEditorModel(dpSectionModel,
					"columnList", cellFormat));
			
			columnListEditor.addListEditorUserAction(new ListEditorUserAction(
					columnListEditor, (Data) UIText.DE("Alle Spalten hinzufügen"), Symbol.NIL, null, true) {
				@Override
				protected void execute(final ListEditorSelection selection) {
					// Replaces the whole list in place with every input column name, in metadata
					// order, then fires the change, since the list object itself was mutated
					// rather than reassigned.
					final List<String> list = (List<String>) dpSectionModel.get("columnList");
					list.clear();
					list.addAll(InternalScriptUtil.getColumnNames((ColumnMetaData) dpSectionModel.get("inputData")));
					dpSectionModel.firePropertyChange("columnList");
				}
				
				@Override
				protected boolean isUsable(final ListEditorSelection selection) {
					// Available whenever the list editor itself is usable.
					return columnListEditor.isUsable();
				}
			});
			
			// Sets the initial visibility; the listener below handles later changes of
			// "inputSorted".
			updateHintVisibility();
			dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("inputSorted",
					new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					updateHintVisibility();
				}
			});
			
			buildLayout();
		}
		
		@Override
		protected void kill() {
			// Releases the combo box model activated in the constructor.
			columnNamesModel.deactivate();
		}
		
		private void buildLayout() {
			
			final MultiLineLabel entryHintLabel = new MultiLineLabel(
					(Data) UIText.DE("Pro Wertekombination wird nur der erste Datensatz an den nächsten Transformer "
							+ "weitergereicht. Alle weiteren Datensätze, die dieselbe Wertekombination "
							+ "in diesen Spalten besitzen, werden herausgefiltert."));
			entryHintLabel.setFakePreferredSize(true, false);
			
			sortHintLabel.setFakePreferredSize(true, false);
			
			add(0, 0, entryHintLabel, FormPanel.HORIZONTAL_FILL);
			add(0, 1, columnListEditor, FormPanel.BOTH_FILL);
			add(0, 2, sortedCheckBox, FormPanel.NORTHWEST);
			add(0, 3, sortHintLabel, FormPanel.HORIZONTAL_FILL);
			addColToFillIfSpaceAvailable(0);
		}
		
		private void updateHintVisibility() {
			// The sort hint is visible only while the sorted checkbox is off.
			sortHintLabel.setVisible(!sortedCheckBox.isSelected());
		}
	}
	
	/**
	 * List model that stores only names found among the input columns, always in their exact
	 * spelling.
	 */
	private final class ColumnNameListEditorModel extends SimplePanelModelListEditorModel<String> {

		PanelModel model;

		public ColumnNameListEditorModel(final PanelModel panelModel, final String listKey, final LNCellFormat cellFormat) {
			super(panelModel, listKey, (Data) UIText.DE("Spalte"), cellFormat, LNTableCellType.STRING_CELL_TYPE);
			model = panelModel;
		}

		@Override
		public void setValue(final int rowIndex, final int colIndex, final Object value) {
			// Values without a case-insensitive match are dropped and the cell keeps its old
			// value, e.g. "city" is stored as "City" if that column exists, while an unknown name
			// changes nothing.
			final String str = findColumnName(String.valueOf(value));
			if (str != null) {
				super.setValue(rowIndex, colIndex, str);
			}
		}

		@Override
		public void insertRow(final int rowIndex, final Object value) {
			// Same rule for new rows: an unmatched value adds no row at all.
			final String str = findColumnName(String.valueOf(value));
			if (str != null) {
				super.insertRow(rowIndex, str);
			}
		}

		private String findColumnName(final String name) {
			// Reads "inputData" afresh on each call, so matching follows the current metadata even
			// though the combo box list was filled when the tab was built.
			for (String columnName : InternalScriptUtil.getColumnNames((ColumnMetaData) 
					model.get("inputData"))) {
				if (columnName.equalsIgnoreCase(name)) {
					return columnName;
				}
			}
			return null;
		}
	}
	
	@Override
	protected DOMDPSectionTab createInputOutputTab(
			final DOMUIContext context, final DOMDPSectionModel model) {
		// The input/output tab is an InputEqualsOutputTab built on the same model and context.
		return new InputEqualsOutputTab(model, context);
	}
}
