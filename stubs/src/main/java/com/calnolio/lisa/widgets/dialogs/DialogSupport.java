package com.calnolio.lisa.widgets.dialogs;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.ui_x.XWindow;

/** Helper of the dialog stand-ins (no framework type): shows content in a modal, resizable OK/Abbrechen dialog. */
final class DialogSupport {

	private DialogSupport() {
	}

	/** The owner for a dialog: the given window, else the context's window. */
	static Component owner(XWindow window, UIContext uiContext) {
		Component owner = LNSwingUtilities.getComponent(window);
		return owner != null ? owner : LNSwingUtilities.getDialogOwner(uiContext);
	}

	/**
	 * Shows the content modally with "OK" and "Abbrechen".
	 *
	 * @param size the content's preferred size, or {@code null} for its own
	 * @param focus the component to get the focus first, or {@code null}
	 * @return {@code true} for OK, {@code false} for cancel or closing
	 */
	static boolean showOKCancel(Component owner, String title, JComponent content, Dimension size, Component focus) {
		if (size != null) {
			content.setPreferredSize(size);
		}
		Object[] options = { "OK", "Abbrechen" };
		JOptionPane pane = new JOptionPane(content, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		JDialog dialog = pane.createDialog(owner, title);
		dialog.setResizable(true);
		if (focus != null) {
			dialog.addWindowFocusListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowGainedFocus(java.awt.event.WindowEvent e) {
					focus.requestFocusInWindow();
					dialog.removeWindowFocusListener(this);
				}
			});
		}
		dialog.setVisible(true);
		dialog.dispose();
		return options[0].equals(pane.getValue());
	}
}
