package com.calnolio.lisa.widgets.splitpane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane}.
 * <p>
 * A split pane with a left and a right side. The right side can be hidden (the left then takes all the space) and the
 * divider can show a component of its own, e.g. buttons that act on both sides.
 */
public class LeftRightSplitPane extends LNSplitPane {

	private static final long serialVersionUID = 1L;

	private int horizontalDividerLocation = -1;
	private int lastDividerLocation = -1;
	private Component dividerComponent;

	public LeftRightSplitPane() {
		this((InitialDividerLocation) null);
	}

	public LeftRightSplitPane(InitialDividerLocation initialDividerLocation) {
		super(Orientation.HORIZONTAL, initialDividerLocation);
		addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, e -> {
			if (getRightComponent() != null && getRightComponent().isVisible()) {
				horizontalDividerLocation = getDividerLocation();
			}
		});
	}

	/** @return the divider location the user or the program set, -1 when it was never placed */
	public int getHorizontalDividerLocation() {
		return horizontalDividerLocation;
	}

	public void setHorizontalDividerLocation(int location) {
		horizontalDividerLocation = location;
		setDividerLocation(location);
	}

	/** @return the divider between the sides */
	public Component getDivider() {
		return ((BasicSplitPaneUI) getUI()).getDivider();
	}

	/** Shows {@code component} in the divider, which becomes as wide as it; null removes it. */
	public void setDividerComponent(Component component) {
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI()).getDivider();
		if (dividerComponent != null) {
			divider.remove(dividerComponent);
		}
		dividerComponent = component;
		if (component != null) {
			divider.setLayout(new BorderLayout());
			divider.add(component, BorderLayout.CENTER);
			setDividerSize(component.getPreferredSize().width);
		}
		revalidate();
	}

	/** Shows or hides the right side; hidden, the left side takes all the space and the divider is gone. */
	public void setRightComponentVisible(boolean visible) {
		Component right = getRightComponent();
		if (right == null || right.isVisible() == visible) {
			return;
		}
		if (!visible) {
			lastDividerLocation = getDividerLocation();
		}
		right.setVisible(visible);
		getDivider().setVisible(visible);
		if (visible && lastDividerLocation >= 0) {
			setDividerLocation(lastDividerLocation);
		}
		revalidate();
	}
}
