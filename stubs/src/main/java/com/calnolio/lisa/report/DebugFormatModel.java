package com.calnolio.lisa.report;

import java.awt.Color;

import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.report.DebugFormatModel}.
 * <p>
 * The formats of a viewer of debug data (rows a script run produced): those of the wrapped format model, with the
 * row number column (column 0) in grey on a light background, so that it stands apart from the data.
 */
public class DebugFormatModel implements LNTableFormatModel {
	private static final Color ROW_NUMBER_FOREGROUND = new Color(0x70, 0x70, 0x70);
	private static final LNCellBackground ROW_NUMBER_BACKGROUND = new LNCellBackground.Unique(new Color(0xF2, 0xF2, 0xF2),
			false);

	private final LNTableFormatModel delegate;

	public DebugFormatModel(LNTableFormatModel delegate) {
		this.delegate = delegate;
	}

	public LNTableFormatModel getDelegate() {
		return delegate;
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column, boolean selected) {
		LNCellFormat format = delegate.getCellFormat(row, column, selected);
		if (column != 0 || format == null) {
			return format;
		}
		LNCellFormat rowNumber = format.cloneFormat();
		rowNumber.setForeground(ROW_NUMBER_FOREGROUND);
		rowNumber.setBackground(ROW_NUMBER_BACKGROUND);
		rowNumber.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		return rowNumber;
	}

	@Override
	public LNCellFormat getColumnLabelFormat(int labelRow, int column) {
		return delegate.getColumnLabelFormat(labelRow, column);
	}

	@Override
	public Symbol getSymbol(int row, int column) {
		return delegate.getSymbol(row, column);
	}

	@Override
	public int getColumnWidth(int column, UIScaleContext uiScaleContext) {
		return delegate.getColumnWidth(column, uiScaleContext);
	}

	@Override
	public void setColumnWidth(int column, int width) {
		delegate.setColumnWidth(column, width);
	}

	@Override
	public double getColumnAdjustingWidth(int column) {
		return delegate.getColumnAdjustingWidth(column);
	}

	@Override
	public void setColumnAdjustingWidth(int column, double weight) {
		delegate.setColumnAdjustingWidth(column, weight);
	}
}
