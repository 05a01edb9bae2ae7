package com.calnolio.lisa.widgets.splitpane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNMultiSplitPane}.
 * <p>
 * Shows any number of components side by side (or one above the other), each divided from the next by a split pane.
 * Subclasses hear of each split pane made ({@link #splitPaneCreated}), e.g. to restore and save its divider.
 *
 * @param <T> the kind of the components
 */
public class LNMultiSplitPane<T extends Component> extends JPanel implements Scrollable {

	private static final long serialVersionUID = 1L;

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNMultiSplitPane.Alignment}. */
	public enum Alignment {
		/** Side by side. */
		HORIZONTAL,
		/** One above the other. */
		VERTICAL
	}

	private final Alignment alignment;
	private boolean tracksViewportWidth = true;

	protected LNMultiSplitPane(Alignment alignment) {
		super(new BorderLayout());
		this.alignment = alignment;
	}

	public static <T extends Component> LNMultiSplitPane<T> createHorizontal() {
		return new LNMultiSplitPane<>(Alignment.HORIZONTAL);
	}

	public static <T extends Component> LNMultiSplitPane<T> createVertical() {
		return new LNMultiSplitPane<>(Alignment.VERTICAL);
	}

	public Alignment getAlignment() {
		return alignment;
	}

	/**
	 * Shows {@code components} in order, replacing what was shown. Each split pane holds one component on its first
	 * side and the rest on the other; its divider starts so that all components get the same share.
	 */
	public void fill(List<? extends T> components) {
		removeAll();
		if (!components.isEmpty()) {
			add(build(components, 0), BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

	private Component build(List<? extends T> components, int from) {
		T first = components.get(from);
		if (from == components.size() - 1) {
			return first;
		}
		int remaining = components.size() - from;
		LNSplitPane splitPane = new LNSplitPane(
				alignment == Alignment.HORIZONTAL ? LNSplitPane.Orientation.HORIZONTAL : LNSplitPane.Orientation.VERTICAL,
				(sides, orientation, space) -> space / remaining);
		splitPane.setResizeWeight(1.0 / remaining);
		splitPane.setLeftComponent(first);
		splitPane.setRightComponent(build(components, from + 1));
		splitPaneCreated(first, splitPane);
		return splitPane;
	}

	/** Called for each split pane made by {@link #fill}, with the component on its first side. */
	protected void splitPaneCreated(T sideComponent, LNSplitPane splitPane) {
		// a plain multi split pane needs nothing more
	}

	/** Whether the pane takes the width of an enclosing scroll pane's viewport (or scrolls horizontally). */
	public void setScrollableTracksViewPortWidth(boolean tracksViewportWidth) {
		this.tracksViewportWidth = tracksViewportWidth;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return tracksViewportWidth;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return true;
	}
}
