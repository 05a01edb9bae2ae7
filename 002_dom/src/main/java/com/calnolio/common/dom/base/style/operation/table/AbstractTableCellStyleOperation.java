/*
 * Base for table cell style operations, holding the format handler that several operations write
 * into so their settings meet when cell formats are built.
 */
package com.calnolio.common.dom.base.style.operation.table;

import com.calnolio.common.dom.base.style.StyleOperation;

import java.awt.Component;

public abstract class AbstractTableCellStyleOperation<T extends Component, E> implements StyleOperation<T, E> {

	/**
	 * Fixed at construction; subclasses reach it only through getFormatHandler.
	 */
	private final StylableCellFormatHandler formatHandler;

	protected AbstractTableCellStyleOperation(StylableCellFormatHandler formatHandler) {
		this.formatHandler = formatHandler;
	}

	protected StylableCellFormatHandler getFormatHandler() {
		return this.formatHandler;
	}
}
