package calnolio.api.dashboard.builder.field_and_table;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.widgets.table.LNTableSelectionModel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.SwingComponents;
import calnolio.api.dashboard.configuration.TableConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.modeling.table.TableDefinition;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.TableBuilder}: shows a table view element: the rows of its table in a Swing table, with the configured columns. */
public class TableBuilder implements DashboardBuilder<TableConfiguration> {
	/**
	 * The list editor model of a table element: the rows of the provider's table, the columns of the definition as
	 * the columns configuration shows them.
	 */
	public static DashboardListEditorModel createListEditorModel(com.calnolio.lisa.ui.UIContext context, calnolio.api.dashboard.DashboardTableReferenceTable table,
			calnolio.api.dashboard.fidataaccess.DataProvider dataProvider, calnolio.api.dashboard.configuration.TableDefinition tableDefinition,
			TableProvider tableProvider, calnolio.api.dashboard.configuration.TableColumnsConfiguration columnsConfiguration) {
		return new DashboardListEditorModel(context, new calnolio.api.dashboard.context.DashboardViewConfig(),
				() -> table instanceof DashboardElement<?> element ? element.getUUID() : ln.base_data.other.UUID.NIL, dataProvider, tableDefinition,
				tableProvider, columnsConfiguration);
	}

	/** The index of the primary key column of the rows; 0 when no column is marked as primary key. */
	public static int getPrimaryKeyColumnIndex(DataRowMetaData metaData) {
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			if (metaData.getColumnDefinition(i).isPrimaryKey()) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<TableConfiguration> element, TableConfiguration configuration) {
		DashboardDataKey key = configuration.getTableNodeKey();
		AbstractTableModel model = new AbstractTableModel() {
			private ListBasedTable<? extends Row> table() {
				return context.getDataProvider().getTable(key);
			}

			@Override
			public int getRowCount() {
				ListBasedTable<? extends Row> t = table();
				return t == null ? 0 : t.getRowList().size();
			}

			@Override
			public int getColumnCount() {
				ListBasedTable<? extends Row> t = table();
				return t == null ? 0 : t.getTableDefinition().getColumnCount();
			}

			@Override
			public String getColumnName(int column) {
				ln.base_data.i18n.UIName name = configuration.getLocalizedColumnName(column);
				if (name != null && !name.isNIL()) {
					return VisualUtil.text(name);
				}
				TableDefinition def = table().getTableDefinition();
				return VisualUtil.text(def.getColumnDefinition(column).getName());
			}

			@Override
			public Object getValueAt(int row, int column) {
				return VisualUtil.text(table().getRowList().get(row).getColumnData(column));
			}
		};
		JTable jtable = new JTable(model);
		jtable.getSelectionModel().setSelectionMode(LNTableSelectionModel.toSelectionMode(configuration.getSelectionPolicy()));
		SwingComponents.follow(context, key, model::fireTableStructureChanged);
		return SwingComponents.wrap(context, element, new JScrollPane(jtable));
	}
}
