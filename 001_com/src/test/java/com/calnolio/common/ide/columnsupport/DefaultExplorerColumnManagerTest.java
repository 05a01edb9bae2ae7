/*
 * Drives a live IDE through a close and a reopen to check the explorer's extra column. On the
 * event thread the column choice and a marker are set, the explorer's tree table model is sampled
 * into a shared list, and the window is closed. A second start on the same temporary folder then
 * reads the same model again. The list carries values out of both event-thread blocks, so the
 * assertions run on the test thread afterwards.
 */
package com.calnolio.common.ide.columnsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.useractions.SetMarkerAction;
import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager.ColumnKeys;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: the user chooses the explorer column "Schnellzugriff" as the only extra column (what the section
 * "Strukturansicht" saves); the explorer shows it with the marker of the marked module, and after closing and
 * reopening the IDE the explorer still shows that column and marker.
 */
class DefaultExplorerColumnManagerTest {

	/**
	 * Holds the IDE's files for both starts; the reopen reads what the first run left here.
	 */
	@TempDir
	Path dir;

	@Test
	void chosenColumnShowsInExplorerAndIsKept() throws Exception {
		IDEPanel panel = IDETestStart.start(dir, "Modul1", "Modul2");
		// Filled inside the invokeAndWait blocks and read outside them. Indexes 0 to 2 come from
		// the first start, and 3 and 4 come from the reopened IDE.
		List<Object> seen = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			((DefaultExplorerColumnManager) panel.getIDEContext().getExplorerColumnManager())
					.setVisibleColumnKeys(new ArrayList<>(List.of(ColumnKeys.NAVIGATION_MARKER)));
			// Selects Modul1 before the marker action fires; the assertions expect Modul1 to carry
			// the marker and Modul2 not to.
			panel.propCurrentNode().set(IDETestStart.node(panel, "Modul1"));
			// Calls the listener registered under the key for marker 3 directly with a synthetic
			// event, without any key press.
			panel.getIDEContext().getAcceleratorManager().getActionListener(SetMarkerAction.createActionKey(3))
					.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "SET_MARKER_3"));
			LNTreeTableModel model = explorerModel(panel);
			// Expected to be 2: the first column plus the one chosen column, which is read at
			// index 1 below.
			seen.add(model.getColumnCount());
			seen.add(model.getDataItem(IDETestStart.node(panel, "Modul1"), 1));
			seen.add(model.getDataItem(IDETestStart.node(panel, "Modul2"), 1));
			Window window = SwingUtilities.getWindowAncestor(panel);
			// Sends a window-closing event instead of disposing the window, so the IDE's own close
			// handling runs before the reopen below.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals(2, seen.get(0));
		assertNotNull(seen.get(1), "Markierung von Modul1");
		assertNull(seen.get(2), "keine Markierung bei Modul2");

		// Starts a new IDE on the same folder; only what the first run kept there can make the
		// column and marker show again.
		IDEPanel reopened = IDETestStart.reopen(dir);
		SwingUtilities.invokeAndWait(() -> {
			LNTreeTableModel model = explorerModel(reopened);
			seen.add(model.getColumnCount());
			seen.add(model.getDataItem(IDETestStart.node(reopened, "Modul1"), 1));
		});
		assertEquals(2, seen.get(3));
		assertNotNull(seen.get(4), "Markierung von Modul1 nach dem Neustart");
		IDETestStart.close(reopened);
	}

	/**
	 * Looks up the LNTreeTable inside the explorer perspective's component and returns its model;
	 * both starts use it, so they read the same kind of widget.
	 */
	private static LNTreeTableModel explorerModel(IDEPanel panel) {
		return IDETestStart.find(panel.getExplorerPerspective().getComponent(), LNTreeTable.class).getModel();
	}
}
