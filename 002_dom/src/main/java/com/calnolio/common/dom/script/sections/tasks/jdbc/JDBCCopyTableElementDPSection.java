package com.calnolio.common.dom.script.sections.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.AbstractJDBCCopyElement.CopyTableConfiguration;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCCopyTableElement.JDBCCopyTableEditController;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel section of a JDBCCopyTableElement. In detail panel mode a configuration tab comes
 * first: the source and target connections with the batch size, and the list of the tables to
 * copy. Tables are taken over from the test frame of the source connection; a query tried in its
 * query frame goes to the focused table of the list.
 */
public class JDBCCopyTableElementDPSection extends DefaultTaskElementDPSection {

	public JDBCCopyTableElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		super(context, model, HelpID.create("ScriptDesigner.JDBCCopyTable"), mode, TaskParameterUsage.INPUT, options);
		// The configuration tab exists only in detail panel mode and is inserted at index 0 so it
		// comes first.
		if (mode.isDPSection()) {
			insertTab(0, new CopyTableTab(context, model));
		}
	}

	/**
	 * Connections in the first row, the table list below; the list takes any spare space.
	 */
	private static class CopyTableTab extends ConfigurationDPSectionTab {

		private final DOMDPSectionModel model;
		private final CopyTableListEditorModel listEditorModel;
		private final ListEditor listEditor;

		private CopyTableTab(DOMUIContext context, DOMDPSectionModel model) {
			super(true);
			this.model = model;

			listEditorModel = new CopyTableListEditorModel(model);
			listEditor = new ListEditor();
			listEditor.setModel(listEditorModel);

			add(0, 0, new JDBCConnectionsPanel(context, model, new CopyTableCallback()), FormAlignment.BOTH_FILL);
			add(0, 1, LNLabel.createCaption(UIText.DE("SQL-Tabellen:")), FormLayout.LABEL_WEST);
			add(0, 2, listEditor, FormAlignment.BOTH_FILL);

			// The list in row 2 and the single column take any spare space.
			addRowToFillIfSpaceAvailable(2);
			addColToFillIfSpaceAvailable(0);
		}

		@Override
		protected void kill() {
			// nothing to do
		}

		/**
		 * The test frame of the source connection lists its tables; several can be taken over at
		 * once. Each becomes a configuration with the default query of the table, appended at the
		 * end of the list.
		 */
		private class CopyTableCallback implements TestFrameCallback {

			@Override
			public boolean isAddTableHyperlinkVisible() {
				return true;
			}

			@Override
			public boolean isSingleSelection() {
				// Several tables can be selected in the test frame at once.
				return false;
			}

			/**
			 * @return the focused table configuration, so an accepted query replaces its query; null
			 *         if no table is focused
			 */
			@Override
			public QueryFrameCallback getJDBCQueryFrameCallback() {
				int row = listEditor.getFocusedRowIndex();
				// The focused index can be -1 or past the end after rows were removed; then no
				// query is taken over.
				if (row < 0 || row >= listEditorModel.getRowCount()) {
					return null;
				}
				// The configuration is captured now, so the query goes to the table focused when
				// the frame opened, even if focus moves later.
				final CopyTableConfiguration configuration = listEditorModel.getConfiguration(row);
				return (QueryFrameUpdateCallback) query -> {
					configuration.setQuery(query);
					// The query was changed in place, so the list is set again to report it.
					listEditorModel.changed();
				};
			}

			@Override
			public void addTables(List<TableSchemaContainer> tables) {
				// The source config is read once for all tables taken over.
				JDBCDatabaseConfig sourceConfig = getSourceConfig();
				for (TableSchemaContainer table : tables) {
					// Without a source config the plain query is used; otherwise the source
					// connection builds the default query for the table.
					String query = sourceConfig == null ? defaultQuery(table.getTableName())
							: JDBCConnectionFactory.createConnection(sourceConfig, true).getDefaultQueryStringForTable(table);
					listEditorModel.add(new CopyTableConfiguration(table.getTableName(), query));
				}
				// The added tables sit at the end, so the last one gets the focus.
				listEditor.focusLastRow();
			}
		}

		private JDBCDatabaseConfig getSourceConfig() {
			Object connection = model.get("connection");
			if (connection instanceof JDBCConnectionElement) {
				JDBCConnectionElement connectionElement = (JDBCConnectionElement) connection;
				FieldValueElement fieldValueElement = connectionElement.getConnectionElement();
				if (fieldValueElement != null) {
					// The connection field's value must hold a JDBCDatabaseConfig; without one
					// there is no source config.
					JDBCDatabaseConfig config = (JDBCDatabaseConfig) DataUtil.getJavaObject(fieldValueElement.getValue());
					return config == null ? null : connectionElement.getParameterizedDatabaseConfig(config);
				}
			}
			return null;
		}
	}

	private static String defaultQuery(String tableName) {
		// The name goes in as given, e.g. "orders" gives "SELECT * FROM orders".
		return "SELECT * FROM " + tableName;
	}

	/**
	 * One row per table: source table, target table, query, whether the target table is dropped
	 * first and whether the primary key is copied. The list under "tableConfigurationList" is the
	 * live list of the element, so every change is made in it and then set again to report it.
	 */
	private static class CopyTableListEditorModel extends AbstractPanelModelListEditorModel<CopyTableConfiguration> {

		private static final int SOURCE_TABLE = 0;
		private static final int TARGET_TABLE = 1;
		private static final int QUERY = 2;
		private static final int DELETE_TABLE = 3;
		private static final int COPY_PRIMARY_KEY = 4;

		/**
		 * One format is shared by all instances; its editor is set once when the class loads.
		 */
		private static final LNCellFormat TEXT_FORMAT = createTextFormat();

		private CopyTableListEditorModel(DOMDPSectionModel model) {
			// The source table is the master column; there are five columns in all.
			super(model, SOURCE_TABLE, 5, LNTableCellType.STRING_CELL_TYPE, JDBCCopyTableEditController.TABLE_CONFIGURATION_LIST);
		}

		private static LNCellFormat createTextFormat() {
			LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			format.setCellEditor(new StringField());
			return format;
		}

		private CopyTableConfiguration getConfiguration(int row) {
			return getList().get(row);
		}

		private void add(CopyTableConfiguration configuration) {
			List<CopyTableConfiguration> list = getList();
			list.add(configuration);
			changed();
		}

		@NotNull
		@Override
		public Data getColumnLabel(int column, int labelRow) {
			switch (column) {
				case SOURCE_TABLE:
					return UIText.DE("Quell-Tabelle");
				case TARGET_TABLE:
					return UIText.DE("Ziel-Tabelle");
				case QUERY:
					return UIText.DE("SQL-Abfrage");
				case DELETE_TABLE:
					return UIText.DE("Ziel-Tabelle löschen");
				// Column 4, COPY_PRIMARY_KEY, and any index beyond it fall here.
				default:
					return UIText.DE("Primärschlüssel kopieren");
			}
		}

		@Override
		public Object getValue(int row, int column) {
			CopyTableConfiguration configuration = getConfiguration(row);
			switch (column) {
				case SOURCE_TABLE:
					return configuration.getSourceTableName();
				case TARGET_TABLE:
					return configuration.getTargetTableName();
				case QUERY:
					return configuration.getSqlQuery();
				case DELETE_TABLE:
					return configuration.isDeleteTable();
				default:
					return configuration.isCopyPrimaryKey();
			}
		}

		@Override
		public void setValue(int row, int column, Object value) {
			CopyTableConfiguration configuration = getConfiguration(row);
			switch (column) {
				case SOURCE_TABLE:
					configuration.setSourceTableName(toString(value));
					break;
				case TARGET_TABLE:
					configuration.setTargetTableName(toString(value));
					break;
				case QUERY:
					configuration.setQuery(toString(value));
					break;
				case DELETE_TABLE:
					// Only Boolean.TRUE sets the flag; null or any other value clears it.
					configuration.setDeleteTable(Boolean.TRUE.equals(value));
					break;
				default:
					configuration.setCopyPrimaryKey(Boolean.TRUE.equals(value));
					break;
			}
			changed();
		}

		/**
		 * A table entered by hand is copied to a table of the same name with a query for all its
		 * rows.
		 */
		@Override
		public void insertRow(int row, Object value) {
			String tableName = toString(value);
			// Input is trimmed first, so a blank name adds no row.
			if (StringUtil.isEmpty(tableName)) {
				return;
			}
			getList().add(row, new CopyTableConfiguration(tableName, defaultQuery(tableName)));
			changed();
		}

		@Override
		public void removeRows(List<Integer> rows) {
			List<CopyTableConfiguration> list = getList();
			// Rows are removed from the highest index down, so earlier removals don't shift rows
			// still to be removed. For rows 1 and 3, row 3 goes first. Indexes out of range are
			// skipped.
			rows.stream().sorted((a, b) -> Integer.compare(b, a)).forEach(row -> {
				if (row >= 0 && row < list.size()) {
					// The cast selects remove(int index) instead of remove(Object).
					list.remove((int) row);
				}
			});
			changed();
		}

		@Override
		public void moveRow(int from, int to) {
			List<CopyTableConfiguration> list = getList();
			// `to` is an index into the list after the row was taken out.
			list.add(to, list.remove(from));
			changed();
		}

		@Override
		public LNCellFormat getCellFormat(int row, int column) {
			return column == DELETE_TABLE || column == COPY_PRIMARY_KEY ? LNCellFormatFactory.FORMAT_CHECKBOX_CENTER : TEXT_FORMAT;
		}

		@Override
		public LNTableCellType getCellType(int row, int column) {
			return column == DELETE_TABLE || column == COPY_PRIMARY_KEY ? LNTableCellType.BOOLEAN_CELL_TYPE
					: LNTableCellType.STRING_CELL_TYPE;
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return TEXT_FORMAT;
		}

		private static String toString(Object value) {
			// Null stays null; any other value is trimmed.
			return value == null ? null : value.toString().trim();
		}

		private void changed() {
			setList(getList());
			fireModelChanged();
		}
	}
}
