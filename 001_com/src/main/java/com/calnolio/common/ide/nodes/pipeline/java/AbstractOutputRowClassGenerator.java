/*
 * Generates the source of a nested output-row class, MyOutputDataRow, which extends
 * DynamicIDEOutputDataRow and wraps an OutputDataRow delegate. Its fields are not final, because
 * the generated load, write and reset methods reassign them. The generated code fills the fields,
 * either directly or through load from a MyInputDataRow. write then copies each field into the
 * delegate by column index, writes the row and resets the fields to the null values that
 * subclasses supply. Subclasses also supply the conversion expression for each column that load
 * copies.
 */
package com.calnolio.common.ide.nodes.pipeline.java;

import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.IDESourceCodeFiller;

import java.util.function.Supplier;

import ln.base_data.DataType;
import ln.base_data.other.Unknown;
import ln.base_data.text.Identifier;
import ln.base_util.FormatUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractOutputRowClassGenerator extends RowClassGenerator
{
    public static final String CLASS_NAME = "MyOutputDataRow";
    public static final String SUPER_CLASS_NAME = "DynamicIDEOutputDataRow";

    public AbstractOutputRowClassGenerator(Supplier<ColumnMetaData> metaDataSupplier,
            Supplier<ColumnMetaData> secondaryMetaDataSupplier)
    {
        // false means no "final " prefix on the field declarations, because reset and load assign
        // the fields repeatedly.
        super(metaDataSupplier, secondaryMetaDataSupplier, false);
    }

    @Override
    protected int addMemberDeclaration(IDESourceCodeFiller builder, ColumnMetaData metaData, NodeResolver resolver)
    {
        int newWidth = super.addMemberDeclaration(builder, metaData, resolver);
        builder.appendLine("private OutputDataRow delegate;");
        builder.newLine();
        return newWidth;
    }

    @Override
    protected String getClassName()
    {
        // The header is written as "private static class " plus this value, so the extends clause
        // has to be part of the name.
        return CLASS_NAME + " extends " + SUPER_CLASS_NAME;
    }

    @Override
    protected void addConstructor(IDESourceCodeFiller builder, ColumnMetaData metaData, int width)
    {
        builder.appendLine("MyOutputDataRow(OutputDataRow delegate) {");
        builder.incIndent();
        // The generated constructor only stores the delegate, so the fields start from their
        // declared initializers or from Java defaults.
        builder.appendLine("this.delegate = delegate;");
        closeCurlyBracket(builder, false);
    }

    @Override
    protected void addMethods(IDESourceCodeFiller builder, ColumnMetaData metaData,
            @Nullable ColumnMetaData secondaryMetaData, int width)
    {
        // The base class first emits any converter getters. The load, write and reset methods
        // follow.
        super.addMethods(builder, metaData, secondaryMetaData, width);
        builder.newLine();
        // the load method copies matching columns from the input row, converting them as needed
        if (secondaryMetaData != null)
        {
            // load is generated only when secondary metadata is supplied. It assigns only columns
            // that have a known target type and also exist in the secondary metadata.
            builder.appendLine("void load(MyInputDataRow input) {");
            builder.incIndent();
            for (int i = 0; i < metaData.getColumnCount(); i++)
            {
                DataType targetDataType = metaData.getDataTypeBuilder(i).getBaseDataType();
                Identifier id = metaData.getColumnIdentifier(i);
                if (targetDataType != null && !Util.equals(targetDataType, Unknown.TYPE)
                        && secondaryMetaData.containsColumn(id))
                {
                    String columnID = id.stringValue();
                    // The source type is looked up by identifier, not by index, so the input and
                    // output column orders may differ.
                    DataType sourceDataType = secondaryMetaData.getDataTypeBuilder(id).getBaseDataType();
                    String statement = getLoadStatement(columnID, sourceDataType, targetDataType);
                    builder.appendLine(FormatUtil.left(columnID, width) + " = " + statement + ";");
                }
            }
            closeCurlyBracket(builder, true);
        }
        // Every known-type field is pushed to the delegate. The delegate then writes the row, and
        // reset clears the fields so values do not carry over into the next row.
        builder.appendLine("void write() throws ScriptExecutionException {");
        builder.incIndent();
        for (int i = 0; i < metaData.getColumnCount(); i++)
        {
            DataType dataType = metaData.getDataTypeBuilder(i).getBaseDataType();
            if (dataType != null && !Util.equals(dataType, Unknown.TYPE))
            {
                // i is the column's position in metaData, so skipping unknown columns keeps each
                // remaining column at its own index rather than shifting later ones down.
                builder.appendLine("delegate.set(" + i + ", "
                        + metaData.getColumnIdentifier(i).stringValue() + ");");
            }
        }
        builder.newLine();
        builder.appendLine("delegate.write();");
        builder.appendLine("reset();");
        closeCurlyBracket(builder, true);

        // reset assigns each known-type field the value from getNullValue.
        builder.appendLine("void reset() {");
        builder.incIndent();
        for (int i = 0; i < metaData.getColumnCount(); i++)
        {
            DataType type = metaData.getDataTypeBuilder(i).getBaseDataType();
            if (type != null && !Util.equals(type, Unknown.TYPE))
            {
                builder.appendLine(FormatUtil.left(metaData.getColumnIdentifier(i).stringValue(), width) + " = "
                        + getNullValue(type) + ";");
            }
        }
        closeCurlyBracket(builder, false);
    }

    /**
     * Returns the expression that converts input.<columnID> from sourceType to targetType.
     */
    protected abstract String getLoadStatement(String columnID, DataType sourceType, DataType targetType);

    /**
     * Returns the source literal used to clear a field of the given type.
     */
    protected abstract String getNullValue(DataType type);
}
