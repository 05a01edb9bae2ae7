package ln.ui_node.window.master;

import javax.swing.JDialog;

/** Stands in for the framework type {@code ln.ui_node.window.master.UIDialog}: a dialog window of the UI. */
public class UIDialog {
	private final JDialog dialog;

	public UIDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	public JDialog getDialog() {
		return dialog;
	}

	/** Closes the dialog. */
	public void hide() {
		dialog.setVisible(false);
		dialog.dispose();
	}
}
