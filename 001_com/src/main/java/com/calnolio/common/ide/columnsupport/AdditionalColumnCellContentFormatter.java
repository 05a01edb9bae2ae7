package com.calnolio.common.ide.columnsupport;

import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellImage;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Cell content formatter which supports additional columns for the explorer.
 * Currently, icons and strings are supported. Additional gaps between columns
 * are not used.
 *
 */
public class AdditionalColumnCellContentFormatter implements LNCellContentFormatter {

    /**
     * Always zero, so no extra spacing is added between the additional explorer columns.
     */
    @Override
    public int getGap(Object value, byte align, UIScaleContext sc) {
        return 0;
    }

    @Override
    public String toString(Object value) {
        // Only String values produce text; symbols and nulls give null, so those cells show an
        // icon or nothing.
        if (value instanceof String) return (String) value;
        return null;
    }

    @NotNull
    @Override
    public Symbol getSymbol(Object value) {
        // Non-symbol values, including null, map to Symbol.NIL instead of null to keep the NotNull
        // contract.
        if (value instanceof Symbol) {
            return (Symbol) value;
        } else {
            return Symbol.NIL;
        }
    }

    @Override
    public LNCellImage getImage(Object value) {
        return null;
    }
}
