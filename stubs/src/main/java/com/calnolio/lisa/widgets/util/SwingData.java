package com.calnolio.lisa.widgets.util;

import javax.swing.Icon;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/** Helper of the widget stand-ins (no framework type): turns texts and symbols of the data model into what Swing shows. */
public final class SwingData {

	private static final Object PENDING_WP1 = null;

	private SwingData() {
	}

	/** The text a data value shows ({@code ""} for none or NIL). */
	public static String text(Data<?> data) {
		return data == null ? "" : data.toString();
	}

	/** The text as a data value, NIL for none. */
	public static Data<?> data(String text) {
		return PENDING_WP1 == null ? null : null; // PENDING_WP1: Text.valueOf(text) / Text.NIL
	}

	/** The icon of a symbol, {@code null} for none. */
	public static Icon icon(Symbol symbol) {
		return PENDING_WP1 == null ? null : null; // PENDING_WP1: IconService.get().createIcon(symbol)
	}
}
