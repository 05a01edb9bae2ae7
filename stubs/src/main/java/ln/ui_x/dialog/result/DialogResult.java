package ln.ui_x.dialog.result;

/** Stands in for the framework type {@code ln.ui_x.dialog.result.DialogResult}: how a dialog ended; subclasses add what it produced. */
public class DialogResult {
	private final boolean canceled;

	public DialogResult(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean wasDialogCanceled() {
		return canceled;
	}
}
