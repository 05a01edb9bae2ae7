/*
 * Generates the source of a nested input-row class, MyInputDataRow, which copies each column out
 * of an InputDataRow into its own field when it is constructed. The base class writes the class
 * header and the field declarations, which are final here because the constructor assigns them
 * once. This class adds a delegate field and the constructor. Subclasses supply the field types
 * and the expression that reads each column by index.
 */
package com.calnolio.common.ide.nodes.pipeline.java;

import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.IDESourceCodeFiller;

import java.util.function.Supplier;

import ln.base_data.DataType;
import ln.base_data.other.Unknown;
import ln.base_util.FormatUtil;
import ln.base_util.Util;

public abstract class AbstractInputRowClassGenerator extends RowClassGenerator
{
    public static final String CLASS_NAME = "MyInputDataRow";

    public AbstractInputRowClassGenerator(Supplier<ColumnMetaData> metaDataSupplier,
            Supplier<ColumnMetaData> secondaryMetaDataSupplier)
    {
        super(metaDataSupplier, secondaryMetaDataSupplier, true);
    }

    @Override
    protected String getClassName()
    {
        return CLASS_NAME;
    }

    @Override
    protected int addMemberDeclaration(IDESourceCodeFiller builder, ColumnMetaData metaData, NodeResolver resolver)
    {
        // The width returned by the base class covers only the column fields, so the delegate
        // field added after it does not affect alignment.
        int newWidth = super.addMemberDeclaration(builder, metaData, resolver);
        builder.appendLine("private InputDataRow delegate;");
        builder.newLine();
        return newWidth;
    }

    @Override
    protected void addConstructor(IDESourceCodeFiller builder, ColumnMetaData metaData, int width)
    {
        builder.appendLine("MyInputDataRow(InputDataRow inputDataRow) {");
        builder.incIndent();
        // Columns whose base type is null or Unknown get no assignment in the generated
        // constructor.
        for (int i = 0; i < metaData.getColumnCount(); i++)
        {
            DataType dataType = metaData.getDataTypeBuilder(i).getBaseDataType();
            if (dataType != null && !Util.equals(dataType, Unknown.TYPE))
            {
                // The column name is padded to the longest name's width, so every " = " lines up
                // in the generated code.
                builder.appendLine(
                        FormatUtil.left(metaData.getColumnIdentifier(i).stringValue(), width) + " = "
                                + getLoadStatement(dataType, i) + ";");
            }
        }
        builder.appendLine("delegate = inputDataRow;");
        closeCurlyBracket(builder, false);
    }

    /**
     * Returns the Java expression that reads column columnIndex from the generated constructor's
     * inputDataRow parameter.
     */
    protected abstract String getLoadStatement(DataType type, int columnIndex);
}
