package calnolio.api.dashboard.builder.field_and_table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import calnolio.api.dashboard.configuration.TableColumnsConfiguration;
import calnolio.api.dashboard.configuration.TableDefinition;
import calnolio.api.dashboard.context.DashboardViewConfig;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.DashboardListEditorModel}: the
 * list editor model of a table of a dashboard: its rows are those of the table provider's table, its columns those of
 * the table definition (named and shown as the columns configuration says). Each edit (a value, a new, removed or
 * moved row) makes a new table from the current one and hands it to the provider; the model follows the provider's
 * changes.
 */
public class DashboardListEditorModel extends AbstractListEditorModel<Row> {
	private final UIContext context;
	private final DashboardViewConfig viewConfig;
	private final Supplier<UUID> elementUUID;
	private final DataProvider dataProvider;
	private final TableProvider tableProvider;
	private final TableColumnsConfiguration columnsConfiguration;
	private TableDefinition tableDefinition;
	private List<LNCellFormat> editableFormats = List.of();

	/**
	 * @param elementUUID the UUID of the table element the editor shows
	 */
	public DashboardListEditorModel(UIContext context, DashboardViewConfig viewConfig, Supplier<UUID> elementUUID, DataProvider dataProvider,
			TableDefinition tableDefinition, TableProvider tableProvider, TableColumnsConfiguration columnsConfiguration) {
		super(columnsConfiguration != null && columnsConfiguration.isAddAndRemoveAvailable() ? 0 : -1);
		this.context = context;
		this.viewConfig = viewConfig;
		this.elementUUID = elementUUID;
		this.dataProvider = dataProvider;
		this.tableProvider = tableProvider;
		this.columnsConfiguration = columnsConfiguration;
		setMetaData(tableDefinition);
		tableProvider.registerListener((source, value) -> fireModelChanged());
	}

	/** Shows the table as the definition says from now on. */
	public void setMetaData(TableDefinition tableDefinition) {
		this.tableDefinition = tableDefinition;
		List<LNCellFormat> formats = new ArrayList<>();
		DataRowMetaData metaData = getMetaData();
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			UserDefinedDataType type = metaData.getDataType(i);
			if (type != null && isColumnEditable(i)) {
				format.setCellEditor(new DataField(context, type));
			}
			formats.add(format);
		}
		this.editableFormats = formats;
		fireModelChanged();
	}

	public TableDefinition getTableDefinition() {
		return tableDefinition;
	}

	public DashboardViewConfig getViewConfig() {
		return viewConfig;
	}

	public DataProvider getDataProvider() {
		return dataProvider;
	}

	private DataRowMetaData getMetaData() {
		if (tableDefinition != null && tableDefinition.getDataRowMetaData() != null) {
			return tableDefinition.getDataRowMetaData();
		}
		DataRowMetaData metaData = tableProvider.getMetaData();
		return metaData == null ? DataRowMetaData.EMPTY : metaData;
	}

	private boolean isColumnEditable(int column) {
		return columnsConfiguration == null || columnsConfiguration.isColumnEditable(column);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List<Row> getList() {
		ListBasedTable<? extends Row> table = tableProvider.getEditableTable();
		return table == null ? List.of() : (List<Row>) table.getRowList();
	}

	@Override
	public int getColumnCount() {
		return getMetaData().getColumnCount();
	}

	@Override
	public Data getColumnLabel(int column, int labelRow) {
		UIName name = columnsConfiguration == null ? null : columnsConfiguration.getLocalizedColumnName(column);
		if (name != null && !name.isNIL()) {
			return name;
		}
		return Text.valueOf(getMetaData().getColumnName(column));
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		return column < editableFormats.size() ? editableFormats.get(column) : super.getCellFormat(row, column);
	}

	@Override
	public Object getValue(int row, int column) {
		List<Row> rows = getList();
		if (row < 0 || row >= rows.size() || column < 0 || column >= rows.get(row).getColumnCount()) {
			return null;
		}
		return rows.get(row).getColumnData(column);
	}

	@Override
	public void setValue(int row, int column, Object value) {
		if (!isColumnEditable(column)) {
			return;
		}
		ScriptTable table = copyOfTable();
		if (row < 0 || row >= table.size()) {
			return;
		}
		table.get(row).set(column, value);
		store(table);
	}

	@Override
	public void insertRow(int row, Object initialValue) {
		ScriptTable table = copyOfTable();
		MutableInputDataRow newRow = new MutableInputDataRow(getMetaData());
		if (initialValue != null && getMasterColumnIndex() >= 0 && getMasterColumnIndex() < getColumnCount()) {
			newRow.set(getMasterColumnIndex(), initialValue);
		}
		table.add(Math.max(0, Math.min(row, table.size())), newRow);
		store(table);
	}

	@Override
	public void removeRows(List<Integer> rows) {
		ScriptTable table = copyOfTable();
		rows.stream().distinct().sorted((a, b) -> Integer.compare(b, a)).filter(r -> r >= 0 && r < table.size()).forEach(r -> table.remove((int) r));
		store(table);
	}

	@Override
	public boolean isRowRemovable(int row) {
		return columnsConfiguration == null || columnsConfiguration.isAddAndRemoveAvailable();
	}

	@Override
	public boolean isEmptyRowAddableAfter(int row) {
		return columnsConfiguration != null && columnsConfiguration.isAddAndRemoveAvailable();
	}

	@Override
	public void moveRow(int from, int to) {
		ScriptTable table = copyOfTable();
		if (from < 0 || from >= table.size() || to < 0 || to >= table.size()) {
			return;
		}
		table.add(to, table.remove(from));
		store(table);
	}

	@Override
	public boolean isRowMovable(int row, MoveDirection direction) {
		if (columnsConfiguration != null && !columnsConfiguration.isMoveAvailable()) {
			return false;
		}
		return direction == MoveDirection.UP ? row > 0 : row < getRowCount() - 1;
	}

	/** A new table with copies of the current rows, to change and then {@link #store}. */
	private ScriptTable copyOfTable() {
		DataRowMetaData metaData = getMetaData();
		ScriptTable table = new ScriptTable(metaData);
		for (Row row : getList()) {
			MutableInputDataRow copy = new MutableInputDataRow(metaData);
			for (int i = 0; i < Math.min(row.getColumnCount(), metaData.getColumnCount()); i++) {
				copy.set(i, row.getColumnData(i));
			}
			table.add(copy);
		}
		return table;
	}

	private void store(ScriptTable table) {
		tableProvider.setTable(table);
		fireModelChanged();
	}
}
