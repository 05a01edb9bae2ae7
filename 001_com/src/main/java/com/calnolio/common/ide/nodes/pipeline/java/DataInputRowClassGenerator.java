/*
 * Generates an input-row class whose fields keep each column's data wrapper type and are read
 * straight through inputDataRow.getData.
 */
package com.calnolio.common.ide.nodes.pipeline.java;

import com.calnolio.common.ide.data.ColumnMetaData;

import java.util.function.Supplier;

import ln.base_data.DataType;

public class DataInputRowClassGenerator extends AbstractInputRowClassGenerator
{

    public DataInputRowClassGenerator(Supplier<ColumnMetaData> metaDataSupplier)
    {
        super(metaDataSupplier, null);
    }

    @Override
    protected String getLoadStatement(DataType type, int columnIndex)
    {
        return "inputDataRow.getData(" + columnIndex + ")";
    }

    @Override
    protected String getMemberType(DataType type)
    {
        // The field type is the simple name of the type's NIL class, so the values loaded by
        // getData are stored without conversion.
        return type.NIL().getClass().getSimpleName();
    }

    @Override
    protected boolean needsConverterMethods()
    {
        // No typed getters are generated, because every field keeps its wrapper type.
        return false;
    }
}
