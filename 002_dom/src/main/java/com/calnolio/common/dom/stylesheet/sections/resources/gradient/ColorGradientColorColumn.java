/*
 * One table column of the gradient element list, showing and editing either the start color (FROM)
 * or the end color (TO) of each row. Values are read and written directly on the list of
 * GradientConfigContainer rows that the list model also holds, so all columns see the same data.
 * Each cell is drawn as a background filled with the color's paint. Editable columns attach a
 * ColorConfigCellEditor seeded with that row's color.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigContainer;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Color;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ColorGradientColorColumn implements AbstractColumnBasedPanelModelListEditorModel.Column {

	
	public enum ColorColumnName
	{
		FROM(UIText.DE("Von")), TO(UIText.DE("Bis"));
		
		@NotNull
		private final Data label;
		
		private ColorColumnName(@NotNull Data label)
		{
			this.label = label;
		}
		
		@NotNull
		public Data getName()
		{
			return label;
		}
	}
		
	private final ColorColumnName columnName;
	private final DOMUIContext context;
	private final List<GradientConfigContainer> gradientConfigs;
	private final boolean editable;
	/**
	 * One format object is reused for every row, and getCellFormat overwrites it on each call, so
	 * a returned format is only valid until the next call.
	 */
	private final LNCellFormat cellFormat;
	
	public ColorGradientColorColumn(DOMUIContext context, ColorColumnName columnName, List<GradientConfigContainer> gradientConfigs, boolean editable) 
	{
		this.columnName = columnName;
		this.context = context;
		this.gradientConfigs = gradientConfigs;
		this.editable = editable;
		cellFormat = new LNCellFormat();
	}

	@NotNull
	@Override
	public Data getColumnLabel()
	{
		return columnName.getName();
	}

	@Override
	public Object getValue(int rowIndex)
	{
		if (columnName == ColorColumnName.FROM) return gradientConfigs.get(rowIndex).getStartColor();
		else return gradientConfigs.get(rowIndex).getEndColor();
	}

	@Override
	public boolean setValue(int rowIndex, Object value)
	{
		LNColorConfig currentValue = (LNColorConfig) value;
		if (columnName ==  ColorColumnName.FROM)
		{
			// The container is only changed when the new color differs from the current one by
			// equals.
			if (!gradientConfigs.get(rowIndex).getStartColor().equals(currentValue))
			{
				gradientConfigs.get(rowIndex).setStartColor(currentValue);
			}
			else return true;
		}
		else
		{
			if (!gradientConfigs.get(rowIndex).getEndColor().equals(currentValue))
			{
				gradientConfigs.get(rowIndex).setEndColor(currentValue);
			}
			else return false;
		}
		return true;
	}

	@Override
	public LNCellFormat getCellFormat(int rowIndex, boolean selected)
	{
		LNColorConfig colorConfig;
		if (columnName == ColorColumnName.FROM) colorConfig = gradientConfigs.get(rowIndex).getStartColor();
		else colorConfig = gradientConfigs.get(rowIndex).getEndColor();
		// Editable columns get a fresh editor bound to this row's color. Read-only columns get a
		// renderer whose content painting does nothing, so only the background color shows.
		if (editable)
			cellFormat.setCellEditor(new ColorConfigCellEditor(context, colorConfig));
		else cellFormat.setCellRenderer(new LNCellRenderer(true)
		{
			@Override
			protected void paintContentAndSelection()
			{

			}
		});
		// The paint is cast to Color, so a color whose builder yields any other Paint type fails
		// here with a ClassCastException.
		cellFormat.setBackground(new LNCellBackground.Unique((Color) colorConfig.getPaintBuilder().getPaint(), false));
		return cellFormat;
	}

	@Override
	public LNTableCellType getCellType(int row)
	{
		return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
	}
}
