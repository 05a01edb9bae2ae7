/*
 * Records a background color for one table column; the handler later wraps it into a unique cell
 * background when it builds cell formats for that column.
 */
package com.calnolio.common.dom.base.style.operation.table;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;

import javax.swing.JComponent;

public class TableColumnBackgroundStyleOperation extends AbstractColumnCellStyleOperation<JComponent, ColorConfigElement> {

	public TableColumnBackgroundStyleOperation(StylableCellFormatHandler formatHandler, int columnIndex) {
		super(formatHandler, columnIndex);
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.BACKGROUND_COLOR;
	}

	@Override
	public void executeOperation(DashboardUIContext context, JComponent component, ColorConfigElement value) {
		// The value must not be null, and the paint it builds must be a Color, because the handler
		// casts it when applying BACKGROUND_COLOR.
		executeOperation(component, value.getPaintBuilder().getPaint());
	}

}
