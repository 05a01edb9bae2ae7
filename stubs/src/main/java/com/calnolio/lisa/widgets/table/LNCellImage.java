package com.calnolio.lisa.widgets.table;

import javax.swing.Icon;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellImage}.
 * <p>
 * An image a {@link LNCellContentFormatter} puts into a cell next to (or instead of) the text.
 */
public class LNCellImage {

	private final Icon icon;

	public LNCellImage(Icon icon) {
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}
}
