/*
 * Generates an output-row class whose fields use plain Java types where DataUtil allows
 * conversion, and data wrapper types otherwise. Null literals are chosen per type, and load
 * expressions convert each input field through a generated to<Type> call. Decimals are rescaled
 * when decimal places differ or when converting to or from floating point. Only the wrapper-typed
 * fields get an initializer.
 */
package com.calnolio.common.ide.nodes.pipeline.java;

import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.lisa.datawrapper.DataUtil;

import java.util.function.Supplier;

import ln.base_data.DataType;
import ln.base_data.identifier.OID;
import ln.base_data.num.DecimalData;
import ln.base_data.num.FloatData;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class OutputRowClassGenerator extends AbstractOutputRowClassGenerator
{
    public OutputRowClassGenerator(Supplier<ColumnMetaData> metaDataSupplier,
            Supplier<ColumnMetaData> secondaryMetaDataSupplier)
    {
        super(metaDataSupplier, secondaryMetaDataSupplier);
    }

    @Override
    protected String getMemberType(DataType type)
    {
        return DataUtil.preventConversionInPipeline(type)
                ? type.NIL().getClass().getSimpleName() : DataUtil.getJavaTypeName(type);
    }

    @Override
    protected String getLoadStatement(String columnID, DataType sourceType, DataType targetType)
    {
        // Unconverted targets copy the input field as is. Otherwise the result is, for example,
        // toInt(input.qty) wrapped around any rescaling.
        return DataUtil.preventConversionInPipeline(targetType) ? "input." + columnID
                : "to" + getJavaTypeMethodName(targetType) + "("
                        + convertInputExpression(columnID, sourceType, targetType) + ")";
    }

    @Override
    protected String getNullValue(DataType type)
    {
        // Wrapper types are cleared to their NIL constant, written with the fully qualified class
        // name.
        if (DataUtil.preventConversionInPipeline(type))
        {
            return type.NIL().getClass().getName() + ".NIL";
        }
        // RowFormat, Symbol, OID and every numeric type reset to the literal 0.
        if (Util.equals(type, RowFormat.TYPE) || Util.equals(type, Symbol.TYPE) || Util.equals(type, OID.TYPE)
                || type.NIL() instanceof NumericData)
        {
            return "0";
        }
        if (Util.equals(type, Bool.TYPE))
        {
            return "false";
        }
        return "null";
    }

    @Override
    protected String getInitialValue(DataType type)
    {
        return getNullValue(type);
    }

    @Override
    protected boolean needsConverterMethods()
    {
        return true;
    }

    @Override
    protected boolean initMember(DataType type)
    {
        // Only wrapper-typed fields get an initializer. Fields with Java types keep Java's default
        // field values until load or reset assigns them.
        return DataUtil.preventConversionInPipeline(type);
    }

    /**
     * Builds the expression reading the input column, rescaling it when decimal places differ between the source and
     * target types (decimals are held as scaled integer values).
     */
    @NotNull
    private static String convertInputExpression(String columnID, DataType sourceType, DataType targetType)
    {
        // The expression starts as input.<columnID>, and the branches below wrap it or append to
        // it.
        StringBuilder buffy = new StringBuilder("input.").append(columnID);
        if (sourceType.NIL() instanceof DecimalData)
        {
            if (targetType.NIL() instanceof FloatData)
            {
                // With a source of 2 decimal places the factor is 100.0, giving "((double)
                // input.x) / 100.0".
                double factor = Math.pow(10D, ((DecimalData) sourceType.NIL()).getDecimalPlaces());
                buffy.insert(0, "((double) ").append(") / ").append(factor);
            }
            else if (targetType.NIL() instanceof DecimalData)
            {
                // decPl is target places minus source places. From 2 places to 4 it is 2, which
                // appends " * 100.0". From 4 to 2 it is -2, which appends " * 0.01". Equal places
                // leave the expression unchanged.
                int decPl = ((DecimalData) targetType.NIL()).getDecimalPlaces()
                        - ((DecimalData) sourceType.NIL()).getDecimalPlaces();
                if (decPl != 0)
                {
                    buffy.append(" * ").append(Math.pow(10D, decPl));
                }
            }
        }
        else if (targetType.NIL() instanceof DecimalData && sourceType.NIL() instanceof FloatData)
        {
            // With a target of 2 decimal places the result is "IDEUtil.round(input.x * 100.0)".
            // Any other pairing of source and target types leaves the input expression unscaled.
            double factor = Math.pow(10D, ((DecimalData) targetType.NIL()).getDecimalPlaces());
            buffy.insert(0, "IDEUtil.round(").append(" * ").append(factor).append(")");
        }
        return buffy.toString();
    }
}
