package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.TableIndexElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel section for the {@link TableIndexElement}.
 */
public class TableIndexElementDPSection extends DefaultDOMDPSection {

	/** tab for index */
	private static class IndexTab extends ConfigurationDPSectionTab {

		/** editor for the index columns */
		private final ListEditor columnEditor;

		/** check box for the unique flag */
		private final PanelCheckBox uniqueCheckBox = new PanelCheckBox(UIText.DE("Index ist eindeutig"));

		/** Creates an instance of this tab.
		 *
		 * @param model DOMDPSectionModel
		 */
		private IndexTab(DOMDPSectionModel model) {
			// The check box reads and writes the "isUnique" key of the section model directly.
			uniqueCheckBox.setModelAndKey(model, "isUnique");
			columnEditor = new ListEditor(new IndexColumnListEditorModel(model));

			add(0, 0, LNLabel.createCaption(UIText.DE("Spaltenname:")), FormAlignment.LABEL_WEST);
			add(1, 0, columnEditor);
			add(0, 1, 2, 1, uniqueCheckBox);
		}

		/** on exit */
		protected void kill() {
			//nothing to do here
		}
	}

	/**
	 * Creates an instance of this section.
	 * @param context the DOM UI context
	 * @param model the section's model
	 * @param mode the initial mode of this section
	 * @param help the section's help ID
	 * @param options any possible options
	 */
	public TableIndexElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID help, DOMGUIController.Options... options) {
		super(context, model, help, mode, options);
		if (mode.isDPSection()) {
			insertTab(0, new IndexTab(model));
		}
	}

	/**
	 * Handles the logical representation of index columns with display in the
	 * list editor by transforming actual instances in ComboBox selections
	 */
	private static class IndexColumnListEditorModel extends AbstractPanelModelListEditorModel<TableIndexElement.IndexColumn> {

		private final LNCellFormat nameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat sortingFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private IndexColumnListEditorModel(PanelModel model) {
			// Two columns, the name and the sorting, bound to the "indexColumns" list in the panel
			// model.
			super(model, 0, 2, LNTableCellType.NO_COPY_PASTE_SUPPORTED, "indexColumns");
			// The column choices are taken once, when the model is built, from the "tableElement"
			// in the panel model, so later changes to the table's columns do not show up here.
			List<String> availableColumns = InternalScriptUtil.getColumns((JDBCDataModelTableElement)model.get("tableElement"));
			// Each format gets its own copy of the shared traversable format, so setting a cell
			// editor does not change the shared instance.
			nameFormat.setCellEditor(new ListSelectionField(availableColumns));
			sortingFormat.setCellEditor(new ListSelectionField(TableIndexElement.Sorting.values()));
		}

		/** Checks whether the given column is not yet part of the index */
		public boolean isMasterColumnValueInsertable(Object value) {
			// The check compares names with case, so names that differ only in case both count as
			// insertable.
			for(TableIndexElement.IndexColumn indexColumn : getList()) {
				if(Util.equals(indexColumn.getName(), value)) {
					return false;
				}
			}
			return true;
		}

		/** Inserts a new row in the list */
		public void insertRow(int masterColumnIndex, Object value) {
			// A new index column is built from the name alone; its sorting is left at whatever
			// IndexColumn sets by default.
			getList().add(masterColumnIndex, new TableIndexElement.IndexColumn((String)value));
			fireModelChanged();
		}

		/** Gets the value of the cell in the row and column */
		public Object getValue(int row, int column) {
			TableIndexElement.IndexColumn indexColumn = getList().get(row);
			switch (column) {
				case 0:
					return indexColumn.getName();
				case 1:
					return indexColumn.getSorting();
				default:
					throw new IllegalArgumentException("invalid column index: " + column + "!");
			}
		}

		/** Sets the value of the cell in the row and column */
		public void setValue(int row, int column, Object value) {
			TableIndexElement.IndexColumn indexColumn = getList().get(row);
			// A column index other than 0 or 1 changes nothing but still fires a model change.
			switch (column) {
				case 0:
					indexColumn.setName((String)value);
					break;
				case 1:
					indexColumn.setSorting((TableIndexElement.Sorting)value);
					break;
			}
			fireModelChanged();
		}

		/** Gets the cell format */
		public LNCellFormat getCellFormat(int row, int column) {
			switch (column) {
				case 0:
					return nameFormat;
				case 1:
					return sortingFormat;
				default:
					throw new IllegalArgumentException("invalid column index: " + column + "!");
			}
		}

		/** Gets the CellFormatForMasterColumnInEmptyRow */
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return nameFormat;
		}

		/** Gets the column label */
		@NotNull
		public Data getColumnLabel(int masterColumn, int viewColumn) {
			switch (masterColumn) {
				case 0:
					return UIText.DE("Spaltenname");
				case 1:
					return UIText.DE("Sortierung");
				default:
					throw new IllegalArgumentException("invalid column index: " + masterColumn + "!");
			}
		}
	}
}
