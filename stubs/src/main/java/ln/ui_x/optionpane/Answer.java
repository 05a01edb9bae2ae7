package ln.ui_x.optionpane;

import javax.swing.JOptionPane;

/** Stands in for the framework type {@code ln.ui_x.optionpane.Answer}: the button a user chose in an option pane (OK counts as YES). */
public enum Answer {
	YES, NO, CANCEL;

	/** The answer for a {@link JOptionPane} result; a closed pane counts as CANCEL. */
	public static Answer fromOptionPaneResult(int result) {
		return switch (result) {
			case JOptionPane.YES_OPTION -> YES;
			case JOptionPane.NO_OPTION -> NO;
			default -> CANCEL;
		};
	}
}
