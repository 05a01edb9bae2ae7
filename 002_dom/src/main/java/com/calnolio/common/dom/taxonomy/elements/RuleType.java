/*
 * Enumerates the two rule types, each with a display name and a string key. Every type returns
 * Symbol.NIL as its symbol, and toString renders the display name through the display-format
 * manager.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.taxonomy.elements.enums.Selectable;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * The supported rule types
 *
 */
public enum RuleType implements Selectable {

	/** sum */
	SUMME(UIText.DE("Summe"), "keyTableColumnSum"),
	/** per row */
	ROW(UIText.DE("je Zeile"), "keyTableColumnRow");

	@NotNull
	private final UIText nameData;
    /**
     * Per-type key string, exposed through getKey.
     */
    private final String key;

    RuleType(@NotNull UIText name, String key) {
		nameData = name;
        this.key = key;
    }

	@Override
	public @NotNull UIText getNameData() {
		return nameData;
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return Symbol.NIL;
	}

    public String getKey() {
        return key;
    }

    @Override
	public String toString() {
		return DisplayDataFormatContextManager.toDisplayString((Data) nameData);
	}

	/**
	 * Builds a new array on each call, in declaration order, so callers may change it freely.
	 */
	public static RuleType[] getRuleTypes() {
		return new RuleType[] { SUMME, ROW };
	}

}
