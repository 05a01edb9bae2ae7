/*
 * Records a foreground color for one table column, which the handler sets as the cell format's
 * foreground when it builds formats for that column.
 */
package com.calnolio.common.dom.base.style.operation.table;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;

import javax.swing.JComponent;

public class TableColumnForegroundStyleOperation extends AbstractColumnCellStyleOperation<JComponent, ColorConfigElement> {

	public TableColumnForegroundStyleOperation(StylableCellFormatHandler formatHandler, int columnIndex) {
		super(formatHandler, columnIndex);
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.FONT_COLOR;
	}

	@Override
	public void executeOperation(DashboardUIContext context, JComponent component, ColorConfigElement value) {
		// Same preconditions as the background operation: a non-null value whose paint is a Color,
		// or the handler's cast fails at format creation.
		executeOperation(component, value.getPaintBuilder().getPaint());
	}

}
