package com.calnolio.lisa.applicationframe.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup}.
 * <p>
 * A named group of toolbar components: buttons, other components, separators and gaps.
 */
public class ToolBarGroup {

	/** The default gap between toolbar components, in unscaled pixels. */
	private static final int DEFAULT_GAP = 5;

	private final String name;
	private final List<Component> components = new ArrayList<>();
	private ToolBar toolBar;

	public ToolBarGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	/** Appends {@code component}. */
	public void add(Component component) {
		components.add(component);
		changed();
	}

	/** Appends the toolbar button of {@code action}. */
	public void add(AbstractUserAction action) {
		add(action.createToolbarButton());
	}

	/** Appends a vertical separator line. */
	public void addSeparator() {
		addSeparator(null);
	}

	/** Appends a vertical separator line in {@code color} (null: the look and feel's). */
	public void addSeparator(Color color) {
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		if (color != null) {
			separator.setForeground(color);
		}
		separator.setPreferredSize(new Dimension(separator.getPreferredSize().width, 16));
		separator.setMaximumSize(new Dimension(separator.getPreferredSize().width, Integer.MAX_VALUE));
		add(separator);
	}

	/** Appends the default gap, scaled for {@code scaleContext}. */
	public void addDefaultGap(UIScaleContext scaleContext) {
		add(Box.createRigidArea(new Dimension(scaleContext.scaleValue(DEFAULT_GAP), 0)));
	}

	public Component[] getComponents() {
		return components.toArray(new Component[0]);
	}

	private void changed() {
		if (toolBar != null) {
			toolBar.fireToolBarChanged();
		}
	}
}
