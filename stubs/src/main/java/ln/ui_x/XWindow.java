package ln.ui_x;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import ln.ui_data.geom.Bounds;
import ln.ui_data.geom.Point;
import ln.ui_data.geom.Size;
import ln.ui_data.keyboard.KeyStroke;

/**
 * Stands in for the framework type {@code ln.ui_x.XWindow}: a top-level Swing window (frame or dialog) with the
 * framework's listener and sizing API. Each Swing window has at most one XWindow, kept in its root pane.
 */
public class XWindow {
	private static final String CLIENT_KEY = XWindow.class.getName();

	private final Window window;
	private final List<Runnable> closingListeners = new CopyOnWriteArrayList<>();
	private final List<Runnable> closedListeners = new CopyOnWriteArrayList<>();
	private final List<Runnable> activatedListeners = new CopyOnWriteArrayList<>();

	protected XWindow(Window window) {
		this.window = window;
		if (window instanceof RootPaneContainer rpc) {
			rpc.getRootPane().putClientProperty(CLIENT_KEY, this);
		}
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closingListeners.forEach(Runnable::run);
			}

			@Override
			public void windowClosed(WindowEvent e) {
				closedListeners.forEach(Runnable::run);
			}

			@Override
			public void windowActivated(WindowEvent e) {
				activatedListeners.forEach(Runnable::run);
			}
		});
	}

	/** The XWindow of a Swing window, created on first use. */
	public static XWindow of(Window window) {
		if (window instanceof RootPaneContainer rpc) {
			Object x = rpc.getRootPane().getClientProperty(CLIENT_KEY);
			if (x instanceof XWindow xw) {
				return xw;
			}
		}
		if (window instanceof javax.swing.JFrame frame) {
			return new ln.ui_x.frame.XFrameDelegate(frame);
		}
		if (window instanceof javax.swing.JDialog dialog) {
			return new ln.ui_x.dialog.XDialog(dialog);
		}
		return new XWindow(window);
	}

	/** The XWindow that shows the component, or {@code null} when it is in no window. */
	public static XWindow forComponentOrNull(Component component) {
		if (component == null) {
			return null;
		}
		Window window = component instanceof Window w ? w : SwingUtilities.getWindowAncestor(component);
		return window == null ? null : of(window);
	}

	/** The Swing window behind this XWindow. */
	public Window getWindow() {
		return window;
	}

	public void pack() {
		window.pack();
	}

	/** Closes the window, as the close button of its decoration would, and disposes it. */
	public void close() {
		closingListeners.forEach(Runnable::run);
		window.setVisible(false);
		window.dispose();
	}

	public int getWidth() {
		return window.getWidth();
	}

	public int getHeight() {
		return window.getHeight();
	}

	public Size getSize() {
		return Size.valueOf(window.getWidth(), window.getHeight());
	}

	public void setSize(int width, int height) {
		window.setSize(width, height);
	}

	public Point getLocation() {
		java.awt.Point p = window.getLocation();
		return Point.valueOf(p.x, p.y);
	}

	public void setLocation(int x, int y) {
		window.setLocation(x, y);
	}

	/** The part of the window's screen that windows may use, without task bars. */
	public Bounds getEffectiveScreenBounds() {
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle r = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return Bounds.valueOf(r.x + insets.left, r.y + insets.top, r.width - insets.left - insets.right,
				r.height - insets.top - insets.bottom);
	}

	/** Runs the action when the key is pressed anywhere in the window. */
	public void registerKeyAction(KeyStroke keyStroke, Runnable action) {
		if (!(window instanceof RootPaneContainer rpc)) {
			throw new IllegalStateException("window has no root pane: " + window);
		}
		JRootPane rootPane = rpc.getRootPane();
		String key = "XWindow.keyAction." + keyStroke;
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke.toSwingKeyStroke(), key);
		rootPane.getActionMap().put(key, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action.run();
			}
		});
	}

	public void addClosingListener(Runnable listener) {
		closingListeners.add(listener);
	}

	public void removeClosingListener(Runnable listener) {
		closingListeners.remove(listener);
	}

	public void addClosedListener(Runnable listener) {
		closedListeners.add(listener);
	}

	public void removeClosedListener(Runnable listener) {
		closedListeners.remove(listener);
	}

	public void addActivatedListener(Runnable listener) {
		activatedListeners.add(listener);
	}

	public void removeActivatedListener(Runnable listener) {
		activatedListeners.remove(listener);
	}
}
