package com.calnolio.lisa.debug.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.debug.ui.UIDebugPanel}.
 * <p>
 * Shows, while active, the component under the mouse (or the focused one) and its parents: class, name, bounds,
 * visibility and enabled state, for finding out how a UI is built.
 */
public class UIDebugPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final boolean followFocus;
	private final JTextArea text = new JTextArea();
	private final transient AWTEventListener listener = this::eventDispatched;

	private UIDebugPanel(boolean followFocus) {
		super(new BorderLayout());
		this.followFocus = followFocus;
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	/** @param followFocus whether the panel shows the focused component instead of the one under the mouse */
	public static UIDebugPanel createDefault(boolean followFocus) {
		return new UIDebugPanel(followFocus);
	}

	/** Starts following the mouse (or focus). */
	public void activate() {
		Toolkit.getDefaultToolkit().addAWTEventListener(listener,
				followFocus ? AWTEvent.FOCUS_EVENT_MASK : AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/** Stops following the mouse (or focus). */
	public void deactivate() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
	}

	private void eventDispatched(AWTEvent event) {
		Component component;
		if (followFocus) {
			component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		} else {
			MouseEvent e = (MouseEvent) event;
			component = SwingUtilities.getDeepestComponentAt(e.getComponent(), e.getX(), e.getY());
		}
		if (component == null || SwingUtilities.isDescendingFrom(component, this)) {
			return;
		}
		StringBuilder b = new StringBuilder();
		for (Component c = component; c != null; c = c.getParent()) {
			b.append(c.getClass().getName());
			if (c.getName() != null) {
				b.append(" '").append(c.getName()).append('\'');
			}
			b.append(" [").append(c.getX()).append(',').append(c.getY()).append(' ').append(c.getWidth()).append('x')
					.append(c.getHeight()).append(']');
			if (!c.isVisible()) {
				b.append(" invisible");
			}
			if (!c.isEnabled()) {
				b.append(" disabled");
			}
			if (c instanceof Container && ((Container) c).getLayout() != null) {
				b.append(" layout=").append(((Container) c).getLayout().getClass().getSimpleName());
			}
			b.append('\n');
		}
		text.setText(b.toString());
		text.setCaretPosition(0);
	}
}
