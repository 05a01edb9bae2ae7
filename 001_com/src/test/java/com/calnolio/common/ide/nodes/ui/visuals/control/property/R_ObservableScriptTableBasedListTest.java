/*
 * Builds a table node whose key column is the text column NAME, puts four rows into its table
 * through the dashboard data provider, and wraps the table in R_ObservableScriptTableBasedList. A
 * listener replays each reported change on a copy taken before activation. The table is then cut,
 * re-sorted and handed back to the provider, and the copy must equal a fresh iteration of the
 * list. All IDE work runs inside one invokeAndWait on the event thread.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.property;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A combo box offers the rows of a table through {@link R_ObservableScriptTableBasedList}; when the rows are
 * sorted and one is removed, the changes told to its listeners, applied one after the other to a copy of the list,
 * give the new order.
 */
class R_ObservableScriptTableBasedListTest {

	/**
	 * JUnit gives each test a fresh temporary directory, and the IDE project is started in it.
	 */
	@TempDir
	Path dir;

	@Test
	void sortingAndRemovingRowsTellsTheNewOrder() throws Exception {
		IDETestProject ide = IDETestProject.of(IDETestStart.start(dir, "Modul1"));
		// Filled inside the event-thread lambda and read after invokeAndWait returns; declared
		// outside because the lambda can only capture effectively final references.
		List<Data> copy = new ArrayList<>();
		List<Data> expected = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			IDETableNode table = ide.create((AbstractIDENode) IDETestStart.node(ide.panel, "Modul1"), IDENodeMetaInfo.NODE_ID_IDE_TABLE_NODE, "Kunden");
			ide.set(table, "keyColumnMetaDataForTable", new ColumnMetaData(
					new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
			IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
			DashboardDataKey key = table.createDashboardDataKey();
			ScriptTable rows = (ScriptTable) data.getTable(key);
			for (String name : List.of("Anna", "Bert", "Carl", "Dora")) {
				MutableInputDataRow row = new MutableInputDataRow(rows.getMetaData());
				row.set(0, Text.valueOf(name));
				rows.add(row);
			}
			R_ObservableScriptTableBasedList<Data> list = new R_ObservableScriptTableBasedList<>(data, key);
			// The snapshot is taken before activate, so it matches the state the reported changes
			// start from.
			list.iterator().forEachRemaining(copy::add);
			list.addChangeListener((l, change, indexInOld, indexInNew, oldItem, newItem) -> {
				switch (change) {
					case ADDED -> copy.add(indexInNew, newItem);
					case REMOVED -> copy.remove(indexInOld);
					case REPLACED -> copy.set(indexInNew, newItem);
					// The item is removed first and then inserted, so indexInNew counts positions
					// in the list without the moved item.
					case MOVED -> copy.add(indexInNew, copy.remove(indexInOld));
				}
			});
			list.activate();

			// Starting from Anna, Bert, Carl, Dora, removing index 1 drops Bert; the reversed name
			// sort then gives Dora, Carl, Anna.
			rows.remove(1);
			rows.sort(Comparator.comparing((MutableInputDataRow row) -> row.getColumnData(0).toString()).reversed());
			// The removal and the sort reach the provider together in this single call.
			data.setTable(key, rows);
			list.iterator().forEachRemaining(expected::add);
		});
		assertEquals(List.of(Text.valueOf("Dora"), Text.valueOf("Carl"), Text.valueOf("Anna")), expected);
		// Passes only if the replayed changes, applied in the order told, add up to the same order
		// as the list itself.
		assertEquals(expected, copy);
		IDETestStart.close(ide.panel);
	}
}
