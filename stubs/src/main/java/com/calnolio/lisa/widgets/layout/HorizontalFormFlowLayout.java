package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout}: a form layout with
 * one row, each added component in a column of its own right of the others.
 */
public class HorizontalFormFlowLayout extends FormLayout {

	protected HorizontalFormFlowLayout(Container container, FormGap gap, boolean outerGap) {
		super(container, gap, outerGap, outerGap, outerGap, outerGap);
		addRowToFillIfSpaceAvailable(0);
	}

	public static HorizontalFormFlowLayout createDefault(Container container) {
		return new HorizontalFormFlowLayout(container, FormGap.DEFAULT_GAP, true);
	}

	public static HorizontalFormFlowLayout createEmbeddedDefault(Container container) {
		return new HorizontalFormFlowLayout(container, FormGap.DEFAULT_GAP, false);
	}

	public static HorizontalFormFlowLayout createNoGap(Container container) {
		return new HorizontalFormFlowLayout(container, FormGap.NO_GAP, false);
	}

	public static HorizontalFormFlowLayout createForRadioButtons(Container container) {
		return new HorizontalFormFlowLayout(container, FormGap.GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS, false);
	}

	public static HorizontalFormFlowLayout createForToolBarButtons(Container container) {
		return new HorizontalFormFlowLayout(container, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS, false);
	}

	/** Adds a column right of the others. */
	public void addColumn(Component component) {
		addColumn(component, FormAlignment.WEST);
	}

	public void addColumn(Component component, FormAlignment alignment) {
		add(getColumnCount(), 0, component, alignment);
	}

	/** Adds a column that takes spare width. */
	public void addFillableColumn(Component component) {
		addFillableColumn(component, 1.0, FormAlignment.HORIZONTAL_FILL);
	}

	public void addFillableColumn(Component component, FormAlignment alignment) {
		addFillableColumn(component, 1.0, alignment);
	}

	public void addFillableColumn(Component component, double weight) {
		addFillableColumn(component, weight, FormAlignment.HORIZONTAL_FILL);
	}

	public void addFillableColumn(Component component, double weight, FormAlignment alignment) {
		int column = getColumnCount();
		add(column, 0, component, alignment);
		addColumnToFillIfSpaceAvailable(column, weight);
	}

	/** Lets the column of an added component give up width when space is short. */
	public void setCrunchableColumn(Component component, int crunchWeight) {
		setColumnToCrunchIfNecessary(component, crunchWeight);
	}
}
