/*
 * doCreateComponent validates the element, then shows a PivotModel in a JTable whose columns can't
 * be reordered, inside a scroll pane. One shared listener is registered on the element IDs of the
 * row, column and values tables. Each change schedules a full reload on the Swing event thread,
 * and kill removes the listeners through stored removal closures. PivotModel keeps parallel key
 * and label lists for both dimensions plus a nested map of cell values, and load rebuilds all of
 * them from scratch.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.PivotTableElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Builds the grid of a pivot table: one row per row of the row dimension table and one column per
 * row of the column dimension table, both labelled with the dimension's shown column and matched
 * by its primary key. A cell shows the value column of the values table's row whose row and column
 * key columns hold the two keys. The grid follows changes of the three tables while the dashboard
 * runs.
 */
public class PivotTableBuilder extends AbstractDashboardBuilder<PivotTableElement> {

	/**
	 * Each entry undoes one addDataProviderListener call; kill runs and then clears them, so a
	 * second kill removes nothing.
	 */
	private final List<Runnable> listenerRemovals = new ArrayList<>();

	public PivotTableBuilder(PivotTableElement element) {
		super(element);
	}

	@Override
	protected JComponent doCreateComponent(DashboardUIContext context) {
		List<Data> errors = new ArrayList<>();
		getNode().validateNode(errors);
		// Any validation error replaces the whole grid with a caption. No listeners are registered
		// then, so listenerRemovals stays empty.
		if (!errors.isEmpty()) {
			return LNLabel.createCaption(UIText.DE("Die Konfiguration ist ungültig!"));
		}
		DOMVariableDataProvider dataProvider = context.getDataProvider();
		PivotModel model = new PivotModel(dataProvider);
		JTable table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);

		// invokeLater moves the refresh onto the Swing event thread. Source and value are ignored
		// because the whole grid is rebuilt.
		DataProvider.DataProviderListener listener = (source, value) -> SwingUtilities.invokeLater(model::refresh);
		for (TableValueElement tableElement : new TableValueElement[] { getNode().getRowTableValueElement(), getNode().getColumnTableValueElement(),
		        getNode().getValuesTableValueElement() }) {
			// The id is captured so each removal closure unregisters the same listener object from
			// the same table it was added to.
			UUID id = tableElement.getElementID();
			dataProvider.addDataProviderListener(id, listener);
			listenerRemovals.add(() -> dataProvider.removeDataProviderListener(id, listener));
		}
		return LNScrollPane.create(table);
	}

	@Override
	public void kill() {
		super.kill();
		for (Runnable removal : listenerRemovals) {
			removal.run();
		}
		listenerRemovals.clear();
	}

	/**
	 * The pivot grid; the first column holds the row labels.
	 */
	private final class PivotModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final DOMVariableDataProvider dataProvider;
		private final List<Object> rowKeys = new ArrayList<>();
		private final List<String> rowLabels = new ArrayList<>();
		private final List<Object> columnKeys = new ArrayList<>();
		private final List<String> columnLabels = new ArrayList<>();
		/** row key -> column key -> value */
		private final Map<Object, Map<Object, Object>> values = new HashMap<>();

		private PivotModel(DOMVariableDataProvider dataProvider) {
			this.dataProvider = dataProvider;
			load();
		}

		void refresh() {
			load();
			// A structure change rather than a data change is fired, because the number and names
			// of the columns follow the column table.
			fireTableStructureChanged();
		}

		/**
		 * All five collections are cleared first so that a reload never mixes old and new entries.
		 */
		private void load() {
			rowKeys.clear();
			rowLabels.clear();
			columnKeys.clear();
			columnLabels.clear();
			values.clear();
			PivotTableElement element = getNode();
			readDimension(dataProvider.getScriptTable(element.getRowTableValueElement().getElementID()), rowKeys, rowLabels);
			readDimension(dataProvider.getScriptTable(element.getColumnTableValueElement().getElementID()), columnKeys, columnLabels);
			ScriptTable valuesTable = dataProvider.getScriptTable(element.getValuesTableValueElement().getElementID());
			// A missing values table leaves the labelled grid with empty cells; a missing
			// dimension table leaves that axis empty.
			if (valuesTable == null) {
				return;
			}
			for (int i = 0; i < valuesTable.getRowCount(); i++) {
				MutableInputDataRow row = valuesTable.getRow(i);
				Object rowKey = DataUtil.getJavaObject(row.getData(element.getRowID()));
				Object columnKey = DataUtil.getJavaObject(row.getData(element.getColumnID()));
				// Keys are matched to the dimension keys by equals and hashCode of their Java
				// objects. If two value rows share a pair, the later row wins: rows (A,X,1) then
				// (A,X,2) give cell A/X the value 2.
				values.computeIfAbsent(rowKey, key -> new HashMap<>()).put(columnKey, DataUtil.toDisplayableObject(row.getData(element.getValueID())));
			}
		}

		private void readDimension(ScriptTable table, List<Object> keys, List<String> labels) {
			if (table == null) {
				return;
			}
			int keyColumn = ScriptTableUtil.getPrimaryKeyColumn(table);
			// Without a primary key column the dimension adds nothing, so the grid has no rows or
			// only the label column.
			if (keyColumn < 0) {
				return;
			}
			int showColumn = ScriptTableUtil.getShowColumn(table);
			for (int i = 0; i < table.getRowCount(); i++) {
				MutableInputDataRow row = table.getRow(i);
				Object key = DataUtil.getJavaObject(row.getData(keyColumn));
				// Without a show column the key itself is shown; a null label becomes an empty
				// string in the code below.
				Object label = showColumn >= 0 ? DataUtil.toDisplayableObject(row.getData(showColumn)) : DataUtil.toDisplayableObject(row.getData(keyColumn));
				keys.add(key);
				labels.add(label == null ? "" : label.toString());
			}
		}

		@Override
		public int getRowCount() {
			return rowKeys.size();
		}

		@Override
		public int getColumnCount() {
			// The extra column holds the row labels. For example, three column keys give four
			// columns, and column 1 maps to columnKeys index 0.
			return columnKeys.size() + 1;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "" : columnLabels.get(column - 1);
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (column == 0) {
				return rowLabels.get(row);
			}
			Map<Object, Object> rowValues = values.get(rowKeys.get(row));
			// The cell is null when the row key has no values, or when that column key has no
			// value in the row.
			return rowValues == null ? null : rowValues.get(columnKeys.get(column - 1));
		}
	}
}
