package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter}.
 * <p>
 * The formatter a cell uses when its format names none: data values are shown in the user's display
 * format, other values by {@code toString()}; a {@link Symbol} value or the symbol of a
 * {@link SymbolOwner} value is shown in front of the text.
 */
public class DefaultLNCellContentFormatter implements LNCellContentFormatter<Object> {

	/** The shared default formatter, showing symbol and text. */
	public static final DefaultLNCellContentFormatter INSTANCE = new DefaultLNCellContentFormatter();

	private static final int GAP = 4;

	private final boolean showSymbol;
	private final boolean showText;

	/**
	 * A formatter that shows symbol and text.
	 */
	public DefaultLNCellContentFormatter() {
		this(true, true);
	}

	/**
	 * @param showSymbol whether the value's symbol is shown
	 * @param showText whether the value's text is shown
	 */
	public DefaultLNCellContentFormatter(boolean showSymbol, boolean showText) {
		this.showSymbol = showSymbol;
		this.showText = showText;
	}

	@Override
	public int getGap(Object value, byte imagePlacement, UIScaleContext uiScaleContext) {
		return uiScaleContext == null ? GAP : uiScaleContext.scaleValue(GAP);
	}

	@Override
	public String toString(Object value) {
		if (!showText || value == null || value instanceof Symbol) {
			return null;
		}
		if (value instanceof Data) {
			return DisplayDataFormatContextManager.toDisplayString((Data<?>) value);
		}
		return value.toString();
	}

	@Override
	public Symbol getSymbol(Object value) {
		if (showSymbol) {
			if (value instanceof Symbol) {
				return (Symbol) value;
			}
			if (value instanceof SymbolOwner) {
				Symbol symbol = ((SymbolOwner) value).getSymbol();
				if (symbol != null) {
					return symbol;
				}
			}
		}
		return Symbol.NIL;
	}

	@Override
	public LNCellImage getImage(Object value) {
		return value instanceof LNCellImage ? (LNCellImage) value : null;
	}
}
