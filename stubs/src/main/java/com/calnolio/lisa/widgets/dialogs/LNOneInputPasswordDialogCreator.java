package com.calnolio.lisa.widgets.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

import com.calnolio.lisa.security.SecurePassword;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.result.DialogResult;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNOneInputPasswordDialogCreator}: asks for a
 * password until the user types the right one or cancels; a wrong password is answered with the error message.
 */
public class LNOneInputPasswordDialogCreator {

	private LNOneInputPasswordDialogCreator() {
	}

	/**
	 * @param caption the caption above the field
	 * @param message an explanation shown above the caption (NIL for none)
	 * @param password the password to match
	 * @param errorMessage shown when the typed password is wrong
	 * @return a result that is cancelled unless the right password was typed
	 */
	public static DialogResult showDialog(XWindow parent, UIContext uiContext, Data<?> title, Data<?> caption, Data<?> message,
			SecurePassword password, Data<?> errorMessage) {
		Component owner = DialogSupport.owner(parent, uiContext);
		while (true) {
			JPasswordField field = new JPasswordField(25);
			JPanel content = new JPanel(new BorderLayout(0, 6));
			JPanel north = new JPanel(new BorderLayout(0, 4));
			if (!SwingData.text(message).isEmpty()) {
				MultiLineLabel text = new MultiLineLabel(message);
				text.setColumns(30);
				north.add(text, BorderLayout.NORTH);
			}
			north.add(LNLabel.createCaption(caption), BorderLayout.SOUTH);
			content.add(north, BorderLayout.NORTH);
			content.add(field, BorderLayout.CENTER);
			if (!DialogSupport.showOKCancel(owner, SwingData.text(title), content, null, field)) {
				return new DialogResult(true);
			}
			char[] typed = field.getPassword();
			try {
				if (password.matches(typed)) {
					return new DialogResult(false);
				}
			} finally {
				Arrays.fill(typed, '\0');
			}
			LNOptionPane.showErrorMessage(owner, title, errorMessage);
		}
	}
}
