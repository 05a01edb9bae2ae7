package com.calnolio.lisa.widgets.panel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.panel.OverlayLayoutManager}: lays a small component
 * (e.g. buttons) over the top right corner of a main component that fills the space.
 */
public class OverlayLayoutManager {

	private OverlayLayoutManager() {
	}

	public static JComponent createOverlay(Component main, Component overlay) {
		JLayeredPane pane = new JLayeredPane() {
			private static final long serialVersionUID = 1L;

			@Override
			public void doLayout() {
				main.setBounds(0, 0, getWidth(), getHeight());
				Dimension pref = overlay.getPreferredSize();
				int scrollBar = main instanceof javax.swing.JScrollPane && ((javax.swing.JScrollPane) main).getVerticalScrollBar().isVisible()
						? ((javax.swing.JScrollPane) main).getVerticalScrollBar().getWidth() : 0;
				overlay.setBounds(Math.max(0, getWidth() - pref.width - scrollBar - 4), 4, Math.min(pref.width, getWidth()), pref.height);
			}

			@Override
			public Dimension getPreferredSize() {
				return main.getPreferredSize();
			}

			@Override
			public Dimension getMinimumSize() {
				return main.getMinimumSize();
			}
		};
		pane.add(main, JLayeredPane.DEFAULT_LAYER);
		pane.add(overlay, JLayeredPane.PALETTE_LAYER);
		return pane;
	}
}
