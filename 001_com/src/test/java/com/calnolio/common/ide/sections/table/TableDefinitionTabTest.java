package com.calnolio.common.ide.sections.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.lisa.widgets.button.LNRadioButton;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "Tabelle" panel switches between "Tabellendefinition wählen" and "Individuell festlegen" (the first threw);
 * undo takes the last switch back, and the option is kept through saving and reopening.
 */
class TableDefinitionTabTest {

	@TempDir
	Path dir;

	@Test
	void optionsSwitchAndUndoKeepsTheColumns() throws Exception {
		IDETestProject ide = IDETestProject.of(IDETestStart.start(dir, "Modul1"));
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode pkg = ide.create((AbstractIDENode) IDETestStart.node(ide.panel, "Modul1"), IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			IDETableNode table = ide.create(pkg, IDENodeMetaInfo.NODE_ID_IDE_TABLE_NODE, "Kunden");
			ide.set(table, "keyColumnMetaDataForTable", new ColumnMetaData(
					new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
			ide.panel.propCurrentNode().set(table);
			option(ide, "Tabellendefinition w\u00e4hlen").doClick();
			assertEquals(0, table.getColumnMetaData().getColumnCount());
			option(ide, "Individuell festlegen").doClick();
			ide.ctx.getActionHandler().undoLastAction(ide.ctx);
		});
		ide.closeAndSave();

		IDETestProject reopened = IDETestProject.of(IDETestStart.reopen(dir));
		SwingUtilities.invokeAndWait(() -> assertEquals(true,
				((IDETableNode) IDETestStart.node(reopened.panel, "Kunden")).isUseGlobalColumnFormat().booleanValue()));
		reopened.close();
	}

	private static LNRadioButton option(IDETestProject ide, String text) {
		return IDETestStart.all(SwingUtilities.getWindowAncestor(ide.panel), LNRadioButton.class).stream()
				.filter(b -> b.isShowing() && text.equals(b.getText())).findFirst().orElseThrow();
	}
}
