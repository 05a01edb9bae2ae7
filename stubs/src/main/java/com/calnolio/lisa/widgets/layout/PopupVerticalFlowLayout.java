package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.PopupVerticalFlowLayout}: stacks the entries
 * of a popup one below the other, all as wide as the widest and at least as wide as the component it opens from.
 */
public class PopupVerticalFlowLayout implements LayoutManager {

	private final Component source;

	public PopupVerticalFlowLayout(Component source) {
		this.source = source;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		// entries are taken from the container
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		// entries are taken from the container
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int width = source == null ? 0 : source.getWidth() - insets.left - insets.right;
		int height = 0;
		for (Component c : parent.getComponents()) {
			if (c.isVisible()) {
				Dimension pref = c.getPreferredSize();
				width = Math.max(width, pref.width);
				height += pref.height;
			}
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int y = insets.top;
		for (Component c : parent.getComponents()) {
			if (c.isVisible()) {
				int height = c.getPreferredSize().height;
				c.setBounds(insets.left, y, width, height);
				y += height;
			}
		}
	}
}
