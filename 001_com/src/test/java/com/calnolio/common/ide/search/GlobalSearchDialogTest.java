/*
 * Two tests drive the global search dialog in a started IDE that has one module "Buchhaltung" with
 * the packages "Kontenplan" and "Buchungsregeln". The first test opens the dialog through the
 * extended search action, types into its search field, unchecks a kind and clicks a result. The
 * second opens the dialog directly with a search result. Both take the last showing JDialog as the
 * dialog, and both use await to wait on the event thread for parts that the background search
 * fills in.
 */
package com.calnolio.common.ide.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.useractions.ExtendedSearch;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.search.database.NodeSearchType;
import com.calnolio.common.ide.search.dialog.GlobalSearchDialogCreator;
import com.calnolio.common.ide.search.result.AbstractNodeSearchResult;
import com.calnolio.common.ide.search.result.DefaultNodeSearchResult;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.selectionsearch.ResultPanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Navigieren › Suche: the global search finds nodes by part of their name; unchecking a kind in the type list
 * ("Erweiterter Suchbereich") leaves the nodes of the other kinds, and clicking a result makes it the current node.
 * Opened on a result, the dialog searches for that result's name.
 */
class GlobalSearchDialogTest {

	@TempDir
	Path dir;

	/**
	 * Set inside event-thread lambdas and read by await and by later lambdas; it is a field
	 * because a lambda cannot assign a local.
	 */
	private JDialog dialog;

	@Test
	void findsANodeOfTheChosenKindByPartOfItsName() throws Exception {
		// Points user.home at the temporary directory, so paths built from that property resolve
		// there during the test.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		// A one-element array lets the lambda hand the created node to the assertion outside it.
		AbstractIDENode[] rules = new AbstractIDENode[1];
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode accounting = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Buchhaltung");
			ide.panel.propCurrentNode().set(ide.create(accounting, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "Kontenplan"));
			rules[0] = ide.create(accounting, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "Buchungsregeln");
			// Fires the action registered under the extended search key, as its shortcut would.
			ide.ctx.getAcceleratorManager().getActionListener(ExtendedSearch.ACTION_KEY)
					.actionPerformed(new ActionEvent(ide.panel, ActionEvent.ACTION_PERFORMED, ExtendedSearch.ACTION_KEY));
			// Keeps the last showing JDialog in window order; any other window leaves dialog
			// unchanged.
			for (Window window : Window.getWindows()) {
				dialog = window instanceof JDialog && window.isShowing() ? (JDialog) window : dialog;
			}
			StringField search = IDETestStart.find(dialog, StringField.class);
			search.setText("buch");
			// setText raises no key event, so a key release for the final 'h' is sent to make the
			// field react as it would to typing.
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_H, 'h'));
		});
		// "buch" matches "Buchhaltung" and "Buchungsregeln" but not "Kontenplan"; the first check
		// box is expected to be the module kind, as the assertion below checks.
		JCheckBox module = await(() -> IDETestStart.find(dialog, JCheckBox.class));
		SwingUtilities.invokeAndWait(module::doClick);
		assertEquals("Modul", module.getText());
		SwingUtilities.invokeAndWait(() -> {
			ResultPanel<?> result = IDETestStart.find(dialog, ResultPanel.class);
			// A single press at (1, 1) on the result panel; with modules unchecked, the hit that
			// remains is "Buchungsregeln".
			result.dispatchEvent(new MouseEvent(result, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			dialog.dispose();
		});
		// The current node has moved from "Kontenplan" to the clicked result.
		assertSame(rules[0], ide.panel.propCurrentNode().get());
		ide.close();
	}

	/** Opened on a result, the dialog searches for the name of its node at once. */
	@Test
	void openedOnAResultSearchesForItsName() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		AbstractIDENode[] rules = new AbstractIDENode[1];
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode accounting = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Buchhaltung");
			ide.panel.propCurrentNode().set(ide.create(accounting, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "Kontenplan"));
			rules[0] = ide.create(accounting, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "Buchungsregeln");
			// An extended node search over every node class type, matching on the node field.
			IDESearchHandler<AbstractNodeSearchResult> searchHandler = new IDESearchHandler.Builder<AbstractNodeSearchResult>(ide.ctx)
					.nodeSearchType(NodeSearchType.EXTENDED).searchFields(SearchField.NODE)
					.nodeClassTypes(Arrays.asList(NodeClassType.values())).build();
			GlobalSearchDialogCreator.showGlobalSearchDialog(ide.ctx, searchHandler, new DefaultNodeSearchResult(rules[0], NodeClassType.PACKAGE));
			for (Window window : Window.getWindows()) {
				dialog = window instanceof JDialog && window.isShowing() ? (JDialog) window : dialog;
			}
		});
		ResultPanel<?> result = await(() -> IDETestStart.find(dialog, ResultPanel.class));
		SwingUtilities.invokeAndWait(() -> {
			// The search field is filled in with the node's name, and the result shown is that
			// same node.
			assertEquals("Buchungsregeln", IDETestStart.find(dialog, StringField.class).getText());
			assertSame(rules[0], ((AbstractNodeSearchResult) result.getResult()).getNode());
			dialog.dispose();
		});
		ide.close();
	}

	/** @return what {@code found} gives on the event thread once it is there (the search runs in the background) */
	private static <T> T await(Callable<T> found) throws Exception {
		// Up to 100 tries 100 ms apart, about ten seconds in all.
		for (int i = 0; i < 100; i++) {
			// A FutureTask runs only once, so each try needs a new one.
			FutureTask<T> task = new FutureTask<>(found);
			SwingUtilities.invokeAndWait(task);
			// invokeAndWait has already run the task, so get returns at once; an exception thrown
			// by found surfaces here as an ExecutionException.
			if (task.get() != null) {
				return task.get();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nichts gefunden");
	}
}
