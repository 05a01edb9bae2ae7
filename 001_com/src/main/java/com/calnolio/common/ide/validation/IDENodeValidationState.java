package com.calnolio.common.ide.validation;

import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.awt.Color;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of the validation of a {@link IDENode} or node tree.
 *
 * <p>Enumeration is sorted such that states with higher ordinal take priority to display.
 *
 */
public enum IDENodeValidationState {
    /** Default state, or anything unknown */
    UNKNOWN(
            Symbol.SMALL_STOP_16,
            null
    ),
    /** Nodes are valid. Nothing to add. */
    VALID(
            Symbol.NIL,
            null
    ),
    /** Nodes have warnings which can give a hint to check something. */
    WARNING(
            Symbol.SMALL_WARNING_16,
            LookAndFeel.COLOR_FOREGROUND_ORANGE
    ),
    /** Scripts have validity problems after upgrade. Needs manual validation. */
    INVALID_VERSION(
            Symbol.SMALL_CLOCK,
            LookAndFeel.COLOR_FOREGROUND_RED
    ),
    /** Nodes are invalid, and errors occurred during validation or validation could not run. */
    ERROR(
            Symbol.SMALL_ERROR_16,
            LookAndFeel.COLOR_FOREGROUND_RED
    ),
    /** Validation for nodes did not start yet, and runs pending. */
    SCHEDULED(
            Symbol.SMALL_PAUSE,
            LookAndFeel.COLOR_FOREGROUND_GREY
    ),
    /** Validation for nodes currently running. */
    VALIDATING(
            Symbol.SMALL_GEAR_16,
            LookAndFeel.COLOR_FOREGROUND_GREY
    );

    private final Symbol symbol;
    private final Color color;

    IDENodeValidationState(@NotNull Symbol symbol, Color color) {
        this.symbol = symbol;
        this.color = color;
    }

    /**
     * Picks the highest ordinal. For example, worstOf(WARNING, VALID, ERROR) gives ERROR, and a
     * pending or running state outranks every result state.
     */
    public static IDENodeValidationState worstOf(IDENodeValidationState validationState, IDENodeValidationState... validationStates) {
        if (validationStates == null || validationStates.length == 0) {
            return validationState;
        }

        IDENodeValidationState worst = validationState;
        for (IDENodeValidationState other : validationStates) {
            // A null element in the varargs causes an exception here.
            if (other.ordinal() > worst.ordinal()) {
                worst = other;
            }
        }
        return worst;
    }

    public Symbol createCascadingSymbol(@NotNull Symbol icon) {
        // States whose symbol is NIL leave the icon unchanged instead of stacking an empty
        // overlay.
        if(symbol.isNIL()) {
            return icon;
        }
        return Symbol.createCascadingSymbol(new Symbol[]{icon, symbol});
    }

    public LNCellFormat createRowFormat(LNCellFormat baseFormat) {
        // States without a colour reuse the base format itself; the others get a modified copy so
        // the base stays unchanged.
        if (color == null) {
            return baseFormat;
        }
        LNCellFormat format = baseFormat.cloneFormat();
        format.setForeground(color);
        return format;
    }

    @Nullable
    public Color getColor() {
        return color;
    }
}
