package com.calnolio.common.ide.sections.rows;

import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import org.jetbrains.annotations.Nullable;

/**
 * A panel for IDE purposes to which rows are added, each made of a label or
 * caption component and a {@link RowMainComponent}.
 * Apart from {@link #addRow(LNLabel, RowMainComponent, FormAlignment)}, the
 * methods throw an {@link UnsupportedOperationException} unless implemented.
 */
public interface IDERowPanel {

    /**
     * The only method every implementation must provide; the other overloads throw unless
     * overridden.
     */
    void addRow(LNLabel label, RowMainComponent rowMainComponent, FormAlignment rowAlignment);

    /**
     * Add a row that is fillable.
     * <p>
     * Fillable means that if the panel is larger than its content size then this
     * row will expand.
     *
     * @param label The label that should be added with the given node, <br>
     * <code>null</code> if no label should be added.
     * @param rowAlignment Specifies the alignment of the component, the alignment
     * of the label is <code>FormAlignment.LABEL_WEST</code>.
     */
    public default void addFillableRow(LNLabel label, RowMainComponent rowMainComponent, FormAlignment rowAlignment) {
        // Implementations that do not support fillable rows inherit this exception.
        throw new UnsupportedOperationException("snh: method not implemented");
    }

    public default void addRow(@Nullable Object nodeId, LNLabel label, RowMainComponent rowMainComponent,
            FormAlignment rowAlignment) {
        throw new UnsupportedOperationException("snh: method not implemented");
    }

    public default void addRow(@Nullable Object nodeId, @Nullable RowVisibilityCallback visibilityCallback,
            LNLabel label, RowMainComponent rowMainComponent, FormAlignment rowAlignment) {
        throw new UnsupportedOperationException("snh: method not implemented");
    }

    public default void addRow(@Nullable Object nodeId, @Nullable RowVisibilityCallback visibilityCallback,
            RowMainComponent preLabelComponent, RowMainComponent postLabelComponent, FormAlignment rowAlignment) {
        throw new UnsupportedOperationException("snh: method not implemented");
    }

    public default void registerUsabilityCallback(Usable.Callback callback) {
        throw new UnsupportedOperationException("snh: method not implemented");
    }

    //---------------------------------
    // RowVisibilityCallback
    //---------------------------------

    @FunctionalInterface
    interface RowVisibilityCallback {

        /**
         * Returns whether the row should actually take the requested visibility.
         */
        boolean shouldSetVisible(boolean visible);
    }
}
