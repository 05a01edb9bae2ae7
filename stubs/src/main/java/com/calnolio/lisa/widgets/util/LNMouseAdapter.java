package com.calnolio.lisa.widgets.util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.event.MouseInputListener;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.util.LNMouseAdapter}: a mouse (motion and wheel) listener
 * whose subclasses override only the handlers they need; events already consumed are not handed on.
 */
public abstract class LNMouseAdapter implements MouseInputListener, MouseWheelListener {

	protected LNMouseAdapter() {
	}

	protected void handleMouseClicked(MouseEvent e) {
		// no reaction unless overridden
	}

	protected void handleMousePressed(MouseEvent e) {
		// no reaction unless overridden
	}

	protected void handleMouseReleased(MouseEvent e) {
		// no reaction unless overridden
	}

	protected void handleMouseEntered(MouseEvent e) {
		// no reaction unless overridden
	}

	protected void handleMouseExited(MouseEvent e) {
		// no reaction unless overridden
	}

	protected void handleMouseMoved(MouseEvent e) {
		// no reaction unless overridden
	}

	protected void handleMouseDragged(MouseEvent e) {
		// no reaction unless overridden
	}

	protected void handleMouseWheelMoved(MouseWheelEvent e) {
		// no reaction unless overridden
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (!e.isConsumed()) {
			handleMouseClicked(e);
		}
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		if (!e.isConsumed()) {
			handleMousePressed(e);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		if (!e.isConsumed()) {
			handleMouseReleased(e);
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		if (!e.isConsumed()) {
			handleMouseEntered(e);
		}
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		if (!e.isConsumed()) {
			handleMouseExited(e);
		}
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		if (!e.isConsumed()) {
			handleMouseMoved(e);
		}
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		if (!e.isConsumed()) {
			handleMouseDragged(e);
		}
	}

	@Override
	public final void mouseWheelMoved(MouseWheelEvent e) {
		if (!e.isConsumed()) {
			handleMouseWheelMoved(e);
		}
	}
}
