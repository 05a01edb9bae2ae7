package com.calnolio.common.ide.widgets.listeditormodel.column;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;

/**
 * A simple value column in which a {@link Data} is shown and set.
 *
 * @param <T> The object which owns the data.
 */
public class DefaultDataValueColumn<T extends ComplexProperty, S extends Data> implements Column<T> {
    private final IDEContext ideContext;
    private final DataType<S> dataType;
    private final Function<T, S> valueGetter;
    private final BiConsumer<T, S> valueSetter;
    private final IntFunction<Data> labelFunction;
    /**
     * Set only by the constructor, and it decides both the cell format and the cell type.
     */
    private boolean editable;

    /**
     * Creates a new instance.
     *
     * @param ideContext    The resource object.
     * @param dataType      The column dataType.
     * @param valueGetter   A function which is called to retrieve the value from the owner.
     * @param valueSetter   A function which is called to set the value of the owner.
     * @param labelFunction A function which is called to retrieve the label of the column.
     */
    public DefaultDataValueColumn(IDEContext ideContext,

                                  DataType<S> dataType,
                                  Function<T, S> valueGetter,
                                  BiConsumer<T, S> valueSetter,
                                  IntFunction<Data> labelFunction) {
        this(ideContext, dataType, valueGetter, valueSetter, labelFunction, true);
    }

    /**
     * Creates a new instance.
     *
     * @param ideContext    The resource object.
     * @param dataType      The column dataType.
     * @param valueGetter   A function which is called to retrieve the value from the owner.
     * @param valueSetter   A function which is called to set the value of the owner.
     * @param labelFunction A function which is called to retrieve the label of the column.
     * @param editable      A boolean if the value can be edited or is just for display
     */
    public DefaultDataValueColumn(IDEContext ideContext,
                                  DataType<S> dataType,
                                  Function<T, S> valueGetter,
                                  BiConsumer<T, S> valueSetter,
                                  IntFunction<Data> labelFunction,
                                  boolean editable) {
        this.ideContext = ideContext;
        this.dataType = dataType;
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
        this.labelFunction = labelFunction;
        this.editable = editable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue(T property, int row) {
        return valueGetter.apply(property);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateRowObject(T property, Object value, int row) {
        // Null-tolerant comparison against the raw cell value. The value is converted only when it
        // differs, so a unchanged value is never converted or written.
        boolean propertyChanged = !Util.equals(valueGetter.apply(property), value);
        if (propertyChanged) {
            // The raw cell value is converted to the column's data type before it is handed to the
            // setter.
            valueSetter.accept(property, DataFieldUtil.convertToData(dataType, value));
        }
        return propertyChanged;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNCellFormat getCellFormat(T property) {
        // A fresh clone on every call means callers can change the returned format without
        // touching the shared factory format.
        return editable ?
                DataFieldCellFormatFactory.getCellFormat(ideContext, dataType).cloneFormat()
                : DataFieldCellFormatFactory.getNonEditableCellFormat(UserDefinedDataType.valueOf(dataType)).cloneFormat();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Data getColumnLabel(int row) {
        // The row index is passed to the label function unchanged.
        return labelFunction.apply(row);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNTableCellType getCellType(T property) {
        // Read-only columns turn off copy and paste so a paste cannot write into them.
        return editable ?
                DataFieldCellFormatFactory.getCellType(dataType)
                : LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }
}
