/*
 * Records a text alignment for one column; it is stored as the TextAlign constant and only mapped
 * to a number when the handler builds that column's cell formats, where it overrides the
 * table-wide alignment.
 */
package com.calnolio.common.dom.base.style.operation.table;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.TextAlignmentProperty;

import javax.swing.JComponent;

public class TableColumnTextAlignmentStyleOperation extends AbstractColumnCellStyleOperation<JComponent, TextAlignmentProperty.TextAlign> {

	public TableColumnTextAlignmentStyleOperation(StylableCellFormatHandler formatHandler, int columnIndex) {
		super(formatHandler, columnIndex);
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.TEXT_ALIGN;
	}

	@Override
	public void executeOperation(DashboardUIContext context, JComponent component, TextAlignmentProperty.TextAlign value) {
		// Null is not stored, since the handler's switch on the stored value would fail on null.
		if (value != null) {
			putPropertyValue(value);
		}
	}

}
