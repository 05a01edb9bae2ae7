/*
 * Base for generators that write a nested row class from column metadata. fillSourceCode fetches
 * the primary metadata, and the secondary metadata if a supplier was given. It then writes the
 * header, the field declarations, the constructor, the methods and the closing brace, in that
 * order. The name width returned while declaring fields is passed on to the constructor and the
 * methods for aligning assignments. Subclasses supply the class name, field types, initial values
 * and constructor, and decide whether one typed getter per distinct Java type is emitted.
 */
package com.calnolio.common.ide.nodes.pipeline.java;

import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.IDESourceCodeFiller;
import com.calnolio.common.ide.nodes.java.SourceCodeGenerator;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import ln.base_data.DataType;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

abstract class RowClassGenerator implements SourceCodeGenerator
{
    private final Supplier<ColumnMetaData> metaDataSupplier;
    @Nullable
    private final Supplier<ColumnMetaData> secondaryMetaDataSupplier;
    /**
     * Holds "final " for input rows and an empty string for output rows. It is prefixed to every
     * field declaration.
     */
    private final String finalPrefix;

    RowClassGenerator(Supplier<ColumnMetaData> metaDataSupplier,
            @Nullable Supplier<ColumnMetaData> secondaryMetaDataSupplier, boolean isInput)
    {
        this.metaDataSupplier = metaDataSupplier;
        this.secondaryMetaDataSupplier = secondaryMetaDataSupplier;
        // input row members are assigned once in the constructor and can therefore be final
        finalPrefix = isInput ? "final " : "";
    }

    /**
     * Expects a matching incIndent earlier, because it lowers the indent before writing the brace.
     */
    protected final void closeCurlyBracket(IDESourceCodeFiller builder, boolean emptyLine)
    {
        builder.decIndent();
        builder.appendLine("}");
        if (emptyLine)
        {
            builder.newLine();
        }
    }

    /**
     * Must produce text that is valid after "private static class ", such as a name followed by an
     * extends clause.
     */
    protected abstract String getClassName();

    private void writeClassHeader(IDESourceCodeFiller builder, DataRowMetaData metaData)
    {
        builder.appendLine("private static class " + getClassName() + " {");
        builder.incIndent();
    }

    /**
     * Declares one member per known column and returns the length of the longest column name, used for aligning
     * assignments.
     */
    protected int addMemberDeclaration(IDESourceCodeFiller builder, ColumnMetaData metaData, NodeResolver resolver)
    {
        // If no column has a known type, the width stays 0 and no blank line is written after the
        // fields.
        int width = 0;
        boolean first = true;
        for (int i = 0; i < metaData.getColumnCount(); i++)
        {
            // The type is resolved through the resolver, and its base type decides both whether
            // the field is declared and what Java type it gets.
            UserDefinedDataType type = metaData.getDataTypeBuilder(i).getUserDefinedDataType(resolver);
            if (!Util.equals(type.getBaseDataType(), Unknown.TYPE))
            {
                first = false;
                String colID = metaData.getColumnIdentifier(i).stringValue();
                width = Math.max(width, colID.length());
                builder.append(finalPrefix + getMemberType(type.getBaseDataType()) + " " + colID);
                // Subclasses that return true must also override getInitialValue, because the
                // default returns null, which would be written as the text "null".
                if (initMember(type.getBaseDataType()))
                {
                    String initialValue = getInitialValue(type.getBaseDataType());
                    builder.appendLine(" = " + initialValue + ";");
                }
                else
                {
                    builder.appendLine(";");
                }
            }
        }
        if (!first)
        {
            builder.newLine();
        }
        return width;
    }

    protected abstract void addConstructor(IDESourceCodeFiller builder, ColumnMetaData metaData, int width);

    protected abstract String getMemberType(DataType type);

    protected void addMethods(IDESourceCodeFiller builder, ColumnMetaData metaData,
            @Nullable ColumnMetaData secondaryMetaData, int width)
    {
        if (needsConverterMethods())
        {
            // The set holds the Java type names already given a getter, so two columns that map to
            // the same Java type produce a single method.
            Set<String> dataTypes = new HashSet<>();
            String javaType;
            for (int i = 0; i < metaData.getColumnCount(); i++)
            {
                DataType type = metaData.getDataTypeBuilder(i).getBaseDataType();
                javaType = DataUtil.getJavaTypeName(type);
                // add runs last, so columns that are unknown or excluded from conversion never
                // take up a Java type name.
                if (!Util.equals(type, Unknown.TYPE) && !DataUtil.preventConversionInPipeline(type)
                        && dataTypes.add(javaType))
                {
                    String methodNamePostfix = getJavaTypeMethodName(type);
                    builder.newLine();
                    builder.appendLine(
                            "public " + javaType + " get" + methodNamePostfix + "(String columnName) {");
                    builder.incIndent();
                    // Each getter forwards by column name to the delegate field, which subclasses
                    // declare.
                    builder.appendLine("return delegate.get" + methodNamePostfix + "(columnName);");
                    closeCurlyBracket(builder, false);
                }
            }
        }
    }

    protected abstract boolean needsConverterMethods();

    protected boolean initMember(DataType type)
    {
        return false;
    }

    protected String getInitialValue(DataType type)
    {
        return null;
    }

    protected final String getJavaTypeMethodName(DataType type)
    {
        String javaType = DataUtil.getJavaTypeName(type);
        // The first letter is upper-cased, so "int" becomes "Int", and an array marker is then
        // replaced, so "byte[]" becomes "ByteArray".
        String methodNamePostfix = javaType.substring(0, 1).toUpperCase()
                + javaType.substring(1, javaType.length());
        if (methodNamePostfix.contains("[]"))
        {
            methodNamePostfix = methodNamePostfix.substring(0, methodNamePostfix.indexOf("[]")) + "Array";
        }
        return methodNamePostfix;
    }

    private void writeClassFooter(IDESourceCodeFiller builder)
    {
        builder.decIndent();
        builder.appendLine("}");
    }

    @Override
    public final void fillSourceCode(IDESourceCodeFiller builder, NodeResolver resolver)
    {
        ColumnMetaData metaData = metaDataSupplier.get();
        // The secondary metadata stays null when no supplier was given, and addMethods receives it
        // as null.
        ColumnMetaData secondaryMetaData = secondaryMetaDataSupplier == null ? null : secondaryMetaDataSupplier.get();
        writeClassHeader(builder, metaData.createDataRowMetaData(resolver));
        // The returned width must be computed before the constructor and methods are written,
        // because both align assignments with it.
        int width = addMemberDeclaration(builder, metaData, resolver);
        addConstructor(builder, metaData, width);
        addMethods(builder, metaData, secondaryMetaData, width);
        writeClassFooter(builder);
    }
}
