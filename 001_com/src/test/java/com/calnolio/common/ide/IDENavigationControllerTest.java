/*
 * Opens the IDE on a project with two modules and runs one navigation sequence on the event
 * thread. It sets a marker on the first module, makes the second current, jumps to the marker,
 * then goes back twice and forward once. After each of the four navigations it records the current
 * node, and it asserts the recorded nodes once the event thread has finished.
 */
package com.calnolio.common.ide;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.common.ide.action.useractions.NavigateAction;
import com.calnolio.common.ide.action.useractions.NavigateToMarkerAction;
import com.calnolio.common.ide.action.useractions.SetMarkerAction;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 4: the user selects nodes, sets quick-access marker 3 (Shift+3), jumps to it (Ctrl+3) and walks the history
 * back and forward; each step makes the expected node the current one.
 */
class IDENavigationControllerTest {

	@TempDir
	Path dir;

	@Test
	void markerAndHistoryBringBackTheNodes() throws Exception {
		IDEPanel panel = IDETestStart.start(dir, "Modul1", "Modul2");
		IDENode first = IDETestStart.node(panel, "Modul1");
		IDENode second = IDETestStart.node(panel, "Modul2");
		// One slot for the current node after each of the four navigations.
		IDENode[] current = new IDENode[4];
		// The steps run in one runnable, so the history is built in exactly this order.
		SwingUtilities.invokeAndWait(() -> {
			panel.propCurrentNode().set(first);
			run(panel, SetMarkerAction.createActionKey(3));
			panel.propCurrentNode().set(second);
			run(panel, NavigateToMarkerAction.createActionKey(3));
			current[0] = (IDENode) panel.propCurrentNode().get();
			// History is first, second, first (the jump); back gives second, back again gives
			// first, and next returns to second.
			run(panel, NavigateAction.NAVIGATE_BACK_ACTION_KEY);
			current[1] = (IDENode) panel.propCurrentNode().get();
			run(panel, NavigateAction.NAVIGATE_BACK_ACTION_KEY);
			current[2] = (IDENode) panel.propCurrentNode().get();
			run(panel, NavigateAction.NAVIGATE_NEXT_ACTION_KEY);
			current[3] = (IDENode) panel.propCurrentNode().get();
		});
		assertSame(first, current[0]);
		assertSame(second, current[1]);
		assertSame(first, current[2]);
		assertSame(second, current[3]);
		IDETestStart.close(panel);
	}

	/**
	 * Fetches the listener registered under the key in the accelerator manager and calls it
	 * directly with an ACTION_PERFORMED event carrying the key, without sending key events.
	 */
	private static void run(IDEPanel panel, String actionKey) {
		panel.getIDEContext().getAcceleratorManager().getActionListener(actionKey)
				.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, actionKey));
	}
}
