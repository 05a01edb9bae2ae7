/*
 * Collects table styling and turns it into per-cell formats for the table widget. Style operations
 * write into it first: a table-wide text alignment through setTextAlignment and per-column
 * properties through putColumnProperty. Each call of createCellFormat then starts from the clone
 * of the given custom format, applies the table-wide alignment and afterwards the column's
 * properties, so a column TEXT_ALIGN wins over the table-wide one.
 */
package com.calnolio.common.dom.base.style.operation.table;

import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.TextAlignmentProperty;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableModelHandler;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class StylableCellFormatHandler implements LNTableModelHandler.CellFormatHandler {

	// 0 means no alignment set
	private int textAlignment = 0;
	/**
	 * Maps a column index to its properties; each column holds at most one value per property
	 * type.
	 */
	private Map<Integer, Map<PropertyType, Object>> columnProperties = new HashMap<>();

	/**
	 * Example: table alignment 3 and column 0 holding TEXT_ALIGN CENTER set horizontal alignment
	 * 3, then 1, so cells of column 0 end at 1 and cells of other columns at 3. The row is not
	 * consulted.
	 */
	public LNCellFormat createCellFormat(LNCellFormat customFormat, int row, int column) {
		LNCellFormat cellFormat = customFormat.cloneFormat();
		applyTextAlignment(cellFormat);
		applyColumnProperties(cellFormat, column);
		return cellFormat;
	}

	public boolean isHighLightEditableCells() {
		return false;
	}

	public void putColumnProperty(PropertyType propertyType, int columnIndex, Object propertyValue) {
		// The inner map is created on first use for a column.
		Map<PropertyType, Object> columnMap = this.columnProperties.get(columnIndex);
		if (columnMap == null) {
			columnMap = new HashMap<>();
			this.columnProperties.put(columnIndex, columnMap);
		}
		columnMap.put(propertyType, propertyValue);
	}

	public void setTextAlignment(int alignment) {
		this.textAlignment = alignment;
	}

	private void applyTextAlignment(LNCellFormat cellFormat) {
		try {
			// Skipped while the alignment is still 0, leaving the cloned format's own alignment in
			// place.
			if (this.textAlignment != 0) {
				cellFormat.setHorizontalAlignment(this.textAlignment);
			}
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Applies the style properties stored for the given column.
	 *
	 * @param cellFormat
	 * 		the format to modify
	 * @param columnIndex
	 * 		the index of the Column
	 */
	private void applyColumnProperties(LNCellFormat cellFormat, int columnIndex) {
		Map<PropertyType, Object> columnMap = this.columnProperties.get(columnIndex);
		if (columnMap != null) {
			// HashMap order, so properties are applied in no fixed order; each property type sets
			// a different attribute of the format.
			for (Map.Entry<PropertyType, Object> propertyEntry : columnMap.entrySet()) {
				applyProperty(cellFormat, propertyEntry.getKey(), propertyEntry.getValue());
			}
		}
	}

	/**
	 * applies the Style Property.
	 *
	 * @param cellFormat
	 * 		the format to modify
	 * @param propertyType
	 * 		the type of the style Property (e.g. {@link PropertyType}.TEXT_ALIGN)
	 * @param propertyValue
	 * 		the TextAlign or Color value
	 */
	private void applyProperty(LNCellFormat cellFormat, PropertyType propertyType, Object propertyValue) {
		try {
			switch (propertyType) {
				case TEXT_ALIGN:
					// JUSTIFY is treated like LEFT. A value that is not a TextAlign fails this
					// cast with a ClassCastException.
					switch ((TextAlignmentProperty.TextAlign) propertyValue) {
						case CENTER:
							cellFormat.setHorizontalAlignment(1);
						break;
						case JUSTIFY:
						case LEFT:
							cellFormat.setHorizontalAlignment(2);
						break;
						case RIGHT:
							cellFormat.setHorizontalAlignment(3);
						break;
						default:
							throw new IllegalArgumentException("no defined LNCellFormat for TextAlignmentProperty " + propertyValue);
					}
				break;
				case FONT_COLOR:
					// Color values must be java.awt.Color; the column color operations store a
					// paint that has to satisfy this cast.
					cellFormat.setForeground((Color) propertyValue);
				break;
				case BACKGROUND_COLOR:
					cellFormat.setBackground(new LNCellBackground.Unique((Color) propertyValue, false));
				break;
				default:
					// Not caught below, since only IllegalArgumentException is handled; it reaches
					// the caller of createCellFormat.
					throw new IllegalStateException("Unknown propertyType for this operation - " + propertyType);
			}
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
	}

	private static IllegalArgumentException passThrough(IllegalArgumentException e) {
		return e;
	}

}
