/*
 * Generates an input-row class whose fields use plain Java types and are read through typed
 * getters, except for types that DataUtil keeps unconverted.
 */
package com.calnolio.common.ide.nodes.pipeline.java;

import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.lisa.datawrapper.DataUtil;

import java.util.function.Supplier;

import ln.base_data.DataType;

public class InputRowClassGenerator extends AbstractInputRowClassGenerator
{

    public InputRowClassGenerator(Supplier<ColumnMetaData> metaDataSupplier)
    {
        super(metaDataSupplier, null);
    }

    @Override
    protected String getMemberType(DataType dataType)
    {
        // Types excluded from conversion keep their wrapper class name. All other types use the
        // Java type name that DataUtil gives for them.
        return DataUtil.preventConversionInPipeline(dataType)
                ? dataType.NIL().getClass().getSimpleName() : DataUtil.getJavaTypeName(dataType);
    }

    @Override
    protected String getLoadStatement(DataType type, int columnIndex)
    {
        // For a Java type named "int", for example, getJavaTypeMethodName yields "Int" and the
        // read becomes inputDataRow.getInt(columnIndex).
        return DataUtil.preventConversionInPipeline(type)
                ? "inputDataRow.getData(" + columnIndex + ")"
                : "inputDataRow.get" + getJavaTypeMethodName(type) + "(" + columnIndex + ")";
    }

    @Override
    protected boolean needsConverterMethods()
    {
        // true makes the base class emit one get<Type>(String) method for each distinct Java type.
        return true;
    }
}
