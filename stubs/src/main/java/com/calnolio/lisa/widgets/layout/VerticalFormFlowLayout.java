package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout}: a form layout with
 * one column that takes the whole width, each added component in a row of its own below the others.
 */
public class VerticalFormFlowLayout extends FormLayout {

	protected VerticalFormFlowLayout(Container container, FormGap gap, boolean outerTop, boolean outerLeft, boolean outerBottom, boolean outerRight) {
		super(container, gap, outerTop, outerLeft, outerBottom, outerRight);
		addColumnToFillIfSpaceAvailable(0);
	}

	/** A flow with the default gap between rows and on the chosen outer sides (top, left, bottom, right). */
	public static VerticalFormFlowLayout create(Container container, boolean outerTop, boolean outerLeft, boolean outerBottom, boolean outerRight) {
		return new VerticalFormFlowLayout(container, FormGap.DEFAULT_GAP, outerTop, outerLeft, outerBottom, outerRight);
	}

	public static VerticalFormFlowLayout createDefault(Container container) {
		return create(container, true, true, true, true);
	}

	public static VerticalFormFlowLayout createEmbeddedDefault(Container container) {
		return create(container, false, false, false, false);
	}

	/** Like {@link #createEmbeddedDefault(Container)}, with the last row taking spare height. */
	public static VerticalFormFlowLayout createEmbeddedDefaultFillLastRow(Container container) {
		VerticalFormFlowLayout layout = createEmbeddedDefault(container);
		layout.setLastRowToFillIfSpaceAvailable(1.0);
		return layout;
	}

	/** For the parts of an application frame: stacked without gaps. */
	public static VerticalFormFlowLayout createForApplicationFrame(Container container) {
		return new VerticalFormFlowLayout(container, FormGap.NO_GAP, false, false, false, false);
	}

	/** For the sections of a detail panel or dialog: a block gap between and around them. */
	public static VerticalFormFlowLayout createForDetailPanel(Container container) {
		return new VerticalFormFlowLayout(container, FormGap.BLOCK_GAP, true, true, true, true);
	}

	/** For radio buttons one below the other. */
	public static VerticalFormFlowLayout createForRadioButtons(Container container) {
		return new VerticalFormFlowLayout(container, FormGap.MINOR_GAP, false, false, false, false);
	}

	public static VerticalFormFlowLayout createNoGap(Container container) {
		return new VerticalFormFlowLayout(container, FormGap.NO_GAP, false, false, false, false);
	}

	/** Adds a row below the others; panels take the whole width, other components their own. */
	public void addRow(Component component) {
		addRow(component, component instanceof JPanel ? FormAlignment.HORIZONTAL_FILL : FormAlignment.WEST);
	}

	public void addRow(Component component, FormAlignment alignment) {
		add(0, getRowCount(), component, alignment);
	}

	/** Adds a row that takes spare height. */
	public void addFillableRow(Component component) {
		addFillableRow(component, 1.0, FormAlignment.BOTH_FILL);
	}

	public void addFillableRow(Component component, double weight) {
		addFillableRow(component, weight, FormAlignment.BOTH_FILL);
	}

	public void addFillableRow(Component component, FormAlignment alignment) {
		addFillableRow(component, 1.0, alignment);
	}

	public void addFillableRow(Component component, double weight, FormAlignment alignment) {
		int row = getRowCount();
		add(0, row, component, alignment);
		addRowToFillIfSpaceAvailable(row, weight);
	}

	/** Adds a row that gives up height when space is short. */
	public void addCrunchableRow(Component component, int crunchWeight) {
		int row = getRowCount();
		add(0, row, component, FormAlignment.BOTH_FILL);
		setRowToCrunchIfNecessary(row, crunchWeight);
	}

	/** Adds a row that takes spare height and gives up height when space is short. */
	public void addCrunchableAndFillableRow(Component component, int crunchWeight) {
		int row = getRowCount();
		add(0, row, component, FormAlignment.BOTH_FILL);
		addRowToFillIfSpaceAvailable(row);
		setRowToCrunchIfNecessary(row, crunchWeight);
	}

	/** Lets the row of an added component give up height when space is short. */
	public void setCrunchableRow(Component component, int crunchWeight) {
		setRowToCrunchIfNecessary(component, crunchWeight);
	}
}
