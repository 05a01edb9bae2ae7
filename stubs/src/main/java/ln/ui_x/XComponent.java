package ln.ui_x;

import java.awt.Component;

/**
 * Stands in for the framework type {@code ln.ui_x.XComponent}: a Swing component that knows the window it is shown in.
 * Implemented by the framework's Swing components; the defaults look the window up in the Swing hierarchy.
 */
public interface XComponent {
	/** The window this component is shown in, or {@code null} when it is not (yet) in one. */
	default XWindow getXWindowOrNull() {
		return XWindow.forComponentOrNull((Component) this);
	}

	/** The window this component is shown in; fails when it is not in one. */
	default XWindow getXWindow() {
		XWindow window = getXWindowOrNull();
		if (window == null) {
			throw new IllegalStateException("component is not shown in a window: " + this);
		}
		return window;
	}
}
