/*
 * Covers the column source of an IDE table node, each test on a fresh project in a temporary
 * directory. The first test gives the table one own column and clicks the panel's two radio
 * options. It then undoes both clicks, saves, reopens and checks the result. The second test sets
 * properties directly on a table bound to a data model table and checks the columns derived from
 * the value source. Node creation and property changes run on the event thread through
 * invokeAndWait.
 */
package com.calnolio.common.ide.sections.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.lisa.widgets.button.LNRadioButton;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.TableValueSourceType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "Tabelle" panel switches between "Tabellendefinition wählen" and "Individuell festlegen" (the first threw);
 * undo brings the own columns back, and they are kept through saving and reopening.
 */
class TableDefinitionTabTest {

	@TempDir
	Path dir;

	@Test
	void optionsSwitchAndUndoKeepsTheColumns() throws Exception {
		IDETestProject ide = IDETestProject.of(IDETestStart.start(dir, "Modul1"));
		// The array carries the created table out of the event-thread lambda to the assertions
		// that follow.
		IDETableNode[] t = new IDETableNode[1];
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode pkg = ide.create((AbstractIDENode) IDETestStart.node(ide.panel, "Modul1"), IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			IDETableNode table = ide.create(pkg, IDENodeMetaInfo.NODE_ID_IDE_TABLE_NODE, "Kunden");
			t[0] = table;
			// The property is set by its name string; this one NAME column of text type is the own
			// column that undo must bring back.
			ide.set(table, "keyColumnMetaDataForTable", new ColumnMetaData(
					new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
			ide.panel.propCurrentNode().set(table);
		});
		IDETableNode table = t[0];
		// With no table definition selected yet, choosing that option leaves the table with zero
		// columns.
		SwingUtilities.invokeAndWait(() -> option(ide, "Tabellendefinition w\u00e4hlen").doClick());
		assertEquals(0, table.getColumnMetaData().getColumnCount(), "no table definition chosen yet");
		SwingUtilities.invokeAndWait(() -> option(ide, "Individuell festlegen").doClick());
		assertEquals(false, table.isUseGlobalColumnFormat().booleanValue());
		// undone as the menu does it, on the event thread (it runs after the current event)
		for (int i = 0; i < 2; i++) {
			// Two undos match the two option clicks, so both switches are reverted before the
			// column count is checked.
			SwingUtilities.invokeAndWait(() -> ide.ctx.getActionHandler().undoLastAction(ide.ctx));
		}
		// The check also runs on the event thread, queued behind both undo tasks.
		SwingUtilities.invokeAndWait(() -> assertEquals(1, table.getColumnMetaData().getColumnCount(), "undo brings the own column back"));
		// Saving here is what lets the reopened project show the restored column and setting.
		ide.closeAndSave();

		IDETestProject reopened = IDETestProject.of(IDETestStart.reopen(dir));
		SwingUtilities.invokeAndWait(() -> {
			// In the new session the table is found again by its name in the reopened panel.
			IDETableNode kept = (IDETableNode) IDETestStart.node(reopened.panel, "Kunden");
			assertEquals(false, kept.isUseGlobalColumnFormat().booleanValue());
			assertEquals(1, kept.getColumnMetaData().getColumnCount());
		});
		reopened.close();
	}

	@Test
	void leavingInputWithAChosenTableDefinitionKeepsTheNewColumns() throws Exception {
		IDETestProject ide = IDETestProject.of(IDETestStart.start(dir, "Modul1"));
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode module = (AbstractIDENode) IDETestStart.node(ide.panel, "Modul1");
			JDBCDataModelNode model = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_NODE, "Datenmodell");
			AbstractIDENode definition = ide.create(model, IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE, "KUNDE");
			IDETableNode table = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_TABLE_NODE, "Kunden");
			// The three properties are set in this order, with the value source last. The
			// assertions then expect the global format flag back at false and two columns.
			ide.set(table, IDETableNode.PROPERTY_USE_GLOBAL_COLUMN_FORMAT, Bool.TRUE);
			ide.set(table, IDETableNode.PROPERTY_GLOBAL_COLUM_FORMAT, (TableDefinitionNode) definition);
			ide.set(table, IDETableNode.PROPERTY_VALUE_SOURCE_TYPE, TableValueSourceType.SelectedRows);
			assertEquals(false, table.isUseGlobalColumnFormat().booleanValue());
			assertEquals(2, table.getColumnMetaData().getColumnCount(), "RowIndex and Focused of the selected rows");
		});
		ide.close();
	}

	/**
	 * The first showing radio button with exactly this text is returned; orElseThrow fails the
	 * test when the option is not visible.
	 */
	private static LNRadioButton option(IDETestProject ide, String text) {
		return IDETestStart.all(SwingUtilities.getWindowAncestor(ide.panel), LNRadioButton.class).stream()
				.filter(b -> b.isShowing() && text.equals(b.getText())).findFirst().orElseThrow();
	}
}
