/*
 * Generates an output-row class whose fields keep each column's data wrapper type. Every field is
 * initialised to that type's NIL constant and is reset to it.
 */
package com.calnolio.common.ide.nodes.pipeline.java;

import com.calnolio.common.ide.data.ColumnMetaData;

import java.util.function.Supplier;

import ln.base_data.DataType;

public class DataOutputRowClassGenerator extends AbstractOutputRowClassGenerator
{
    public DataOutputRowClassGenerator(Supplier<ColumnMetaData> metaDataSupplier,
            Supplier<ColumnMetaData> secondaryMetaDataSupplier)
    {
        super(metaDataSupplier, secondaryMetaDataSupplier);
    }

    @Override
    protected String getMemberType(DataType type)
    {
        return type.NIL().getClass().getSimpleName();
    }

    @Override
    protected String getLoadStatement(String columnID, DataType sourceType, DataType targetType)
    {
        // The generated load converts each input field through the fully qualified target class's
        // TYPE.convert, whatever the source type.
        return targetType.NIL().getClass().getName() + ".TYPE.convert(input." + columnID + ")";
    }

    @Override
    protected String getNullValue(DataType type)
    {
        // The fully qualified name is used so the literal works without an import in the generated
        // code.
        return type.NIL().getClass().getName() + ".NIL";
    }

    @Override
    protected boolean needsConverterMethods()
    {
        return false;
    }

    @Override
    protected boolean initMember(DataType type)
    {
        // Every field is declared with an initializer, so no field starts out as Java null.
        return true;
    }

    @Override
    protected String getInitialValue(DataType type)
    {
        return getNullValue(type);
    }
}
