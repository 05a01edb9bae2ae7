package com.calnolio.lisa.util.text;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/** Stands in for the framework type {@code com.calnolio.lisa.util.text.TextManipulationAction}: applies an edit to a text component. */
public class TextManipulationAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final TextManipulators.TextManipulator manipulator;
	private final JTextComponent text;

	public TextManipulationAction(TextManipulators.TextManipulator manipulator, JTextComponent text) {
		this.manipulator = manipulator;
		this.text = text;
	}

	/** Applies the edit if the text can be edited. */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!text.isEditable() || !text.isEnabled()) {
			return;
		}
		try {
			manipulator.manipulate(text);
		} catch (BadLocationException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
