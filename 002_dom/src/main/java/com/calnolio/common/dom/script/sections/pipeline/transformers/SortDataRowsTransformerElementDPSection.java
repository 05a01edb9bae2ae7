/*
 * Builds the detail-panel section for a sort transformer. In detail-panel mode it puts a
 * configuration tab in front of the inherited tabs, and it uses an input-equals-output tab for
 * input and output. The configuration tab edits the model list "sortConfigurationList" through a
 * two-column list editor. Column 0 holds an input column name and column 1 holds a
 * SortConfiguration value. Column names come from the model's "inputData" metadata, both for the
 * combo box used as cell editor and for resolving typed text. The tab activates the column combo
 * model when it is built and deactivates it in kill.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.transformers.SortDataRowsTransformerElement.SortConfigurationContainer;
import com.calnolio.common.dom.script.elements.transformers.SortDataRowsTransformerElement.SortConfigurationContainer.SortConfiguration;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

import static ln.base_data.i18n.UIText.DE;

public class SortDataRowsTransformerElementDPSection extends AbstractTransformerDPSection
{

	public SortDataRowsTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, DOMGUIController.Mode mode,
												   DOMGUIController.Options... options)
	{
		super(context, sectionModel, HelpID.create("ScriptDesigner.SortDataTransformer"), mode, options);
		if (mode.isDPSection()) {
			// Index 0 puts the configuration tab before the tabs added by the base class; other
			// modes get no configuration tab.
			insertTab(0, new SortConfigurationTab(sectionModel));
		}
	}

	@Override
	protected DOMDPSectionTab createInputOutputTab(DOMUIContext domCtx, DOMDPSectionModel sectionModel)
	{
		return new InputEqualsOutputTab(sectionModel, domCtx);
	}

	private class SortConfigurationTab extends ConfigurationDPSectionTab
	{
		/**
		 * The item list is filled once in the tab constructor from "inputData". It is shared as
		 * the editor of every column-0 cell.
		 */
		private DefaultLNComboBoxModel columnModel = new DefaultLNComboBoxModel();
		private ListSelectionField columnSelector = new ListSelectionField(columnModel);
		private final ListEditor sortEditor;

		private SortConfigurationTab(DOMDPSectionModel sectionModel)
		{
			sortEditor = new ListEditor();
			// The editor model reads and writes the section model's list under
			// "sortConfigurationList", so edits go straight into the element's configuration.
			sortEditor.setModel(new SortConfigurationListModel(sectionModel, "sortConfigurationList"));

			columnModel.setItemList(InternalScriptUtil.getColumnNames(((ColumnMetaData)sectionModel.get("inputData"))));
			// Paired with deactivate in kill, so the combo model is active for as long as the tab
			// lives.
			columnModel.activate();
			buildLayout();
		}

		@Override
		protected void kill()
		{
			columnModel.deactivate();
		}

		private void buildLayout()
		{
			add(0, 0, LNLabel.createCaption(DE("Die Datensätze werden in der folgenden Reihenfolge sortiert:")));
			add(0, 1, sortEditor, FormPanel.BOTH_FILL);

			MultiLineLabel infoLabel = new MultiLineLabel(DE("Bitte beachten Sie, dass die Anzahl der zu sortierenden Datensätze von der Größe des Arbeitsspeichers abhängig ist. Es sollte daher mit diesem Transformer nur eine begrenzte Anzahl von Datensätzen sortiert werden (Empfehlung: weniger als 100.000 Datensätze)."));
			infoLabel.setFakePreferredSize(true, false);
			add(0, 2, infoLabel, FormPanel.HORIZONTAL_FILL);
			// Lets the info label take spare horizontal space, so the long text wraps across the
			// panel width.
			addColToFillIfSpaceAvailable(infoLabel);
		}

		private class SortConfigurationListModel extends AbstractPanelModelListEditorModel<SortConfigurationContainer>
		{
			private final PanelModel model;
			private LNCellFormat masterCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			private LNCellFormat sortCellFormat;

			private SortConfigurationListModel(PanelModel model, String listName)
			{
				super(model, 0, 2, LNTableCellType.STRING_CELL_TYPE, listName, new String[0]);
				// Column-0 cells, including the master cell of the empty row, edit through the
				// shared column combo, so the choices offered are the input column names.
				this.masterCellFormat.setCellEditor(columnSelector);
				this.sortCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
				// Column-1 cells offer every SortConfiguration value.
				this.sortCellFormat.setCellEditor(new ListSelectionField(SortConfiguration.values()));
				this.model = model;
			}

			/**
			 * for this model, the all columns are legal "master column values". However duplicates are not allowed
			 */
			public boolean isMasterColumnValueInsertable(Object newMasterColumnValue)
			{
				// A linear scan over the current rows. The comparison uses the value as given,
				// before the case-insensitive resolution that insertRow applies.
				for (SortConfigurationContainer config : getList()) {
					if (Util.equals(config.getColumnName(), newMasterColumnValue)) {
						return false;
					}
				}
				return true;
			}

			public void insertRow(int insertAt, Object newMasterColumnValue)
			{
				// Maps the typed text to the column's stored spelling. For example, "name" becomes
				// "Name" when the input has a column "Name". Text that matches no column yields
				// null, and the row is then neither added nor announced.
				final String columnName = (String) resolveValue(((String)newMasterColumnValue), getMasterColumnIndex());
				if (columnName == null) {
					return;
				}
				// The container is created with only its column name; the sort configuration is
				// whatever that class starts with.
				getList().add(insertAt, new SortConfigurationContainer(columnName));
				fireModelChanged();
			}

			public Object getValue(int row, int column)
			{
				final SortConfigurationContainer config = getList().get(row);
				switch (column) {
				case 0:
					return config.getColumnName();
				case 1:
					return config.getSortConfiguration();
				default:
					throw new IllegalArgumentException("invalid column index: " + column);
				}
			}

			public void setValue(int row, int column, Object arg)
			{
				final SortConfigurationContainer config = getList().get(row);
				Object _arg;
				// Values picked in the sort combo arrive as SortConfiguration and are used as they
				// are. Anything else is turned into a string and resolved for the target column.
				// Text that matches nothing gives null and leaves the row unchanged without an
				// event.
				if (arg instanceof SortConfiguration) {
					_arg = arg;
				} else{
					_arg = resolveValue(String.valueOf(arg), column);
				}
				if (_arg == null) {
					return;
				}
				switch (column) {
				case 0:
					// The check uses the raw argument. Re-entering the exact stored name returns
					// early without firing a change.
					if (Util.equals(config.getColumnName(), arg)) {
						return;
					}
					config.setColumnName(String.valueOf(_arg));
					break;
				case 1:
					if (config.getSortConfiguration() == arg) {
						return;
					}
					// Reached only when the argument is a SortConfiguration or matches one by its
					// toString, so the cast holds.
					config.setSortConfiguration((SortConfiguration) _arg);
					break;
				default:
				}
				// Tells the editor to refresh after the row has been changed.
				fireModelChanged();
			}

			public LNCellFormat getCellFormat(int row, int column)
			{
				switch (column) {
				case 0:
					return masterCellFormat;
				case 1:
					return sortCellFormat;
				default:
					throw new IllegalArgumentException("invalid column index: " + column);
				}
			}

			/**
			 * A new row starts by choosing a column in the same column combo.
			 */
			public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
			{
				return masterCellFormat;
			}

			@Override
			public
			@NotNull
			Data getColumnLabel(int column, int row)
			{
				switch (column) {
				case 0:
					return DE("Spalte");
				case 1:
					return DE("Reihenfolge");
				default:
					throw new IllegalArgumentException("invalid column index: " + column);
				}
			}

			/**
			 * resolves any value that the user entered to a legal value for the given columnIndex.
			 * If this is not possible, returns null
			 */
			private Object resolveValue(String value, int arg)
			{
				// Case 0 reads "inputData" on each call, so it follows the current metadata rather
				// than the combo list filled at construction. The match ignores case, returns the
				// stored spelling, and the first match wins.
				switch (arg) {
				case 0:
					ColumnMetaData data = (ColumnMetaData) model.get("inputData");
					final List<String> columnNames = InternalScriptUtil.getColumnNames(data);
					for (String name : columnNames) {
						if (name.equalsIgnoreCase(value)) {
							return name;
						}
					}
					return null;
				case 1:
					// Each SortConfiguration is matched through its toString, ignoring case; an
					// unknown text or any other column index gives null.
					for (SortConfiguration config : SortConfiguration.values()) {
						if (config.toString().equalsIgnoreCase(value)) {
							return config;
						}
					}
					return null;
				default:
					return null;
				}
			}
		}
	}
}
