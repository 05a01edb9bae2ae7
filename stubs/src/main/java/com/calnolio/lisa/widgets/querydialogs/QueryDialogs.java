package com.calnolio.lisa.widgets.querydialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.ui_x.XWindow;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.querydialogs.QueryDialogs}: small modal dialogs that ask for a value. */
public class QueryDialogs {

	private QueryDialogs() {
	}

	/**
	 * Asks for a line of text until the validator accepts it (answers NIL) or the user cancels; a rejected text is shown
	 * with the validator's message and asked again.
	 *
	 * @return the accepted text, empty after cancel
	 */
	public static Optional<String> queryString(XWindow parent, UIContext uiContext, Data<?> title, Data<?> caption, Data<?> initialValue,
			Function<String, ? extends Data<?>> validator) {
		Component owner = LNSwingUtilities.getComponent(parent);
		if (owner == null) {
			owner = LNSwingUtilities.getDialogOwner(uiContext);
		}
		String text = SwingData.text(initialValue);
		while (true) {
			JTextField field = new JTextField(text, 30);
			JPanel content = new JPanel(new BorderLayout(0, 4));
			if (!SwingData.text(caption).isEmpty()) {
				content.add(LNLabel.createCaption(caption), BorderLayout.NORTH);
			}
			content.add(field, BorderLayout.CENTER);
			Object[] options = { "OK", "Abbrechen" };
			int answer = JOptionPane.showOptionDialog(owner, content, SwingData.text(title), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
			if (answer != 0) {
				return Optional.empty();
			}
			text = field.getText();
			Data<?> error = validator == null ? null : validator.apply(text);
			if (error == null || error.isNIL()) {
				return Optional.of(text);
			}
			LNOptionPane.showErrorMessage(owner, title, error);
		}
	}
}
