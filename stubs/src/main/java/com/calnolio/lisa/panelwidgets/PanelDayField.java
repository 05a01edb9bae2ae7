package com.calnolio.lisa.panelwidgets;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.swing.JFormattedTextField;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.time.point.Date;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelDayField}.
 * <p>
 * A field for a day ({@link Date}, typed as {@code d.M.yyyy}) bound to a key of a {@link PanelModel}.
 */
public class PanelDayField extends JFormattedTextField implements Usable, XComponent {

	private static final long serialVersionUID = 1L;

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("d.M.uuuu");
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.uuuu");

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);
	private boolean usable = true;

	public PanelDayField(PanelModel model, String key) {
		super(new AbstractFormatter() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object stringToValue(String text) throws ParseException {
				if (text == null || text.isBlank()) {
					return Date.NIL;
				}
				try {
					LocalDate day = LocalDate.parse(text.trim(), FORMAT);
					return Date.valueOf(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
				} catch (DateTimeParseException e) {
					throw new ParseException(text, e.getErrorIndex());
				}
			}

			@Override
			public String valueToString(Object value) {
				if (!(value instanceof Date) || ((Date) value).isNIL()) {
					return "";
				}
				Date day = (Date) value;
				return LocalDate.of(day.getYear(), day.getMonth(), day.getDay()).format(SHOWN);
			}
		});
		setFocusLostBehavior(COMMIT_OR_REVERT);
		setColumns(8);
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
		binding.bind(model, key);
		setShowStandardTooltip(true);
	}

	/** Whether the tooltip tells how to type a day. */
	public void setShowStandardTooltip(boolean show) {
		setToolTipText(show ? "TT.MM.JJJJ" : null);
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		setEditable(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
