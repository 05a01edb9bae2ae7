package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.AbstractJDBCCopyNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.CopyTableConfiguration;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCCopyTableNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

/**
 * Configuration tab of the copy-tables task: the source and target connections with the batch size,
 * and the list of the tables to copy (source table, target table, query, whether the target table
 * is dropped first). Tables are taken over from the test frame of the source connection; a query
 * tried in its query frame goes to the focused table of the list.
 */
public class JDBCCopyTablesTab extends AbstractIDEDetailPanelTab {

	/**
	 * The constructor reference serves as the tab factory; its parameters are the context and the
	 * section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = JDBCCopyTablesTab::new;

	private final ListEditor tablesListEditor = new ListEditor();
	private final CopyTableListEditorModel tablesListEditorModel;
	private final LNHyperlink addTableHyperlink = new LNHyperlink(UIText.DE("SQL-Tabellen hinzuf\u00fcgen"));

	public JDBCCopyTablesTab(final IDEContext context, final IDEDPSectionModel dpSectionModel) {
		super(context, dpSectionModel, UIText.DE("Konfiguration"));

		tablesListEditorModel = new CopyTableListEditorModel(context, dpSectionModel);
		tablesListEditor.setModel(tablesListEditorModel);
		addTableHyperlink.addActionListener(e -> showSourceTables());

		addRow(new CopySettingsPanel(context, dpSectionModel), FormAlignment.HORIZONTAL_FILL);
		addRowWithLabel(LNLabel.createCaption(UIText.DE("SQL-Tabellen:")), tablesListEditor, FormAlignment.WEST);
		addRow(addTableHyperlink, FormAlignment.WEST);
	}

	@Override
	public void activate() {
		tablesListEditorModel.activate();
	}

	@Override
	public void deactivate() {
		tablesListEditorModel.deactivate();
	}

	/**
	 * Opens the test frame of the source connection, which lists its tables to take over.
	 */
	private void showSourceTables() {
		final JDBCDatabaseConfig sourceConfig = getSourceConfig();
		if (sourceConfig == null) {
			LNOptionPane.showErrorMessage(getPanel(), Text.NIL, UIText.DE("Bitte w\u00e4hlen Sie die Quell-Verbindung!"));
		} else {
			JDBCTestFrame.createAndShowAndRequestTableInformation(getIDEContext(), getPanel(), sourceConfig,
					new CopyTableCallback(sourceConfig));
		}
	}

	/**
	 * @return the database configuration of the chosen source connection, null if none is chosen or
	 *         its connection field cannot be resolved
	 */
	private JDBCDatabaseConfig getSourceConfig() {
		final Object connection = getDPSectionModel().get(AbstractJDBCCopyNode.PROPERTY_SOURCE_CONNECTION_NODE);
		if (!(connection instanceof JDBCConnectionNode)) {
			return null;
		}
		final IDEFieldNode connectionFieldNode = ((JDBCConnectionNode) connection)
				.getConnectionFieldNode(getIDEContext().getExternalAccessManager().getNodeResolver());
		return connectionFieldNode == null ? null : DataUtil.getJavaObject(connectionFieldNode.getValue());
	}

	/**
	 * Several tables can be taken over at once; each is copied to a table of the same name with the
	 * query that reads the whole table, appended at the end of the list in one undoable step.
	 */
	private class CopyTableCallback implements TestFrameCallback {

		private final JDBCDatabaseConfig sourceConfig;

		private CopyTableCallback(JDBCDatabaseConfig sourceConfig) {
			this.sourceConfig = sourceConfig;
		}

		@Override
		public boolean isAddTableHyperlinkVisible() {
			return true;
		}

		@Override
		public boolean isSingleSelection() {
			return false;
		}

		/**
		 * @return a callback that sets an accepted query on the focused table, null if no table is
		 *         focused
		 */
		@Override
		public QueryFrameCallback getJDBCQueryFrameCallback() {
			// The index is fixed when the query frame is requested. A query accepted later is set
			// on the row at this index.
			final int row = tablesListEditor.getFocusedRowIndex();
			// A negative index, or one at or past the row count, has no existing row behind it, so
			// no callback is given.
			if (row < 0 || row >= tablesListEditorModel.getRowCount()) {
				return null;
			}
			return (QueryFrameUpdateCallback) query -> tablesListEditorModel.setValue(row, CopyTableListEditorModel.QUERY_COLUMN,
					VarChar.valueOf(query));
		}

		@Override
		public void addTables(final List<TableSchemaContainer> tables) {
			// The row count is read before any action runs, so table i goes to insertRowIndex + i.
			// For example, with 3 rows and 2 tables the new rows land at indices 3 and 4.
			final int insertRowIndex = tablesListEditorModel.getRowCount();
			final CompoundAction actions = new CompoundAction();
			for (int i = 0; i < tables.size(); i++) {
				final TableSchemaContainer table = tables.get(i);
				// A connection to the source is created for each table, only to build the query
				// that reads it.
				final String query = JDBCConnectionFactory.createConnection(sourceConfig, true).getDefaultQueryStringForTable(table);
				actions.addAction(new AddComplexListRowAction<>(getDPSectionModel().getCurrentNode(),
						JDBCCopyTableNode.PROPERTY_TABLE_COPY_CONFIGURATION_LIST,
						new CopyTableConfiguration(Name.valueOf(table.getTableName()), VarChar.valueOf(query)),
						insertRowIndex + i));
			}
			// All rows are added by one compound action, so a single undo removes every table
			// taken over. An empty table list adds no row.
			getIDEContext().getActionHandler().executeAction(getIDEContext(), actions);
			// Runs after the action, so the last row is then one of the added tables.
			tablesListEditor.focusLastRow();
		}
	}

	/**
	 * One row per table to copy. The configurations can't be changed in place (only the source
	 * name has a setter), so an edited cell replaces its row with a new configuration.
	 */
	private static class CopyTableListEditorModel extends AbstractIDEListEditorModel<CopyTableConfiguration> {

		/**
		 * Must stay equal to the position of the query column in createColumns.
		 */
		private static final int QUERY_COLUMN = 2;

		private final LNCellFormat nameFormat;
		private final List<Column<CopyTableConfiguration>> columns;

		private CopyTableListEditorModel(IDEContext context, IDEDPSectionModel sectionModel) {
			// The same column objects go to the base class and to the columns field. This lets
			// setValue call change on the column the editor shows.
			this(context, sectionModel, createColumns(context));
		}

		private CopyTableListEditorModel(IDEContext context, IDEDPSectionModel sectionModel,
				List<Column<CopyTableConfiguration>> columns) {
			// The source table is the master column.
			super(context, sectionModel, JDBCCopyTableNode.PROPERTY_TABLE_COPY_CONFIGURATION_LIST, 0, columns);
			this.columns = columns;
			// Built in the same way as the name format in createColumns; it is kept here for the
			// empty master row.
			nameFormat = DataFieldCellFormatFactory.getCellFormat(context, (DataType) Name.TYPE);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		private static List<Column<CopyTableConfiguration>> createColumns(IDEContext context) {
			final LNCellFormat nameFormat = DataFieldCellFormatFactory.getCellFormat(context, (DataType) Name.TYPE);
			final LNCellFormat queryFormat = DataFieldCellFormatFactory.getCellFormat(context, (DataType) VarChar.TYPE);
			final LNCellFormat checkBoxFormat = LNCellFormatFactory.createFormatCheckboxCenter();
			final LNTableCellType nameType = DataFieldCellFormatFactory.getCellType((DataType) Name.TYPE);
			final LNTableCellType queryType = DataFieldCellFormatFactory.getCellType((DataType) VarChar.TYPE);
			// The list order gives the column indices: 0 source table (master), 1 target table, 2
			// query (QUERY_COLUMN), 3 drop target table. The two name columns refuse non-Data and
			// NIL values. The query column accepts NIL, so a query can be cleared. The checkbox
			// column takes only Boolean.TRUE as true and anything else as false.
			return Arrays.asList(
					new CopyTableColumn(UIText.DE("Quell-Tabelle"), nameFormat, nameType, CopyTableConfiguration::getSourceTableName,
							(config, value) -> value instanceof Data && !((Data) value).isNIL()
									? new CopyTableConfiguration(Name.TYPE.convert((Data) value), config.getTargetTableName(),
											config.getSqlQuery(), config.getDeleteTable())
									: null),
					new CopyTableColumn(UIText.DE("Ziel-Tabelle"), nameFormat, nameType, CopyTableConfiguration::getTargetTableName,
							(config, value) -> value instanceof Data && !((Data) value).isNIL()
									? new CopyTableConfiguration(config.getSourceTableName(), Name.TYPE.convert((Data) value),
											config.getSqlQuery(), config.getDeleteTable())
									: null),
					new CopyTableColumn(UIText.DE("SQL-Abfrage"), queryFormat, queryType, CopyTableConfiguration::getSqlQuery,
							(config, value) -> value instanceof Data
									? new CopyTableConfiguration(config.getSourceTableName(), config.getTargetTableName(),
											VarChar.TYPE.convert((Data) value), config.getDeleteTable())
									: null),
					new CopyTableColumn(UIText.DE("Ziel-Tabelle l\u00f6schen"), checkBoxFormat, LNTableCellType.BOOLEAN_CELL_TYPE,
							config -> Boolean.valueOf(config.getDeleteTable().booleanValue()),
							(config, value) -> new CopyTableConfiguration(config.getSourceTableName(), config.getTargetTableName(),
									config.getSqlQuery(), Bool.valueOf(Boolean.TRUE.equals(value)))));
		}

		/**
		 * The row is replaced by the configuration the column builds from the new value; a value the
		 * column refuses or one that changes nothing leaves the row as it is.
		 */
		@Override
		public void setValue(int rowIndex, int columnIndex, Object value) {
			// rowIndex must be a valid index into the list; get throws otherwise.
			final CopyTableConfiguration current = getList().get(rowIndex);
			final CopyTableConfiguration changed = ((CopyTableColumn) columns.get(columnIndex)).change(current, value);
			// A value that leaves the configuration equal to the current one creates no action, so
			// the undo history gets no empty step.
			if (changed != null && !changed.equals(current)) {
				getIDEContext().getActionHandler().executeAction(getIDEContext(),
						createReplaceComplexListRowAction(getDPSectionModel().getCurrentNode(), getListPropertyName(), rowIndex, changed));
				// Fired after the replacing action has run, so the editor reads the new row.
				fireModelChanged();
			}
		}

		/**
		 * A table entered by hand is copied to a table of the same name with an empty query, which
		 * the user then fills in.
		 */
		@Override
		protected CopyTableConfiguration createNewRowObject(int rowIndex, Object initialValue) {
			// Assumes initialValue is a Data. isMasterColumnValueInsertable accepts only non-NIL
			// Data.
			return new CopyTableConfiguration(Name.TYPE.convert((Data) initialValue), VarChar.NIL);
		}

		@Override
		protected CopyTableConfiguration createCopy(CopyTableConfiguration currentValue) {
			// All four fields are taken over, so the copy equals the original.
			return new CopyTableConfiguration(currentValue.getSourceTableName(), currentValue.getTargetTableName(),
					currentValue.getSqlQuery(), currentValue.getDeleteTable());
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			return value instanceof Data && !((Data) value).isNIL();
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return nameFormat;
		}

		@Override
		public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
			// Must give the same cell type as the source table column, so that typing into the
			// empty row behaves like editing a name.
			return DataFieldCellFormatFactory.getCellType((DataType) Name.TYPE);
		}
	}

	/**
	 * A column of the table list: reads its value from a configuration and builds the changed
	 * configuration for a new value (null if the value is refused).
	 */
	private static class CopyTableColumn implements Column<CopyTableConfiguration> {

		private final Data label;
		private final LNCellFormat cellFormat;
		private final LNTableCellType cellType;
		private final Function<CopyTableConfiguration, Object> getter;
		private final BiFunction<CopyTableConfiguration, Object, CopyTableConfiguration> changer;

		private CopyTableColumn(Data label, LNCellFormat cellFormat, LNTableCellType cellType,
				Function<CopyTableConfiguration, Object> getter,
				BiFunction<CopyTableConfiguration, Object, CopyTableConfiguration> changer) {
			this.label = label;
			this.cellFormat = cellFormat;
			this.cellType = cellType;
			this.getter = getter;
			this.changer = changer;
		}

		private CopyTableConfiguration change(CopyTableConfiguration config, Object value) {
			return changer.apply(config, value);
		}

		@Override
		public Object getValue(CopyTableConfiguration rowObject, int rowIndex) {
			return getter.apply(rowObject);
		}

		/**
		 * The configurations are not changed in place: the model replaces the row with the
		 * configuration built by {@link #change} (see {@link CopyTableListEditorModel#setValue}),
		 * so nothing is updated here.
		 */
		@Override
		public boolean updateRowObject(CopyTableConfiguration rowObject, Object value, int rowIndex) {
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(CopyTableConfiguration rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int labelRow) {
			return label;
		}

		@Override
		public LNTableCellType getCellType(CopyTableConfiguration rowObject) {
			return cellType;
		}
	}
}
