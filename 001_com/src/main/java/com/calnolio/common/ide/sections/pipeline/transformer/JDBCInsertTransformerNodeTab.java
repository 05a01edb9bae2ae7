/*
 * Builds the configuration tab for a JDBC insert transformer, where every widget reads and writes
 * one key of the shared section model: connection reference, table name, clear-table flag, batch
 * size, select-all flag and the column list. The "choose table" hyperlink reads the chosen
 * connection from the model and checks it and its connection field. It then opens a JDBC test
 * frame whose callback writes the picked table name back under "jdbcInsertTableName", which the
 * table name field shows. The columns editor shows one fixed row per entry of
 * "jdbcInsertColumnNames", with a selection checkbox plus an identifier and a data type looked up
 * in "transformerInputMetaData". activate and deactivate are forwarded to that column model.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.AbstractJDBCConnectionNode;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.jdbc.SelectedColumnConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.AbstractDataTypeColumn;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.event.ActionListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

public class JDBCInsertTransformerNodeTab extends AbstractIDEDetailPanelTab
{
	/**
	 * Constructor reference used as the tab factory; it matches the (IDEContext,
	 * IDEDPSectionModel) constructor below.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = JDBCInsertTransformerNodeTab::new;

	private final NodeReferencePanel connectionReferencePanel;


	private final PanelDataField tableNameField;
	private final PanelDataField clearTableField;

	private final PanelDataField batchSizeField;

	private final PanelDataField selectAllColumnsField;

	/**
	 * Table of the target columns; rows come from the model and cannot be added, removed or moved.
	 */
	private final ListEditor columnsEditor = new ListEditor();

	private final LNHyperlink tableSelectLink = new LNHyperlink(UIText.DE("SQL-Tabelle wählen"));

	/**
	 * Kept as a field so activate and deactivate can reach the same model instance given to
	 * columnsEditor.
	 */
	private final ColumnNameListEditorModel columnNameModel;

	/**
	 * Reads the connection from the model at click time, so it always uses the current choice. It
	 * shows a message and stops when no connection is chosen or its connection field cannot be
	 * resolved. Only when both are present does it open the table picker.
	 */
	private ActionListener tableSelectListener = (event) ->
	{
		// Same key the connection reference panel writes to, and that panel only offers
		// JDBCConnectionNode instances, which makes the cast hold.
		AbstractJDBCConnectionNode sourceConnection = (AbstractJDBCConnectionNode) getDPSectionModel().getValue("transformerConnectionNodeReference");

		XComponent panel = getPanel();
		// The window may be null; it only serves as owner of the message dialogs.
		XWindow window = panel.getXWindowOrNull();

		if (sourceConnection == null)
		{
			LNOptionPane.showInformationMessage(window,
					DE("SQL-Tabelle wählen"),
					DE("Bitte wählen Sie eine Verbindung!"));
		}
		else
		{
			// Resolves the field node holding the connection settings through the external access
			// manager's node resolver; a null result means the connection points to no usable
			// field.
			IDEFieldNode connectionField = sourceConnection.getConnectionFieldNode(this.getIDEContext().getExternalAccessManager().getNodeResolver());
			if (connectionField == null)
			{
				LNOptionPane.showInformationMessage(window,
						DE("SQL-Tabelle wählen"),
						DE("Bitte wählen Sie eine valide Verbindung!"));
			}
			else
			{
				// The field's value is unwrapped to a Java object and cast to JDBCDatabaseConfig;
				// the picked table comes back through createTableCallback.
				JDBCTestFrame.createAndShowAndRequestTableInformation(this.getIDEContext(), panel, (JDBCDatabaseConfig) DataUtil.getJavaObject(connectionField.getValue()), createTableCallback());
			}
		}
	};


	public JDBCInsertTransformerNodeTab(IDEContext ideContext, IDEDPSectionModel sectionModel)
	{
		super(ideContext, sectionModel, DE("Konfiguration"));

		// The filter restricts the offered connection nodes to JDBCConnectionNode.
		connectionReferencePanel = NodeReferencePanel.createPanel(ideContext, sectionModel, "transformerConnectionNodeReference", NodeClassType.CONNECTION, IDEPredicates.filterClass(JDBCConnectionNode.class));

		tableNameField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Name.TYPE));
		// Binding to the model key means both manual edits and the table picker callback end up in
		// "jdbcInsertTableName".
		tableNameField.setModelAndKey(sectionModel, "jdbcInsertTableName");

		clearTableField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		clearTableField.addRenderingHint(new BoolCheckBoxRenderingHint(DE("SQL-Tabelle leeren")));
		clearTableField.setModelAndKey(sectionModel, "jdbcInsertClearTable");

		batchSizeField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Int32.TYPE));
		// Same batch size key as the update transformer tab uses.
		batchSizeField.setModelAndKey(sectionModel, "jdbcTransformerBatchSize");

		selectAllColumnsField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		selectAllColumnsField.addRenderingHint(new BoolCheckBoxRenderingHint(DE("Alle Spalten übernehmen")));
		// This flag also decides in SelectedColumnColumn whether the per-row checkboxes are
		// editable.
		selectAllColumnsField.setModelAndKey(sectionModel, "jdbcInsertSelectAllColumnNames");

		columnNameModel = new ColumnNameListEditorModel(ideContext, sectionModel);
		columnsEditor.setModel(columnNameModel);
		// Adding is also refused by createNewRowObject, so the editor must keep these actions
		// hidden.
		columnsEditor.setAddAndRemoveAvailable(false);
		columnsEditor.setMoveAvailable(false);

		tableSelectLink.addActionListener(tableSelectListener);

		buildLayout();
	}

	@Override
	public void activate()
	{
		columnNameModel.activate();
	}

	@Override
	public void deactivate()
	{
		columnNameModel.deactivate();
	}

	private void buildLayout()
	{
		addRowWithLabel(LNLabel.createCaption(DE("Verbindung:")), connectionReferencePanel);
		addRowWithLabel(LNLabel.createCaption(DE("SQL-Tabellenname:")),
				InnerFormPanel.createWithHorizontalEmbeddedDefault(tableNameField, tableSelectLink));
		addRow(clearTableField, FormAlignment.WEST);
		addRowWithLabel(LNLabel.createCaption(DE("Batch-Größe:")),
				InnerFormPanel.createWithHorizontalEmbeddedDefault(batchSizeField, new LNLabel(DE("(Datensatzanzahl)"))));
		addRowWithLabel(LNLabel.createCaption(DE("Spalten:")), columnsEditor);
		addRow(selectAllColumnsField, FormAlignment.WEST);

		setRowToCrunchIfNecessary(columnsEditor, 10);

		// Puts a smaller gap between the table name row and the clear-table checkbox.
		setVerticalGapBefore(clearTableField, FormGap.MINOR_GAP);
	}

	/**
	 * Single selection with the add-table link visible and no query frame callback (null).
	 * addTables keeps only the first table of the list; an empty list leaves the current table
	 * name unchanged.
	 */
	private TestFrameCallback createTableCallback()
	{
		return new TestFrameCallback()
		{
			public boolean isAddTableHyperlinkVisible()
			{
				return true;
			}

			public boolean isSingleSelection()
			{
				return true;
			}

			public TestFrameCallback.QueryFrameCallback getJDBCQueryFrameCallback()
			{
				return null;
			}


			public void addTables(List<TableSchemaContainer> tables)
			{
				if (tables.size() > 0)
				{
					TableSchemaContainer firstTable = tables.get(0);
					String tableName = firstTable.getTableName();
					// The plain table name string is wrapped as VarChar and converted to Name so
					// it matches the Name-typed table name field.
					getDPSectionModel().set("jdbcInsertTableName", Name.TYPE.convert(VarChar.valueOf(tableName)));
				}
			}
		};
	}

	/**
	 * Row model bound to the "jdbcInsertColumnNames" key with three columns: selection checkbox,
	 * identifier and data type. Copies of row objects carry only column name and selected flag.
	 */
	private static class ColumnNameListEditorModel extends AbstractIDEListEditorModel<SelectedColumnConfiguration>
	{
		private final LNCellFormat emptyRowCellFormat;

		private ColumnNameListEditorModel(IDEContext ideContext, IDEDPSectionModel sectionModel)
		{
			super(ideContext, sectionModel, "jdbcInsertColumnNames", 0,
					new SelectedColumnColumn(ideContext, sectionModel),
					new IdentifierColumn(sectionModel),
					new JDBCInsertDataTypeColumn(ideContext, sectionModel));
			// The empty row uses the same Bool format as the checkbox column.
			emptyRowCellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
		{
			return emptyRowCellFormat;
		}

		@Override
		public LNTableCellType getCellTypeForMasterColumnInEmptyRow()
		{
			return DataFieldCellFormatFactory.getCellType(Bool.TYPE);
		}

		@Override
		protected SelectedColumnConfiguration createNewRowObject(int appendedInAddToModelListCount, Object revisionToFail)
		{
			// Rows are fixed by the model key; the editor hides the add action, so reaching this
			// is an error.
			throw new UnsupportedOperationException("no add allowed");
		}

		@Override
		protected SelectedColumnConfiguration createCopy(SelectedColumnConfiguration rowObject)
		{
			// A new object with the same column name and selection, so edits to the copy do not
			// touch the original row.
			return new SelectedColumnConfiguration(rowObject.getColumnName(), rowObject.isSelected());
		}


		private static class SelectedColumnColumn implements Column<SelectedColumnConfiguration>
		{

			private final IDEDPSectionModel sectionModel;

			private final LNCellFormat cellFormat;
			private final LNCellFormat readOnlyCellFormat;

			private SelectedColumnColumn(IDEContext ideContext, IDEDPSectionModel sectionModel)
			{
				this.sectionModel = sectionModel;
				// Editable Bool checkbox format, used while select-all is off.
				this.cellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
				// Non-editable variant, used while all columns are taken over
				this.readOnlyCellFormat = this.cellFormat.cloneFormat();
				this.readOnlyCellFormat.setCellEditor(null);
			}

			@Override
			public Object getValue(SelectedColumnConfiguration rowObject, int row)
			{
				return rowObject.isSelected();
			}

			/**
			 * Accepts a Data value (converted to Bool) or a Java Boolean; anything else, null
			 * included, counts as Bool.FALSE. Returns false when the value equals the current
			 * selection so no change is reported, e.g. TRUE on an already selected row returns
			 * false, while TRUE on an unselected row sets it and returns true.
			 */
			@Override
			public boolean updateRowObject(SelectedColumnConfiguration rowObject, Object value, int row)
			{
				Bool newValue;

				if (value instanceof Data)
				{
					newValue = (Bool) Bool.TYPE.convert((Data) value);
				}
				else if (value instanceof Boolean)
				{
					newValue = Bool.valueOf(((Boolean) value).booleanValue());
				}
				else
				{
					newValue = Bool.FALSE;
				}

				if (rowObject.isSelected().equals(newValue))
				{
					return false;
				}

				rowObject.setSelected(newValue);
				return true;
			}

			@Override
			public LNCellFormat getCellFormat(SelectedColumnConfiguration rowObject)
			{
				// Chosen per call from the model: when "jdbcInsertSelectAllColumnNames" is true
				// the cell editor is removed, so the checkboxes cannot be changed. The cast
				// assumes the model holds a Bool there.
				return ((Bool) sectionModel.get("jdbcInsertSelectAllColumnNames")).isTrue() ? readOnlyCellFormat : cellFormat;
			}

			@Override
			public Data getColumnLabel(int modelIndex)
			{
				// The checkbox column gets an empty header.
				return Text.NIL;
			}

			@Override
			public LNTableCellType getCellType(SelectedColumnConfiguration rowObject)
			{
				return DataFieldCellFormatFactory.getCellType(Bool.TYPE);
			}
		}

		/**
		 * Read-only column showing the identifier of each input column.
		 */
		private static class IdentifierColumn implements Column<SelectedColumnConfiguration>
		{
			private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			private final IDEDPSectionModel sectionModel;

			private IdentifierColumn(IDEDPSectionModel sectionModel)
			{
				super();
				this.sectionModel = sectionModel;
			}

			@Override
			public Object getValue(SelectedColumnConfiguration rowObject, int row)
			{
				// Looked up on each call from the current input metadata by the row's column name,
				// so it follows changes in that metadata.
				ColumnMetaData inputMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
				return inputMetaData.getColumnIdentifier(rowObject.getColumnName());
			}

			@Override
			public boolean updateRowObject(SelectedColumnConfiguration rowObject, Object value, int row)
			{
				// Read-only; edits are never applied.
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(SelectedColumnConfiguration rowObject)
			{
				return cellFormat;
			}

			@Override
			public Data getColumnLabel(int modelIndex)
			{
				return DE("Bezeichner");
			}

			@Override
			public LNTableCellType getCellType(SelectedColumnConfiguration rowObject)
			{
				return DataFieldCellFormatFactory.getCellType(Name.TYPE);
			}
		}

		/**
		 * Shows the name of the data type the input metadata gives for the row's column.
		 */
		public static class JDBCInsertDataTypeColumn extends AbstractDataTypeColumn<SelectedColumnConfiguration>
		{
			private final IDEDPSectionModel sectionModel;

			public JDBCInsertDataTypeColumn(IDEContext ideContext, IDEDPSectionModel sectionModel)
			{
				super(ideContext);
				this.sectionModel = sectionModel;
			}

			@Override
			public Object getValue(SelectedColumnConfiguration rowObject, int row)
			{
				ColumnMetaData metaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
				// The type builder from the metadata is asked for its display name in this IDE
				// context.
				return metaData.getDataTypeBuilder(rowObject.getColumnName()).getName(ideContext);
			}

			@Override
			public LNTableCellType getCellType(SelectedColumnConfiguration rowObject)
			{
				// Type cells do not support copy and paste.
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}
	}

}
