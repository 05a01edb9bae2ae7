package ln.ui_node;

import javax.swing.SwingUtilities;

/** Stands in for the framework type {@code ln.ui_node.UINodeService}: runs work on the UI thread. */
public final class UINodeService {
	private static final UINodeService INSTANCE = new UINodeService();

	private UINodeService() {
	}

	public static UINodeService get() {
		return INSTANCE;
	}

	/** Runs the work later on the Swing event thread. */
	public void runLater(Runnable work) {
		SwingUtilities.invokeLater(work);
	}
}
