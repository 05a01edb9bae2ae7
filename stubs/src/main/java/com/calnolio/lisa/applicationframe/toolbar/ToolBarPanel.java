package com.calnolio.lisa.applicationframe.toolbar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel}.
 * <p>
 * Shows a {@link ToolBar}: the components of its groups in a row, a separator between groups; rebuilt on every change.
 */
public class ToolBarPanel extends JPanel implements ToolBar.Listener {

	private static final long serialVersionUID = 1L;

	private final ToolBar toolBar;

	public ToolBarPanel(ToolBar toolBar) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.toolBar = toolBar;
		setOpaque(false);
		toolBar.addToolBarListener(this);
		toolBarChanged();
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	@Override
	public void toolBarChanged() {
		removeAll();
		int height = 0;
		for (ToolBarGroup group : toolBar.getToolBarGroups()) {
			for (Component component : group.getComponents()) {
				height = Math.max(height, component.getPreferredSize().height);
			}
		}
		boolean first = true;
		for (ToolBarGroup group : toolBar.getToolBarGroups()) {
			Component[] components = group.getComponents();
			if (components.length == 0) {
				continue;
			}
			if (!first) {
				JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
				separator.setPreferredSize(new Dimension(separator.getPreferredSize().width, height));
				add(separator);
			}
			for (Component component : components) {
				add(component);
			}
			first = false;
		}
		revalidate();
		repaint();
	}
}
