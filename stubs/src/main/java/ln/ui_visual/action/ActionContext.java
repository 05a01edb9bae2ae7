package ln.ui_visual.action;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import ln.ui_node.window.master.UIDialog;
import ln.ui_visual.Visual;
import ln.ui_x.XWindow;

/** Stands in for the framework type {@code ln.ui_visual.action.ActionContext}: where an action was started: the visual and the window it is shown in. */
public class ActionContext {
	private final Visual sourceVisual;

	public ActionContext(Visual sourceVisual) {
		this.sourceVisual = sourceVisual;
	}

	public Visual getSourceVisual() {
		return sourceVisual;
	}

	/** The window of the source visual: a {@link UIDialog} for a dialog, otherwise its {@link XWindow}; {@code null} when it is in none. */
	public Object getWindow() {
		Window window = SwingUtilities.getWindowAncestor(sourceVisual.getComponent());
		if (window instanceof JDialog dialog) {
			return new UIDialog(dialog);
		}
		return window == null ? null : XWindow.of(window);
	}
}
