package com.calnolio.lisa.widgets.scroll;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ViewportLayout;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.scroll.LNScrollPane}: a scroll pane whose view can be
 * made to span the viewport's width or height, and which passes usability on to its view.
 */
public class LNScrollPane extends JScrollPane implements Usable {

	private static final long serialVersionUID = 1L;

	private boolean spanViewportHorizontal;
	private boolean spanViewportVertical;
	private boolean usable = true;
	private Usable.Callback usableCallback;

	public LNScrollPane() {
		this(null);
	}

	public LNScrollPane(Component view) {
		super(view);
		getViewport().setLayout(new SpanningViewportLayout());
		getVerticalScrollBar().setUnitIncrement(16);
		getHorizontalScrollBar().setUnitIncrement(16);
	}

	public static LNScrollPane create() {
		return new LNScrollPane();
	}

	public static LNScrollPane create(Component view) {
		return new LNScrollPane(view);
	}

	/** A borderless scroll pane for a form panel, which follows the viewport's width and scrolls vertically. */
	public static LNScrollPane createForInnerFormPanel(InnerFormPanel panel) {
		panel.setScrollableTracksViewPortWidth(true);
		LNScrollPane scrollPane = new LNScrollPane(panel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setViewportBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		return scrollPane;
	}

	/** Whether the view always is as wide as the viewport. */
	public void setSpanViewportHorizontal(boolean span) {
		this.spanViewportHorizontal = span;
		getViewport().revalidate();
	}

	/** Whether the view always is as high as the viewport. */
	public void setSpanViewportVertical(boolean span) {
		this.spanViewportVertical = span;
		getViewport().revalidate();
	}

	public void setUsableCallback(Usable.Callback usableCallback) {
		this.usableCallback = usableCallback;
	}

	/** Makes the view (or the usable components in it) usable or not, as the callback decides. */
	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		Component view = getViewport().getView();
		if (view instanceof Usable) {
			Usable u = (Usable) view;
			u.setUsable(usableCallback == null ? usable : usableCallback.shouldSetUsable(u, usable));
		} else if (view instanceof Container) {
			LNSwingUtilities.updateUsability((Container) view, usableCallback, usable);
		}
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/** The viewport layout that sizes the view to the viewport in the spanned directions. */
	private final class SpanningViewportLayout extends ViewportLayout {

		private static final long serialVersionUID = 1L;

		@Override
		public void layoutContainer(Container parent) {
			super.layoutContainer(parent);
			JViewport viewport = (JViewport) parent;
			Component view = viewport.getView();
			if (view == null || !(spanViewportHorizontal || spanViewportVertical)) {
				return;
			}
			Dimension extent = viewport.getExtentSize();
			Dimension size = view.getSize();
			Dimension pref = view.getPreferredSize();
			int width = spanViewportHorizontal ? extent.width : size.width;
			int height = spanViewportVertical ? extent.height : Math.max(size.height, pref.height);
			viewport.setViewSize(new Dimension(width, height));
		}
	}
}
