package com.calnolio.lisa.widgets.splitpane;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNSplitPane}.
 * <p>
 * A Swing split pane without border whose divider starts where an {@link InitialDividerLocation} puts it, once the pane
 * has its size (a location set before wins).
 */
public class LNSplitPane extends JSplitPane implements XComponent {

	private static final long serialVersionUID = 1L;

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNSplitPane.Orientation}. */
	public enum Orientation {
		/** Left and right. */
		HORIZONTAL(JSplitPane.HORIZONTAL_SPLIT),
		/** Top and bottom. */
		VERTICAL(JSplitPane.VERTICAL_SPLIT);

		private final int swing;

		Orientation(int swing) {
			this.swing = swing;
		}

		/** @return the {@link JSplitPane} orientation constant */
		public int toSwing() {
			return swing;
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNSplitPane.InitialDividerLocation}.
	 * <p>
	 * Computes where the divider starts.
	 */
	@FunctionalInterface
	public interface InitialDividerLocation {

		/** The divider starts in the middle. */
		InitialDividerLocation HALF = (components, orientation, availableSpace) -> availableSpace / 2;

		/**
		 * @param components the two sides
		 * @param orientation how they are arranged
		 * @param availableSpace the width (horizontal) or height (vertical) that the two sides share
		 * @return the divider location
		 */
		int getDividerLocation(Component[] components, Orientation orientation, int availableSpace);
	}

	private InitialDividerLocation initialDividerLocation;
	private boolean dividerPlaced;

	public LNSplitPane(Orientation orientation) {
		this(orientation, null);
	}

	public LNSplitPane(Orientation orientation, InitialDividerLocation initialDividerLocation) {
		super(orientation.toSwing(), true);
		this.initialDividerLocation = initialDividerLocation;
		setBorder(BorderFactory.createEmptyBorder());
		setResizeWeight(0.5);
	}

	/** @return how the sides are arranged */
	public Orientation getSplitOrientation() {
		return getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? Orientation.HORIZONTAL : Orientation.VERTICAL;
	}

	public void setInitialDividerLocation(InitialDividerLocation initialDividerLocation) {
		this.initialDividerLocation = initialDividerLocation;
	}

	@Override
	public void setDividerLocation(int location) {
		dividerPlaced = true;
		super.setDividerLocation(location);
	}

	@Override
	public void doLayout() {
		if (!dividerPlaced && initialDividerLocation != null && getLeftComponent() != null && getRightComponent() != null) {
			int space = (getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight()) - getDividerSize();
			if (space > 0) {
				setDividerLocation(initialDividerLocation.getDividerLocation(
						new Component[] { getLeftComponent(), getRightComponent() }, getSplitOrientation(), space));
			}
		}
		super.doLayout();
	}
}
