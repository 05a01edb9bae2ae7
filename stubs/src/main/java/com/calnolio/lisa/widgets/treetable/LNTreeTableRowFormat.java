package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat}.
 * <p>
 * The look of a kind of tree table row (a {@code Resources.FORMAT_*} id stands for one): its format when
 * collapsed and expanded, each also for an invalid node, and its height.
 */
public class LNTreeTableRowFormat {

	private final LNCellFormat rowFormat;
	private final LNCellFormat expandedRowFormat;
	private final LNCellFormat invalidRowFormat;
	private final LNCellFormat invalidExpandedRowFormat;
	private final int height;

	/**
	 * @param height the row height in unscaled pixels
	 */
	public LNTreeTableRowFormat(LNCellFormat rowFormat, LNCellFormat expandedRowFormat, LNCellFormat invalidRowFormat,
			LNCellFormat invalidExpandedRowFormat, int height) {
		this.rowFormat = rowFormat;
		this.expandedRowFormat = expandedRowFormat;
		this.invalidRowFormat = invalidRowFormat;
		this.invalidExpandedRowFormat = invalidExpandedRowFormat;
		this.height = height;
	}

	public LNCellFormat getRowFormat() {
		return rowFormat;
	}

	public LNCellFormat getExpandedRowFormat() {
		return expandedRowFormat;
	}

	public LNCellFormat getInvalidRowFormat() {
		return invalidRowFormat;
	}

	public LNCellFormat getInvalidExpandedRowFormat() {
		return invalidExpandedRowFormat;
	}

	/**
	 * @return the row height, scaled for the context (the same expanded or not)
	 */
	public int getHeight(boolean expanded, UIScaleContext uiScaleContext) {
		return uiScaleContext == null ? height : uiScaleContext.scaleValue(height);
	}
}
