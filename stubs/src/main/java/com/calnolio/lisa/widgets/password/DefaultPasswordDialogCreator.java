package com.calnolio.lisa.widgets.password;

import com.calnolio.lisa.security.SecurePassword;
import com.calnolio.lisa.security.SecurityPassword;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.password.DefaultPasswordDialogCreator}: the
 * dialog that sets a password (typed twice) or changes one (the old one first). A wrong old password or
 * two different new ones keep the dialog open; an empty new password removes the password.
 */
public final class DefaultPasswordDialogCreator {

	private DefaultPasswordDialogCreator() {
	}

	/**
	 * Asks for a new password.
	 *
	 * @return the password, or null if the dialog was canceled or left empty
	 */
	public static SecurePassword showDialog(UIContext uiContext) {
		GenericResult<SecurePassword> result = showDialogWithOldPassword(uiContext, null, DialogMode.SET_PASSWORD_MODE);
		return result.wasDialogCanceled() ? null : result.getResult();
	}

	/**
	 * Asks for a new password; in change mode the old password must be typed first.
	 *
	 * @param oldPassword the current password (needed in change mode)
	 * @return the new password (null for none), or canceled
	 */
	public static GenericResult<SecurePassword> showDialogWithOldPassword(UIContext uiContext, SecurityPassword oldPassword, DialogMode mode) {
		boolean change = mode == DialogMode.CHANGE_PASSWORD_MODE && oldPassword != null;
		JPasswordField oldField = new JPasswordField(20);
		JPasswordField newField = new JPasswordField(20);
		JPasswordField repeatField = new JPasswordField(20);
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		if (change) {
			addRow(panel, row++, "Altes Kennwort:", oldField);
		}
		addRow(panel, row++, "Neues Kennwort:", newField);
		addRow(panel, row, "Kennwort wiederholen:", repeatField);
		SecurePassword[] created = new SecurePassword[1];
		XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext).owner(uiContext).title(mode.getTitle()).content(panel).onCommit(proceed -> {
			char[] typedOld = oldField.getPassword();
			char[] typedNew = newField.getPassword();
			char[] typedRepeat = repeatField.getPassword();
			try {
				if (change && !oldPassword.matches(typedOld)) {
					LNOptionPane.showErrorMessage(panel, mode.getTitle(), UIText.DE("Das alte Kennwort ist nicht korrekt!"));
					return;
				}
				if (!Arrays.equals(typedNew, typedRepeat)) {
					LNOptionPane.showErrorMessage(panel, mode.getTitle(), UIText.DE("Die Kennw\u00f6rter stimmen nicht \u00fcberein!"));
					return;
				}
				created[0] = typedNew.length == 0 ? null : SecurePassword.create(typedNew.clone());
				proceed.run();
			} finally {
				Arrays.fill(typedOld, '\0');
				Arrays.fill(typedNew, '\0');
				Arrays.fill(typedRepeat, '\0');
			}
		}).create();
		dialog.show();
		return new GenericResult<>(dialog.isCanceled(), dialog.isCanceled() ? null : created[0]);
	}

	private static void addRow(JPanel panel, int row, String label, JPasswordField field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 6);
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(field, c);
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.password.DefaultPasswordDialogCreator.DialogMode}.
	 */
	public enum DialogMode {
		SET_PASSWORD_MODE(UIText.DE("Kennwort festlegen")), CHANGE_PASSWORD_MODE(UIText.DE("Kennwort \u00e4ndern"));

		private final Data title;

		DialogMode(Data title) {
			this.title = title;
		}

		public Data getTitle() {
			return title;
		}
	}
}
