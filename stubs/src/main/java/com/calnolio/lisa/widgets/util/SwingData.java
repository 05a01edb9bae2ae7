package com.calnolio.lisa.widgets.util;

import javax.swing.Icon;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/** Helper of the widget stand-ins (no framework type): turns texts and symbols of the data model into what Swing shows. */
public final class SwingData {

	private SwingData() {
	}

	/** The text a data value shows ({@code ""} for none or NIL). */
	public static String text(Data<?> data) {
		return data == null ? "" : data.toString();
	}

	/** The text as a data value, NIL for none. */
	public static Data<?> data(String text) {
		return text == null || text.isEmpty() ? Text.NIL : Text.valueOf(text);
	}

	/** The icon of a symbol, {@code null} for none. */
	public static Icon icon(Symbol symbol) {
		return symbol == null ? null : IconService.get().createIcon(symbol);
	}
}
