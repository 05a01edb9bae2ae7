package com.calnolio.lisa.widgets.periodrangechooser;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.lisa.time.Month;
import com.calnolio.lisa.time.MonthRange;
import com.calnolio.lisa.time.PeriodFactory;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;

import ln.base_data.time.interval.MonthInterval;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserCellEditor}:
 * a table cell editor that chooses a range of months (from, to) within a given range. Its value is a
 * {@link MonthRange}; a cell may hold a {@link MonthRange} or a {@link MonthInterval}.
 */
public class PeriodRangeChooserCellEditor implements LNCellEditor {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserCellEditor.MonthSelectMode}: which months can be chosen. */
	public enum MonthSelectMode {
		/** Every month of the range. */
		ALL_MONTH;
	}

	private final List<Month> months = new ArrayList<>();
	private final JComboBox<Month> fromField;
	private final JComboBox<Month> toField;
	private final InnerFormPanel panel = new InnerFormPanel();
	private LNCellEditorListener listener;
	private boolean usable = true;
	private boolean updating;

	private PeriodRangeChooserCellEditor(MonthRange range, MonthSelectMode mode) {
		MonthInterval interval = LisaTimeLegacyUtil.lisaMonthRangeToMonthInterval(range);
		int year = interval.getStart().getYear();
		int month = interval.getStart().getMonth();
		int endYear = interval.getEnd().getYear();
		int endMonth = interval.getEnd().getMonth();
		while (year < endYear || (year == endYear && month <= endMonth)) {
			months.add(Month.create(year, month));
			month++;
			if (month > 12) {
				month = 1;
				year++;
			}
		}
		fromField = new JComboBox<>(months.toArray(new Month[0]));
		toField = new JComboBox<>(months.toArray(new Month[0]));
		DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, value instanceof Month ? format((Month) value) : value, index, selected, focus);
			}
		};
		fromField.setRenderer(renderer);
		toField.setRenderer(renderer);
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createNoGap(panel);
		layout.addColumn(fromField);
		layout.addColumn(new JLabel(" \u2013 "));
		layout.addColumn(toField);
		fromField.addActionListener(e -> changed());
		toField.addActionListener(e -> changed());
	}

	public static PeriodRangeChooserCellEditor createForMonthSelection(MonthRange range, MonthSelectMode mode) {
		return new PeriodRangeChooserCellEditor(range, mode);
	}

	private static String format(Month month) {
		return String.format("%02d.%d", month.getMonth(), month.getYear());
	}

	private void changed() {
		if (!updating && listener != null) {
			listener.editingCommitRequested(this);
		}
	}

	private void select(int startYear, int startMonth, int endYear, int endMonth) {
		updating = true;
		try {
			fromField.setSelectedItem(find(startYear, startMonth, 0));
			toField.setSelectedItem(find(endYear, endMonth, months.size() - 1));
		} finally {
			updating = false;
		}
	}

	private Month find(int year, int month, int fallbackIndex) {
		for (Month m : months) {
			if (m.getYear() == year && m.getMonth() == month) {
				return m;
			}
		}
		return months.isEmpty() ? null : months.get(fallbackIndex);
	}

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.listener = listener;
	}

	@Override
	public void startEditing(LNCellInfo cellInfo) {
		Object content = cellInfo.getCellContent();
		if (content instanceof MonthRange) {
			content = LisaTimeLegacyUtil.lisaMonthRangeToMonthInterval((MonthRange) content);
		}
		if (content instanceof MonthInterval && !((MonthInterval) content).isNIL()) {
			MonthInterval interval = (MonthInterval) content;
			select(interval.getStart().getYear(), interval.getStart().getMonth(), interval.getEnd().getYear(), interval.getEnd().getMonth());
		} else if (!months.isEmpty()) {
			Month first = months.get(0);
			Month last = months.get(months.size() - 1);
			select(first.getYear(), first.getMonth(), last.getYear(), last.getMonth());
		}
	}

	/** The chosen range (from and to swapped if chosen the wrong way round). */
	@Override
	public Object getCellEditorValue() {
		Month from = (Month) fromField.getSelectedItem();
		Month to = (Month) toField.getSelectedItem();
		if (from == null || to == null) {
			return null;
		}
		return from.compareTo(to) <= 0 ? PeriodFactory.createMonthRange(from, to) : PeriodFactory.createMonthRange(to, from);
	}

	@Override
	public LNKeyStroke[] getReservedKeys() {
		return new LNKeyStroke[0];
	}

	@Override
	public boolean isStartCellEditingOnCellSelecting(Object value) {
		return false;
	}

	@Override
	public JComponent getEditorComponent(Object value) {
		return panel;
	}

	@Override
	public EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
		return keyChar == ' ' ? EditOnKeyInput.START_EDITING : EditOnKeyInput.NO;
	}

	@Override
	public void commitEditing() {
		// the value is read from the fields by getCellEditorValue
	}

	@Override
	public void abortEditing() {
		// the next startEditing sets the fields from the cell again
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		fromField.setEnabled(usable);
		toField.setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
