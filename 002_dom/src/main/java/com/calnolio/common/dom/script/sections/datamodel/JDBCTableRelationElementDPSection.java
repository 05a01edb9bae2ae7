/*
 * Edits a JDBC table relationship, read from the section model under "tableRelationship", on a tab
 * holding two combo boxes for the parent and child tables and two list editors for their key
 * columns. Both column editors show the same list of column containers from the relationship, each
 * container holding a parent column and a child column. Rows are added and removed only through
 * the parent editor, while the child editor edits the child column of existing rows. Choosing a
 * table stores it on the relationship and refreshes the matching column editor, and every column
 * model change also fires "tableRelationship" on the section model. A typed column name is
 * accepted only if it matches, ignoring case, a column of the currently selected table.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCTableRelationElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.OLAPFormatFactory;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * DP section for the {@link JDBCTableRelationElement}.
 */
public class JDBCTableRelationElementDPSection extends DefaultDOMDPSection {

	/** tab for configuring the table relationship */
	private class TableRelationTab extends ConfigurationDPSectionTab {

		/**
		 * Passed along whenever a newly selected table is stored on the relationship.
		 */
		private final DOMUIContext context;

		/** the relationship's parent table */
		private final ListSelectionField parentTableField = new ListSelectionField();

		/** the relationship's parent columns */
		private final ListEditor parentColumnEditor;

		/** the relationship's child table */
		private final ListSelectionField childTableField = new ListSelectionField();

		/** the relationship's child columns */
		private final ListEditor childColumnEditor;

		/** the edited table relationship */
		private final JDBCTableRelationElement.JDBCTableRelationship relationship;

		/** the parent column model */
		private final ColumnListEditorModel parentColumnModel;

		/** the child column model */
		private final ColumnListEditorModel childColumnModel;

		/**
		 * A listener for changes of the table selections.
		 */
		private PropertyChangeListener selectionListener = new PropertyChangeListener() {
			// One listener serves both combo boxes and tells them apart by comparing the event
			// source with each field's original model.
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getSource() == parentTableField.getOriginalModel()) {
					relationship.setParentTable(context, (JDBCDataModelTableElement)parentTableField.getSelectedItem());
					// The column cell format is built from the selected table, so the editor is
					// refreshed to offer the new table's columns.
					parentColumnModel.fireModelChanged();
				} else if (evt.getSource() == childTableField.getOriginalModel()) {
					relationship.setChildTable(context, (JDBCDataModelTableElement)childTableField.getSelectedItem());
					childColumnModel.fireModelChanged();
				}
			};
		};

		/**
		 * The relationship is read first because both column models reach it through getTable and
		 * getList. The selection listeners are registered on the models only after those models
		 * are installed, so events from installing them come before registration.
		 */
		private TableRelationTab(final DOMUIContext context, DOMDPSectionModel model) {
			this.context = context;
			relationship = (JDBCTableRelationElement.JDBCTableRelationship) model.get("tableRelationship");

			// Reads and writes the parent side of each container and takes its columns from the
			// parent table.
			parentColumnModel = new ColumnListEditorModel(model) {
				@Override
				protected JDBCDataModelTableElement getTable() {
					return relationship.getParentTable();
				}
				@Override
				protected Object doGetValue(JDBCTableRelationElement.ColumnContainer container) {
					return container.getParentColumn();
				}
				@Override
				protected void doSetValue(JDBCTableRelationElement.ColumnContainer container, Object value) {
					// The base model passes in the table's own spelling of the name, which
					// findColumnName has already resolved, so this check only guards the cast.
					if (value instanceof String) {
						container.setParentColumn((String) value);
					}
				}
			};
			parentColumnEditor = new ListEditor(parentColumnModel);
			childColumnModel = new ColumnListEditorModel(model) {
				@Override
				protected JDBCDataModelTableElement getTable() {
					return relationship.getChildTable();
				}
				@Override
				protected Object doGetValue(JDBCTableRelationElement.ColumnContainer container) {
					return container.getChildColumn();
				}
				@Override
				protected void doSetValue(JDBCTableRelationElement.ColumnContainer container, Object value) {
					if (value instanceof String) {
						container.setChildColumn((String) value);
					}
				}
			};
			childColumnEditor = new ListEditor(childColumnModel);

			// Must run after both editors exist, because it configures them and places them on the
			// panel.
			buildPanels();

			// initialize the field models
			ScriptElement element = (ScriptElement) model.get("dataModelElement");
			// Lists the table elements found under the data model element and preselects the
			// relationship's current parent table.
			parentTableField.setModel(InternalScriptUtil.createLNComboBoxModel(element, JDBCDataModelTableElement.class,
					relationship.getParentTable()));
			parentTableField.getOriginalModel().getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", selectionListener);
			childTableField.setModel(InternalScriptUtil.createLNComboBoxModel(element, JDBCDataModelTableElement.class,
					relationship.getChildTable()));
			childTableField.getOriginalModel().getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", selectionListener);
		}

		protected void kill() {
			// nothing to do here
		}

		private void buildPanels() {
			MultiLineLabel cardinalities = new MultiLineLabel(UIText.DE("Bei 1:n- bzw. Parent-Child-Beziehungen ist ein (Parent-) Element mehreren (Child-) Elementen zugeordnet."));
			cardinalities.setFakePreferredSize(true, false);

			// The child editor shares its rows with the parent editor, so it may not add, remove
			// or reorder them.
			childColumnEditor.setAddAndRemoveAvailable(false);
			childColumnEditor.setMoveAvailable(false);
			parentColumnEditor.setMoveAvailable(false);

			FormPanel parentBox = new FormPanel(UIText.DE("Parent-Element (1):"), true);
			parentBox.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
			parentBox.add(0, 0, LNLabel.createCaption(UIText.DE("Tabelle (DE:Datenbank):")), FormPanel.LABEL_WEST);
			parentBox.add(1, 0, parentTableField);
			parentBox.add(0, 1, LNLabel.createCaption(UIText.DE("Schlüsselspalten:")), FormPanel.LABEL_WEST);
			parentBox.add(1, 1, parentColumnEditor);

			FormPanel childBox = new FormPanel(UIText.DE("Child-Elemente (n):"), true);
			childBox.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
			childBox.add(0, 0, LNLabel.createCaption(UIText.DE("Tabelle (DE:Datenbank):")), FormPanel.LABEL_WEST);
			childBox.add(1, 0, childTableField);
			childBox.add(0, 1, LNLabel.createCaption(UIText.DE("Schlüsselspalten:")), FormPanel.LABEL_WEST);
			childBox.add(1, 1, childColumnEditor);

			add(0, 0, cardinalities, FormPanel.HORIZONTAL_FILL);
			add(0, 1, parentBox);
			add(0, 2, childBox);
			addColToFillIfSpaceAvailable(0);
		}

		/**
		 * A model for the column list editor.
		 */
		private abstract class ColumnListEditorModel extends AbstractListEditorModel<JDBCTableRelationElement.ColumnContainer> {

			private final DOMDPSectionModel model;

			private ColumnListEditorModel(DOMDPSectionModel model) {
				super(0, LNTableCellType.STRING_CELL_TYPE);
				this.model = model;
			}

			/**
			 * Both models return this same list, so a change made through one editor must also
			 * refresh the other.
			 */
			protected List<JDBCTableRelationElement.ColumnContainer> getList() {
				return relationship.getColumns();
			}

			/**
			 * Inserts a container built from the matched name at the given index. A name the table
			 * lacks inserts nothing. For example, if the table has "CustomerId", typing
			 * "customerid" inserts a container built from "CustomerId", while typing "foo" leaves
			 * the list unchanged.
			 */
			public void insertRow(int masterColumnIndex, Object value) {
				String columnName = findColumnName(String.valueOf(value));
				if (columnName == null) {
					return;
				}

				getList().add(masterColumnIndex, new JDBCTableRelationElement.ColumnContainer(columnName));
				fireModelChanged();
				// The child editor shows the same rows, so it must redraw to show the inserted
				// row.
				childColumnModel.fireModelChanged();
			}

			@Override
			public void removeRows(List<Integer> rows) {
				// Removing rows shrinks the shared list, so the child editor is refreshed as well.
				super.removeRows(rows);
				childColumnModel.fireModelChanged();
			}

			@Override
			public final Object getValue(int row, int column) {
				// Each model has one column, so the column index is ignored and the subclass picks
				// its side of the container.
				return doGetValue(getList().get(row));
			}

			@Override
			public final void setValue(int row, int column, Object value) {
				// An unmatched name is dropped without an error, and the cell keeps its previous
				// value.
				String columnName = findColumnName(String.valueOf(value));
				if (columnName == null) {
					return;
				}

				doSetValue(getList().get(row), columnName);
				fireModelChanged();
			}

			/**
			 * The format is built from the current table on each call, so it follows a change of
			 * table without any cached state.
			 */
			public LNCellFormat getCellFormat(int row, int column) {
				return OLAPFormatFactory.createColumnCellFormatForTable(getTable());
			}

			public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
				return OLAPFormatFactory.createColumnCellFormatForTable(getTable());
			}

			@NotNull
			public Data getColumnLabel(int masterColumn, int viewColumn) {
				return UIText.DE("Spalte");
			}

			/**
			 * Gets the current table.
			 *
			 * @return the current table
			 */
			protected abstract JDBCDataModelTableElement getTable();

			/**
			 * Gets the column value.
			 *
			 * @param container the column container
			 * @return the column value
			 */
			protected abstract Object doGetValue(JDBCTableRelationElement.ColumnContainer container);

			/**
			 * Sets the column value.
			 *
			 * @param container the column container
			 * @param value the column value
			 */
			protected abstract void doSetValue(JDBCTableRelationElement.ColumnContainer container, Object value);

			@Override
			public void fireModelChanged() {
				super.fireModelChanged();
				// Forwards every list change to the section model, so anything listening on
				// "tableRelationship" sees column edits as well as table changes.
				model.firePropertyChange("tableRelationship");
			}

			/**
			 * Finds a column name matching the given value in the current table.
			 *
			 * @param value the column name to look for
			 * @return the column name or null if no match was found
			 */
			private String findColumnName(String value) {
				// If no table is selected yet, no column can match.
				JDBCDataModelTableElement table = getTable();
				// With no table selected, every insert or edit is rejected.
				if (table == null) {
					return null;
				}
				// The first column that matches ignoring case wins, and the table's own spelling
				// is returned rather than the typed one.
				for (DataColumn dc : table.getDataColumns()) {
					if (dc.getColumnName().equalsIgnoreCase(value)) {
						return dc.getColumnName();
					}
				}

				return null;
			}

		}

	}

	public JDBCTableRelationElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(context, model, HelpID.create("ScriptDesigner.JDBCTableRelation"), mode);
		// The configuration tab is added only in detail panel mode and goes in front of the
		// inherited tabs.
		if (mode.isDPSection()) {
			insertTab(0, new TableRelationTab(context, model));
		}
	}
}
