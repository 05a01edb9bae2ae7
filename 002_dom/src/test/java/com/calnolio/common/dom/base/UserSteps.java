package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.base.section.DOMUserActions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;

/**
 * What a test does as a user would: runs steps on the event thread, picks a node's menu entry, and answers the
 * modal dialog the next step opens (the answer waits on another thread for the dialog and acts on the event thread).
 */
public final class UserSteps {

	/** The dialogs answered so far (a dialog still closing is not answered twice). */
	private static final Set<Window> ANSWERED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	private UserSteps() {
	}

	/**
	 * The calling thread blocks in get() until the job has run. This must never be called from
	 * inside a job, since the nested task would wait behind the job that waits for it.
	 */
	public static <T> T onEventThread(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeLater(task);
		return task.get();
	}

	/** The entry of the node's context menu (searched through its sub menus) with the name. */
	public static UserAction menuEntry(DOMExplorerDetailSection section, AbstractDOMNode node, String name) {
		UserActionList list = node.getEditController().getUserActionList(section);
		for (UserAction action : list.getAllUserActions()) {
			// String.valueOf lets an entry without a name read as "null" rather than throw. The
			// first entry with the name wins.
			if (name.equals(String.valueOf(action.getValue(Action.NAME)))) {
				return action;
			}
		}
		throw new AssertionError("no entry '" + name + "' in the menu of " + node + ": " + list.getAllUserActions());
	}

	/** Creates a node under the parent through its "new" menu entry, naming it in the creation dialog. */
	public static AbstractDOMNode create(DOMExplorerDetailSection section, AbstractDOMNode parent, String entry, String name) {
		// The children are copied before the entry runs, so the difference afterwards holds only
		// what the entry added.
		List<AbstractDOMNode> before = new ArrayList<>(parent.getChildren());
		// The answer is registered before the entry is chosen, because the creation dialog is
		// modal and blocks this step until it is answered.
		answerDialog("Element anlegen", "OK", name);
		choose(section, parent, entry);
		List<AbstractDOMNode> added = new ArrayList<>(parent.getChildren());
		added.removeAll(before);
		// No new child means the dialog was not answered or the entry did nothing. Any count other
		// than one fails.
		if (added.size() != 1) {
			throw new AssertionError("'" + entry + "' added " + added + " to " + parent);
		}
		return added.get(0);
	}

	/** The child of the node shown with the name. */
	public static AbstractDOMNode child(AbstractDOMNode node, String name) {
		for (AbstractDOMNode each : node.getChildren()) {
			// The match is by toString, the name shown in the selected language, and the first
			// match wins.
			if (name.equals(each.toString())) {
				return each;
			}
		}
		throw new AssertionError("no child '" + name + "' in " + node + ": " + node.getChildren());
	}

	/** Saves the document of the editor (no password) to the file, closes it and opens the file in a new editor. */
	public static DOMMain saveAndReopen(DOMMain editor, DOMMain.Kind kind, File file) throws IOException {
		DOMExplorerDetailSection section = editor.getSection();
		section.getCurrentDOMRoot().setViewPassword(section.getUIContext(), null);
		if (!DOMUserActions.saveToFile(section, file, null)) {
			throw new AssertionError("not saved");
		}
		// The old editor is closed before the file is opened in a new one.
		editor.close();
		return DOMMain.open(kind, file, false);
	}

	/**
	 * Opens a new document of the kind, creates a node through the "new" menu of the root folder, saves the document
	 * to the file and opens it again.
	 *
	 * @return the created node as read from the file (its editor open)
	 */
	public static AbstractDOMNode createSaveReopen(DOMMain.Kind kind, File file, String folder, String entry, String name)
			throws Exception {
		return onEventThread(() -> {
			DOMMain editor = DOMMain.open(kind, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), folder), entry, name);
			// The node is looked up in the reopened tree, so it is the one read from the file. The
			// reopened editor stays open for the caller to close.
			return child(child(saveAndReopen(editor, kind, file).getSection().getCurrentDOMRoot(), folder), name);
		});
	}

	/** Closes the editor, answering the question whether to save the changes with no. */
	public static void discard(DOMMain editor) {
		// The answer is registered before closing, since closing asks its question modally. If no
		// question appears, the waiting thread gives up after about 10 s.
		answerDialog("Beenden (DE:Schlie\u00dfen)", "Nein");
		editor.close();
	}

	/** Selects the node in the explorer. */
	public static void select(DOMExplorerDetailSection section, AbstractDOMNode node) {
		// Both a failed navigation and a different selected node fail the step.
		if (!section.navigateTo(new DOMNavigationPoint(node.getElementID(), section.getUIContext()))
				|| section.getSelectedDOMNode() != node) {
			throw new AssertionError(node + " not selected");
		}
	}

	/** Chooses the entry of the node's context menu. */
	public static void choose(DOMExplorerDetailSection section, AbstractDOMNode node, String name) {
		select(section, node);
		// The action runs directly with the section as the event source; no menu is shown.
		menuEntry(section, node, name).actionPerformed(new ActionEvent(section, ActionEvent.ACTION_PERFORMED, name));
	}

	/** Answers the next modal dialog with the title: types the texts into its text fields in turn, then presses the button. */
	public static void answerDialog(String title, String button, String... texts) {
		answerDialog(title, dialog -> {
			// Text components are filled depth-first in component order. Fields beyond the texts
			// keep their value, and more texts than fields throws on the event thread, not in the
			// test.
			List<JTextComponent> fields = components(dialog, JTextComponent.class);
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
				// This fires the field's action listeners as pressing Enter would.
				if (fields.get(i) instanceof JTextField) {
					((JTextField) fields.get(i)).postActionEvent();
				}
			}
			press(dialog, button);
		});
	}

	public static void answerDialog(String title, Consumer<Container> answer) {
		Thread thread = new Thread(() -> {
			// 200 tries 50 ms apart give the dialog about 10 s to appear. After that the thread
			// ends unanswered, and the step that opened the dialog stays blocked.
			for (int i = 0; i < 200; i++) {
				for (Window window : Window.getWindows()) {
					// ANSWERED.add is the last check, so a window is claimed only when it matches.
					// It returns false for a dialog already answered that is still showing while
					// it closes. Weak keys let disposed windows drop out.
					if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())
							&& ANSWERED.add(window)) {
						// Swing is touched only on the event thread. A modal dialog keeps
						// dispatching events, so this runs while the step that opened it still
						// waits.
						SwingUtilities.invokeLater(() -> answer.accept((Container) window));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "answer " + title);
		// As a daemon, a thread still waiting does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** Clicks the toolbar button of the section with the tooltip (the toolbar's icons are blank). */
	public static void toolbar(DOMExplorerDetailSection section, String tooltip) {
		toolbarButton(section, tooltip).doClick();
	}

	public static AbstractButton toolbarButton(DOMExplorerDetailSection section, String tooltip) {
		// Takes the first button anywhere in the section with exactly this tooltip.
		return components(section, AbstractButton.class).stream().filter(each -> tooltip.equals(each.getToolTipText())).findFirst()
				.orElseThrow(() -> new AssertionError("no toolbar button '" + tooltip + "'"));
	}

	/** Answers the next file dialog with the title: chooses the file, or cancels where there is none. */
	public static void chooseFile(String title, File file) {
		answerDialog(title, dialog -> {
			// The first file chooser found in the dialog is used. A dialog without one throws on
			// the event thread.
			JFileChooser chooser = components(dialog, JFileChooser.class).get(0);
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	public static void press(Container dialog, String button) {
		// Takes the first button, depth-first, whose text equals the name exactly.
		for (AbstractButton each : components(dialog, AbstractButton.class)) {
			if (button.equals(each.getText())) {
				each.doClick();
				return;
			}
		}
		throw new AssertionError("no button '" + button + "'");
	}

	public static <T> List<T> components(Container container, Class<T> type) {
		List<T> found = new java.util.ArrayList<>();
		// Depth-first, each parent before its children. A matching container is both added and
		// searched.
		for (Component each : container.getComponents()) {
			if (type.isInstance(each)) {
				found.add(type.cast(each));
			}
			if (each instanceof Container) {
				found.addAll(components((Container) each, type));
			}
		}
		return found;
	}
}
