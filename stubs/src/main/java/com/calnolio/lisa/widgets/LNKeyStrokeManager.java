package com.calnolio.lisa.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.LNKeyStrokeManager}: binds key strokes to actions of
 * a component (active while the focus is in the component or below it).
 */
public class LNKeyStrokeManager {

	private LNKeyStrokeManager() {
	}

	/** Binds the key stroke to the listener under an action name of its own. */
	public static void addKeyAccelerator(JComponent component, LNKeyStroke keyStroke, ActionListener listener) {
		addKeyAccelerator(component, keyStroke, "LNKeyStroke:" + keyStroke, listener);
	}

	/** Binds the key stroke to the listener under the command name. */
	public static void addKeyAccelerator(JComponent component, LNKeyStroke keyStroke, String command, ActionListener listener) {
		Action action = listener instanceof Action ? (Action) listener : new AbstractAction(command) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), command, e.getWhen(), e.getModifiers()));
			}
		};
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke.getKeyStroke(), command);
		component.getActionMap().put(command, action);
	}

	/** Removes the binding of the key stroke to the command. */
	public static void removeKeyAccelerator(JComponent component, LNKeyStroke keyStroke, String command) {
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(keyStroke.getKeyStroke());
		component.getActionMap().remove(command);
	}
}
