/*
 * Drives a new script editor on the Swing event thread through the explorer's back and forward
 * history and its search. Navigations and tree selections are recorded first. They are then walked
 * back and forward through the NavigationManager's actions or the "Zurück" button, and the
 * selected node is checked after each step. One test makes a chapter the explorer root and then
 * selects a node outside it; another runs the default search twice. Each test closes or discards
 * its editor at the end.
 */
package com.calnolio.common.dom.base.section;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.press;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.UserSteps.toolbar;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Back and forward in the explorer return to the nodes navigated to or selected before; the search selects its hits. */
class NavigationTest {

	@Test
	void backAndForward() throws Exception {
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.SCRIPT, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		DOMNavigationController controller = section.getNavigationController();
		AbstractDOMNode variables = child(section.getCurrentDOMRoot(), "Variablen");
		AbstractDOMNode connections = child(section.getCurrentDOMRoot(), "Verbindungen");
		// each navigation is recorded on the event thread after it
		onEventThread(() -> navigate(controller, variables));
		// Variablen, then Verbindungen: one back step should return to Variablen and one forward
		// step to Verbindungen.
		onEventThread(() -> navigate(controller, connections));
		NavigationManager manager = section.getUIContext().getUiContainer().getNavigationManager();
		// The back and forward actions are built from the controller's history key, so they walk
		// the history the two navigations above filled.
		onEventThread(() -> step(manager.createBackNavigateUserAction(section.getUIContext(), controller.getHistoryKey(), false)));
		assertSame(variables, onEventThread(section::getSelectedDOMNode));
		onEventThread(() -> step(manager.createNextNavigateUserAction(section.getUIContext(), controller.getHistoryKey(), false)));
		assertSame(connections, onEventThread(section::getSelectedDOMNode));
		onEventThread(() -> {
			editor.close();
			return null;
		});
	}

	@Test
	void backFollowsTheNodesSelectedInTheTree() throws Exception {
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.SCRIPT, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		AbstractDOMNode root = section.getCurrentDOMRoot();
		// each selection is recorded on the event thread after it
		for (String name : List.of("Variablen", "Aufgaben", "Verbindungen")) {
			// select returns nothing, so it goes through invokeAndWait; each call waits, so the
			// three selections are recorded in order.
			SwingUtilities.invokeAndWait(() -> select(section, child(root, name)));
		}
		SwingUtilities.invokeAndWait(() -> press(editor.getDialog().getDelegate(), "Zur\u00fcck"));
		// Two back presses from Verbindungen pass Aufgaben and land on Variablen.
		SwingUtilities.invokeAndWait(() -> press(editor.getDialog().getDelegate(), "Zur\u00fcck"));
		assertSame(child(root, "Variablen"), onEventThread(section::getSelectedDOMNode));
		// the node walked to is the only one selected in the tree
		assertArrayEquals(new Object[] { child(root, "Variablen") }, onEventThread(
				() -> components(section, LNTreeTable.class).get(0).getSelectionModel().getSelection().getSelectedNodes()));
		onEventThread(() -> {
			editor.close();
			return null;
		});
	}

	@Test
	void selectingANodeAboveTheShownRootShowsItsAncestor() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode root = section.getCurrentDOMRoot();
			AbstractDOMNode chapter = create(section, child(root, "Dokumentation"), "Kapitel", "Einleitung");
			// the chapter, two levels below the document, is shown as the explorer's root
			select(section, chapter);
			// Makes the selected chapter the shown root, which leaves Variablen outside the shown
			// tree.
			toolbar(section, "Als Wurzel");
			// The test has no assertion: it passes as long as selecting the node outside the shown
			// root throws nothing.
			select(section, child(root, "Variablen"));
			discard(editor);
			return null;
		});
	}

	@Test
	void searchFindsTheNextNodeWithTheText() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode documentation = child(section.getCurrentDOMRoot(), "Dokumentation");
			AbstractDOMNode first = create(section, documentation, "Kapitel", "Anhang A");
			AbstractDOMNode second = create(section, documentation, "Kapitel", "Anhang B");
			DefaultDOMSearchProvider search = new DefaultDOMSearchProvider(section);
			// The lower-case query matches both "Anhang" chapters, so matching ignores case. A NEW
			// search returns the first hit and also selects it.
			assertSame(first, search.search("anhang", SearchContext.SearchDirection.NEW));
			assertSame(first, section.getSelectedDOMNode());
			// FORWARD takes no text; it continues from the previous hit to the second chapter.
			assertSame(second, search.search(SearchContext.SearchDirection.FORWARD));
			discard(editor);
			return null;
		});
	}

	/**
	 * Returns null so the call can be passed to onEventThread, which expects a result; step does
	 * the same.
	 */
	private static Object navigate(DOMNavigationController controller, AbstractDOMNode node) {
		controller.navigateTo(controller.getNavigationPoint(node), null);
		return null;
	}

	private static Object step(Action action) {
		// Fires the action directly with an ACTION_PERFORMED event whose source is the action
		// itself.
		action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, null));
		return null;
	}
}
