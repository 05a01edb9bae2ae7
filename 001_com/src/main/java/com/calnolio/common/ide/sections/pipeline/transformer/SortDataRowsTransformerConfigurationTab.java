/*
 * Builds the configuration tab for row sorting, where the user lists the input columns to sort by
 * and picks a sort order for each row. One combo box model feeds the column cell editor. It is
 * refilled from the section model's "transformerInputMetaData" each time that property changes and
 * each time the tab is activated. The inner list editor model binds the rows to the
 * "sortConfigurationContainerList" key. Rows store column names while the cells show and accept
 * column identifiers, and resolveColumnName converts user input back to a name through the current
 * input metadata.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.SortDataRowsTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.SortDataRowsTransformerNode.SortConfiguration;
import com.calnolio.common.ide.nodes.pipeline.transformer.SortDataRowsTransformerNode.SortConfigurationContainer;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

/**
 * Implementation of the detail panel tab that configures a
 * {@link SortDataRowsTransformerNode}. This tab allows the user to select which
 * columns are used for sorting and in which order.
 *
 */
public class SortDataRowsTransformerConfigurationTab extends AbstractIDEDetailPanelTab {
	/**
	 * The constructor reference serves as the factory that creates this tab from a context and a
	 * section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = SortDataRowsTransformerConfigurationTab::new;

	private final ListEditor listEditor = new ListEditor();
	/**
	 * One format instance, handed out through a supplier, so the column-name cells and the empty
	 * insert row share the same combo box editor.
	 */
	private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	/**
	 * Holds the column identifiers offered by the column editor; updateColumnItems replaces its
	 * whole item list.
	 */
	private final DefaultLNComboBoxModel comboBoxModel = new DefaultLNComboBoxModel();

	public SortDataRowsTransformerConfigurationTab(IDEContext context, IDEDPSectionModel sectionModel) {
		super(context, sectionModel, UIText.DE("Konfiguration"));

		// The editor keeps a reference to comboBoxModel, so later item updates reach it without
		// rebuilding the cell format.
		cellFormat.setCellEditor(new ListSelectionField(comboBoxModel));

		// The lambda returns this tab's cellFormat, so the model and its column-name column never
		// build a format of their own.
		listEditor.setModel(new SortConfigurationListEditorModel(context, sectionModel, () -> cellFormat));

		// Keeps the selectable columns in step with upstream input metadata changes while the tab
		// is open.
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("transformerInputMetaData",
				pPropertyChangeEvent -> updateColumnItems());

		buildLayout();
	}

	@Override
	public void activate() {
		// Refreshes on each activation, so the list matches the metadata that is current when the
		// tab is shown.
		updateColumnItems();
	}

	@Override
	public void deactivate() {
		// nothing to do
	}

	private void buildLayout() {
		addRow(LNLabel.createCaption(UIText.DE("Die Datens\u00e4tze werden in folgender Reihenfolge sortiert:")),
				FormAlignment.WEST);

		MultiLineLabel infoLabel = new MultiLineLabel(UIText.DE(
				"Bitte beachten Sie, dass die Anzahl der zu sortierenden " +
				"Datens\u00e4tze von der Gr\u00f6\u00dfe des Arbeitsspeichers abh\u00e4ngt. " +
				"Mit diesem Transformer sollte nur eine begrenzte Anzahl von Datens\u00e4tzen " +
				"sortiert werden (Empfehlung: weniger als 100.000 Datens\u00e4tze)."));

		addRow(listEditor, FormAlignment.WEST);
		infoLabel.setFakePreferredSize(true, false);
		addRow(infoLabel, FormAlignment.HORIZONTAL_FILL);
	}

	private void updateColumnItems() {
		ColumnMetaData columnMetaData = (ColumnMetaData) getDPSectionModel().get("transformerInputMetaData");
		// The identifiers of the current input columns fully replace the previous items; nothing
		// from an older metadata state is kept.
		comboBoxModel.setItemList(PipelineUtil.getColumnIdentifiers(columnMetaData));
	}

	private static class SortConfigurationListEditorModel
			extends AbstractIDEListEditorModel<SortConfigurationContainer> {
		private final Supplier<LNCellFormat> cellFormatSupplier;

		private SortConfigurationListEditorModel(IDEContext context, IDEDPSectionModel sectionModel,
				Supplier<LNCellFormat> cellFormatSupplier) {
			// Passes 0 as the label row count; the column-name column comes first and acts as the
			// master column whose value creates new rows.
			super(context, sectionModel, "sortConfigurationContainerList", 0,
					new SortColumnNameColumn(sectionModel, cellFormatSupplier), new SortOrderColumn());

			this.cellFormatSupplier = cellFormatSupplier;
		}

		@Override
		protected SortConfigurationContainer createNewRowObject(int index, Object pValue) {
			// The new container gets only the resolved column name; its sort order is whatever the
			// one-argument constructor sets.
			Name column = resolveColumnName(pValue, getDPSectionModel());
			return new SortConfigurationContainer(column);
		}

		@Override
		protected SortConfigurationContainer createCopy(SortConfigurationContainer original) {
			// Builds a new container from the name and the sort configuration, so edits to the
			// copy do not change the original row.
			return new SortConfigurationContainer(original.getColumnName(), original.getSortConfiguration());
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object pNewMasterValue) {
			// Input that does not parse as an identifier resolves through Identifier.NIL, and any
			// value whose resolved name is NIL is rejected here.
			Name column = resolveColumnName(pNewMasterValue, getDPSectionModel());
			if (column.isNIL()) {
				// don't allow empty column
				return false;
			}
			// don't allow duplicate columns
			for (SortConfigurationContainer container : getList()) {
				// Names are compared with equals, so a column already sorted on, for example one
				// row for column A, blocks a second row for A.
				if (container.getColumnName().equals(column)) {
					return false;
				}
			}
			// The base class is asked only after both the empty-name check and the duplicate check
			// pass.
			return super.isMasterColumnValueInsertable(pNewMasterValue);
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			// The empty insert row uses the same combo box format, so a new row's column is chosen
			// from the current input columns.
			return cellFormatSupplier.get();
		}

		private static Name resolveColumnName(Object pNewMasterValue, IDEDPSectionModel sectionModel) {
			Identifier columnIdentifier;
			// Data values are converted through Identifier.TYPE; any other object is parsed from
			// its toString, and text that is not a valid identifier becomes Identifier.NIL instead
			// of throwing.
			if (pNewMasterValue instanceof Data) {
				columnIdentifier = (Identifier) Identifier.TYPE.convert((Data) pNewMasterValue);
			} else {
				try {
					columnIdentifier = Identifier.tryValueOf(pNewMasterValue.toString());
				} catch (InvalidDataException e) {
					columnIdentifier = Identifier.NIL;
				}
			}

			ColumnMetaData inputColumnMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
			// The name comes from the metadata present at call time, so the same identifier can
			// resolve differently after the input changes.
			return inputColumnMetaData.getColumnName(columnIdentifier);
		}

		/**
		 * Column that displays the column to be sorted by.
		 */
		private static class SortColumnNameColumn implements Column<SortConfigurationContainer> {
			private final Supplier<LNCellFormat> cellFormatSupplier;
			private final IDEDPSectionModel sectionModel;

			private SortColumnNameColumn(IDEDPSectionModel sectionModel, Supplier<LNCellFormat> cellFormatSupplier) {
				this.cellFormatSupplier = cellFormatSupplier;
				this.sectionModel = sectionModel;
			}

			@Override
			public Object getValue(SortConfigurationContainer rowObject, int columnIndex) {
				ColumnMetaData inputColumnMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
				// Rows keep the column name; the identifier shown is looked up again from the
				// current input metadata on every call.
				return inputColumnMetaData.getColumnIdentifier(rowObject.getColumnName());
			}

			@Override
			public boolean updateRowObject(SortConfigurationContainer row, Object pValue, int columnIndex) {
				Name name = SortConfigurationListEditorModel.resolveColumnName(pValue, sectionModel);
				// The row changes only when the resolved name is non-NIL and differs from the
				// current one; picking the same column again or entering unparsable text returns
				// false.
				if ((!row.getColumnName().equals(name)) && (!name.isNIL())) {
					row.setColumnName(name);
					return true;
				}
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(SortConfigurationContainer rowObject) {
				return cellFormatSupplier.get();
			}

			@Override
			public Data getColumnLabel(int columnIndex) {
				return UIText.DE("Spalte");
			}

			@Override
			public LNTableCellType getCellType(SortConfigurationContainer rowObject) {
				return LNTableCellType.STRING_CELL_TYPE;
			}
		}

		private static class SortOrderColumn implements Column<SortConfigurationContainer> {
			private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

			private SortOrderColumn() {
				// The editor offers every SortConfiguration constant as a choice.
				cellFormat.setCellEditor(new ListSelectionField(SortConfiguration.values()));
			}

			@Override
			public Object getValue(SortConfigurationContainer rowObject, int columnIndex) {
				return rowObject.getSortConfiguration();
			}

			@Override
			public boolean updateRowObject(SortConfigurationContainer row, Object pValue, int columnIndex) {
				// A value that is not a SortConfiguration, or that equals the current one, leaves
				// the row unchanged and returns false.
				if (!row.getSortConfiguration().equals(pValue) && (pValue instanceof SortConfiguration)) {
					row.setSortConfiguration((SortConfiguration) pValue);
					return true;
				}
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(SortConfigurationContainer rowObject) {
				return cellFormat;
			}

			@Override
			public Data getColumnLabel(int columnIndex) {
				return UIText.DE("Reihenfolge");
			}

			@Override
			public LNTableCellType getCellType(SortConfigurationContainer rowObject) {
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}
	}
}
