package com.calnolio.lisa.widgets.perspective;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.ResizePanel}.
 * <p>
 * A panel with a coloured frame by which the user resizes a window without decorations: dragging the frame at one of
 * the allowed {@link DragLocation}s moves that edge or corner of the window.
 */
public class ResizePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Width of the frame that can be dragged. */
	private static final int FRAME = 4;
	/** Smallest size the window is resized to. */
	private static final int MIN_SIZE = 50;

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.ResizePanel.DragLocation}. */
	public enum DragLocation {
		NORTH(Cursor.N_RESIZE_CURSOR), SOUTH(Cursor.S_RESIZE_CURSOR), WEST(Cursor.W_RESIZE_CURSOR), EAST(Cursor.E_RESIZE_CURSOR),
		NORTH_WEST(Cursor.NW_RESIZE_CURSOR), NORTH_EAST(Cursor.NE_RESIZE_CURSOR), SOUTH_WEST(Cursor.SW_RESIZE_CURSOR),
		SOUTH_EAST(Cursor.SE_RESIZE_CURSOR);

		private final int cursor;

		DragLocation(int cursor) {
			this.cursor = cursor;
		}

		boolean north() {
			return this == NORTH || this == NORTH_WEST || this == NORTH_EAST;
		}

		boolean south() {
			return this == SOUTH || this == SOUTH_WEST || this == SOUTH_EAST;
		}

		boolean west() {
			return this == WEST || this == NORTH_WEST || this == SOUTH_WEST;
		}

		boolean east() {
			return this == EAST || this == NORTH_EAST || this == SOUTH_EAST;
		}
	}

	private final Window window;
	private final Set<DragLocation> allowed = EnumSet.noneOf(DragLocation.class);

	/**
	 * @param window the window that is resized
	 * @param frameColor colour of the frame
	 * @param dragLocations where the frame can be dragged
	 */
	public ResizePanel(Window window, Color frameColor, DragLocation... dragLocations) {
		this.window = window;
		allowed.addAll(java.util.Arrays.asList(dragLocations));
		setBorder(BorderFactory.createMatteBorder(FRAME, FRAME, FRAME, FRAME, frameColor));
		MouseAdapter mouse = new MouseAdapter() {
			private DragLocation dragging;
			private Point start;
			private Rectangle startBounds;

			@Override
			public void mouseMoved(MouseEvent e) {
				DragLocation at = locate(e.getPoint());
				setCursor(at == null ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(at.cursor));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (dragging == null) {
					setCursor(Cursor.getDefaultCursor());
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				dragging = locate(e.getPoint());
				start = e.getLocationOnScreen();
				startBounds = window.getBounds();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dragging = null;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragging == null) {
					return;
				}
				int dx = e.getXOnScreen() - start.x;
				int dy = e.getYOnScreen() - start.y;
				Rectangle b = new Rectangle(startBounds);
				if (dragging.east()) {
					b.width = Math.max(MIN_SIZE, startBounds.width + dx);
				}
				if (dragging.south()) {
					b.height = Math.max(MIN_SIZE, startBounds.height + dy);
				}
				if (dragging.west()) {
					b.width = Math.max(MIN_SIZE, startBounds.width - dx);
					b.x = startBounds.x + startBounds.width - b.width;
				}
				if (dragging.north()) {
					b.height = Math.max(MIN_SIZE, startBounds.height - dy);
					b.y = startBounds.y + startBounds.height - b.height;
				}
				window.setBounds(b);
				window.validate();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/** @return the allowed drag location at {@code p}, or null when {@code p} is not on the frame there */
	private DragLocation locate(Point p) {
		boolean n = p.y < FRAME;
		boolean s = p.y >= getHeight() - FRAME;
		boolean w = p.x < FRAME;
		boolean e = p.x >= getWidth() - FRAME;
		DragLocation at;
		if (n) {
			at = w ? DragLocation.NORTH_WEST : e ? DragLocation.NORTH_EAST : DragLocation.NORTH;
		} else if (s) {
			at = w ? DragLocation.SOUTH_WEST : e ? DragLocation.SOUTH_EAST : DragLocation.SOUTH;
		} else if (w) {
			at = DragLocation.WEST;
		} else if (e) {
			at = DragLocation.EAST;
		} else {
			return null;
		}
		return allowed.contains(at) ? at : null;
	}
}
