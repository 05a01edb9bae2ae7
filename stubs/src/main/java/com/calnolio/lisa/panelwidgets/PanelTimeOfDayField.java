package com.calnolio.lisa.panelwidgets;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.time.point.TimeOfDay;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelTimeOfDayField}.
 * <p>
 * A field for a time of day ({@link TimeOfDay}, typed as {@code H:mm} or {@code H:mm:ss}) bound to a key of a
 * {@link PanelModel}.
 */
public class PanelTimeOfDayField extends JFormattedTextField implements Usable, XComponent {

	private static final long serialVersionUID = 1L;

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);
	private boolean usable = true;

	/** @param showSeconds whether the seconds are shown */
	public PanelTimeOfDayField(boolean showSeconds) {
		super(new AbstractFormatter() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object stringToValue(String text) throws ParseException {
				if (text == null || text.isBlank()) {
					return TimeOfDay.NIL;
				}
				String[] parts = text.trim().split(":");
				try {
					if (parts.length < 2 || parts.length > 3) {
						throw new NumberFormatException(text);
					}
					int hours = Integer.parseInt(parts[0]);
					int minutes = Integer.parseInt(parts[1]);
					int seconds = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
					if (hours > 23 || minutes > 59 || seconds > 59 || hours < 0 || minutes < 0 || seconds < 0) {
						throw new NumberFormatException(text);
					}
					return TimeOfDay.valueOf(hours, minutes, seconds);
				} catch (NumberFormatException e) {
					throw new ParseException(text, 0);
				}
			}

			@Override
			public String valueToString(Object value) {
				if (!(value instanceof TimeOfDay) || ((TimeOfDay) value).isNIL()) {
					return "";
				}
				String encoded = ((TimeOfDay) value).encode();
				return showSeconds || encoded.length() < 5 ? encoded : encoded.substring(0, 5);
			}
		});
		setFocusLostBehavior(COMMIT_OR_REVERT);
		setColumns(showSeconds ? 8 : 5);
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
	}

	/** Binds the field to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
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
