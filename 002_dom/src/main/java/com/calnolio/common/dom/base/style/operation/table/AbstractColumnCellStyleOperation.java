/*
 * Base for style operations that record a value against one table column in the shared format
 * handler, rather than changing the component.
 */
package com.calnolio.common.dom.base.style.operation.table;

import java.awt.Component;

import javax.swing.JComponent;

public abstract class AbstractColumnCellStyleOperation<T extends Component, E> extends AbstractTableCellStyleOperation<T, E> {

	private final int columnIndex;

	protected AbstractColumnCellStyleOperation(StylableCellFormatHandler formatHandler, int columnIndex) {
		super(formatHandler);
		this.columnIndex = columnIndex;
	}

	/**
	 * The component is ignored; the value only takes effect later, when the handler builds a cell
	 * format for this column.
	 */
	public void executeOperation(JComponent component, Object value) {
		putPropertyValue(value);
	}

	/**
	 * Keys the value by this operation's property type, so a later call for the same column and
	 * type replaces it.
	 */
	protected void putPropertyValue(Object value) {
		getFormatHandler().putColumnProperty(getPropertyType(), this.columnIndex, value);
	}

}
