/*
 * Turns a text alignment into the table-wide alignment of the format handler, which affects every
 * column that has no TEXT_ALIGN of its own.
 */
package com.calnolio.common.dom.base.style.operation.table;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.TextAlignmentProperty;

import javax.swing.JComponent;

public class TableCellTextAlignmentStyleOperation extends AbstractTableCellStyleOperation<JComponent, TextAlignmentProperty.TextAlign> {

	public TableCellTextAlignmentStyleOperation(StylableCellFormatHandler formatHandler) {
		super(formatHandler);
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.TEXT_ALIGN;
	}

	@Override
	public void executeOperation(DashboardUIContext context, JComponent component, TextAlignmentProperty.TextAlign value) {
		// A null value leaves the handler's current alignment in place, either an earlier setting
		// or 0.
		if (value != null) {
			// Uses the same numbers as the handler's column mapping: JUSTIFY and LEFT give 2,
			// RIGHT gives 3, CENTER gives 1.
			switch (value) {
				case LEFT:
				case JUSTIFY:
					getFormatHandler().setTextAlignment(2);
				break;
				case RIGHT:
					getFormatHandler().setTextAlignment(3);
				break;
				case CENTER:
					getFormatHandler().setTextAlignment(1);
				break;
				// Any remaining constant changes nothing.
				default:
			}
		}
	}

}
