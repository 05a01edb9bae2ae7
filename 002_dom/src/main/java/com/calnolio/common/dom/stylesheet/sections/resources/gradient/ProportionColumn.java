/*
 * Each row is one GradientConfigContainer of the shared list. getValue turns its proportion into a
 * display number. setValue turns an edited number back and replaces the proportion with a new
 * LNGradientProportion. getCellFormat picks the percentage editor only for relative rows of an
 * editable column.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigContainer;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.LNGradientProportion;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.field.PercentageNumberField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Table column with the share of each gradient segment: a relative share in percent of the
 * gradient (the shares add up to 100 %), or an absolute length in pixels. An edited share keeps
 * its kind.
 */
public class ProportionColumn implements AbstractColumnBasedPanelModelListEditorModel.Column {

	private final List<GradientConfigContainer> gradientConfigs;
	private final boolean editable;
	private final LNCellFormat relativeFormat;

	public ProportionColumn(List<GradientConfigContainer> gradientConfigs, boolean editable) {
		this.gradientConfigs = gradientConfigs;
		this.editable = editable;
		// The format is a clone, so setting the percentage editor leaves the shared
		// FORMAT_TRAVERSABLE_RIGHT untouched; the editor takes fractions from 0 to 1.
		relativeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
		if (editable) {
			relativeFormat.setCellEditor(new PercentageNumberField(new PercentageNumber(0.0, 0, true), 0d, 1d));
		}
	}

	@NotNull
	@Override
	public Data getColumnLabel() {
		return UIText.DE("Anteil");
	}

	@Override
	public Object getValue(int row) {
		LNGradientProportion proportion = gradientConfigs.get(row).getProportion();
		// Relative values are stored in percent and shown as a fraction, so 40 shows as 0.4;
		// absolute values are cut to whole pixels, so 12.7 shows as 12.
		return proportion.isAbsolute() ? new FormattedNumber((long) proportion.getProportionValue(), 0, true)
		        : new PercentageNumber(proportion.getProportionValue() / 100.0, 0, true);
	}

	@Override
	public boolean setValue(int row, Object value) {
		// Returning false reports that nothing changed: for a read-only column, a value that is
		// not a number, or a value equal to the stored one.
		if (!editable || !(value instanceof Number)) {
			return false;
		}
		GradientConfigContainer container = gradientConfigs.get(row);
		boolean absolute = container.getProportion().isAbsolute();
		// a relative share is edited as a fraction (0.4 for 40 %)
		float newValue = absolute ? ((Number) value).floatValue() : (float) (((Number) value).doubleValue() * 100.0);
		if (newValue == container.getProportion().getProportionValue()) {
			return false;
		}
		// A new proportion replaces the old one and takes its kind from the old one, so 0.25
		// entered on a relative row stores 25 as relative.
		container.setProportion(new LNGradientProportion(newValue, absolute));
		return true;
	}

	@Override
	public LNCellFormat getCellFormat(int row, boolean isMasterColumn) {
		// Absolute rows and read-only columns use the shared format, which has no editor.
		return gradientConfigs.get(row).getProportion().isAbsolute() || !editable ? LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT : relativeFormat;
	}

	@Override
	public LNTableCellType getCellType(int row) {
		return LNTableCellType.FORMATTED_NUMBER_CELL_TYPE_TWO_DIGITS;
	}
}
