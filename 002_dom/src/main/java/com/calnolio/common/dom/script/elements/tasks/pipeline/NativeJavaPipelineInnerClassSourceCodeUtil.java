/*
 * Appends source text for the MyOutputDataRow inner class of a generated pipeline whose column
 * members hold native Java values instead of data objects. Each method walks the row metadata in
 * column order, skips columns whose base type is Unknown, and turns column names into Java
 * identifiers the same way, so the members named by load, reset and write match. Types flagged by
 * DataUtil.preventConversionInPipeline keep their data-type values: load assigns them without a
 * toX call, reset sets their NIL and addGetter emits no getter for them. Decimal columns are
 * rescaled arithmetically inside the generated load expressions.
 */
package com.calnolio.common.dom.script.elements.tasks.pipeline;

import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.HashSet;
import java.util.Set;

import ln.base_data.DataType;
import ln.base_data.identifier.OID;
import ln.base_data.num.DecimalData;
import ln.base_data.num.FloatData;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.source.api.ScriptUtil;

import org.jetbrains.annotations.NotNull;

/**
 * This util class builds source code fragments for the inner data row classes of a generated data pipeline that
 * works with native Java types.
 * <p>
 * The generated code contains a get method for each Java type contained in the output data model.
 */
public final class NativeJavaPipelineInnerClassSourceCodeUtil {

    /**
     * Throwing here keeps the class from being instantiated, even through reflection.
     */
    private NativeJavaPipelineInnerClassSourceCodeUtil() {
        throw new AssertionError();
    }

    /**
     * The emitted constructor assigns this.delegate, so the surrounding generated class must
     * declare that field for the code to compile.
     */
    public static void addConstructor(StringBuilder sb) {
        sb.append("  MyOutputDataRow(OutputDataRow delegate) ").append("{").append("\n")
          .append("    this.delegate = delegate;").append("\n").append("  ").append("}").append("\n\n");
    }

    /**
     * Emits load, filling each output member from the input member of the same column name; input
     * columns absent from the output metadata are ignored.
     */
    public static void addLoad(DataRowMetaData outMetaData, DataRowMetaData inMetaData, StringBuilder sb, int maxColumnNameLength) {
        sb.append("  void load(MyInputDataRow input) ").append("{").append("\n");

        for (int i = 0; i < outMetaData.getColumnCount(); i++) {
            DataType dataType = outMetaData.getDataType(i).getBaseDataType();
            if (Util.equals(dataType, Unknown.TYPE)) {
                continue;
            }

            String columnName = outMetaData.getColumnName(i);
            UserDefinedDataType udt = outMetaData.getDataType(i);
            String memberName = InternalScriptUtil.convertToJavaIdentifier(columnName);

            // output columns that are not contained in input meta data should always be NIL; this is already
            // handled by the reset method; we make no conversion here
            if (!inMetaData.containsColumnName(columnName)) {
                continue;
            }

            // perform data type conversion for columns with the same column name

            String conversion = buildConversionExpression(udt, memberName, inMetaData.getDataType(columnName));

            if (!DataUtil.preventConversionInPipeline(dataType)) {
                String dataTypeName = DataUtil.getJavaTypeName(dataType);
                dataTypeName = dataTypeName.substring(0, 1).toUpperCase() + dataTypeName.substring(1, dataTypeName.length());
                if(dataTypeName.contains("[]")){
                    dataTypeName = dataTypeName.substring(0, dataTypeName.indexOf("[]")) + "Array";
                }
                sb.append("    ").append(ScriptUtil.fillTrailingSpace(memberName, maxColumnNameLength))
                  .append(" = to").append(dataTypeName).append("(").append(conversion).append(");").append("\n");
            } else {
                // Excluded types get the bare expression, so the member receives the value as the
                // input holds it.
                sb.append("    ").append(ScriptUtil.fillTrailingSpace(memberName, maxColumnNameLength))
                .append(" = ").append(conversion)
                .append(";").append("\n");
            }

        }
        sb.append("  ").append("}").append("\n\n");
    }

    /**
     * Builds the right-hand side for one column, starting from input.member and adding scale
     * arithmetic only when a decimal type is involved. Decimal to float divides by 10^places: two
     * places turns input.x into ((double) input.x) / 100.0. Decimal to decimal multiplies by
     * 10^(outPlaces - inPlaces): 2 to 4 appends " * 100.0", 4 to 2 appends " * 0.01", equal scales
     * add nothing. Float to decimal with two places gives ScriptUtil.round(input.x * 100.0). All
     * other type pairs pass through unchanged.
     */
    @NotNull
    private static String buildConversionExpression(UserDefinedDataType outType, String memberName, UserDefinedDataType inUdtType) {
        StringBuilder conversion = new StringBuilder("input.").append(memberName);

        if (inUdtType.NIL() instanceof DecimalData) {
            if (outType.NIL() instanceof FloatData) {
                double factor = Math.pow(10, ((DecimalData) inUdtType.NIL()).getDecimalPlaces());
                // Inserting the prefix at position 0 before appending the suffix keeps the
                // parentheses balanced around the existing text.
                conversion.insert(0, "((double) ").append(") / ").append(factor);
            } else if (outType.NIL() instanceof DecimalData) {
                int scaleDiff = ((DecimalData) outType.NIL()).getDecimalPlaces() - ((DecimalData) inUdtType.NIL()).getDecimalPlaces();
                if (scaleDiff != 0) {
                    double factor = Math.pow(10, scaleDiff);
                    conversion.append(" * ").append(factor);
                }
            }
        } else if(outType.getBaseDataType().NIL() instanceof DecimalData) {
            if (inUdtType.NIL() instanceof FloatData) {
                double factor = Math.pow(10, ((DecimalData) outType.NIL()).getDecimalPlaces());
                conversion.insert(0, "ScriptUtil.round(").append(" * ").append(factor).append(")");
            }
        }

        return conversion.toString();
    }

    /**
     * Emits one public getter per distinct Java type among convertible output columns, e.g.
     * getDouble(String ...), which forwards its argument to the delegate method with the same
     * suffix.
     */
    public static void addGetter(DataRowMetaData outMetaData, StringBuilder sb, int maxColumnNameLength) {

        Set<String> methodNames = new HashSet<>();

        for (int i = 0; i < outMetaData.getColumnCount(); i++) {

            DataType dataType = outMetaData.getDataType(i).getBaseDataType();
            if (Util.equals(dataType, Unknown.TYPE)) {
                continue;
            }

            if(DataUtil.preventConversionInPipeline(dataType)){
                continue;
            }

            String dataTypeName = DataUtil.getJavaTypeName(dataType);

            // The set is keyed on the Java type name, so a second column of the same type adds no
            // method and the parameter keeps the name of the first such column.
            if(methodNames.contains(dataTypeName)){
                continue;
            }
            methodNames.add(dataTypeName);


            sb.append("\n");

            String memberName = InternalScriptUtil.convertToJavaIdentifier(outMetaData.getColumnName(i));

            String typeSuffix = dataTypeName.substring(0, 1).toUpperCase() + dataTypeName.substring(1, dataTypeName.length());
            if(typeSuffix.contains("[]")){
                typeSuffix = typeSuffix.substring(0, typeSuffix.indexOf("[]")) + "Array";
            }

            sb.append("  public ")
                    .append(dataTypeName)
                    .append(" get")
                    .append(typeSuffix)
                    .append("(String ")
                    .append(ScriptUtil.fillTrailingSpace(memberName, maxColumnNameLength))
                    .append(") ")
                    .append("{")
                    .append("\n");

            sb.append("    return delegate.get")
                    .append(typeSuffix)
                    .append("(")
                    .append(ScriptUtil.fillTrailingSpace(memberName, maxColumnNameLength))
                    .append(")")
                    .append(";")
                    .append("\n");

            sb.append("  ")
                    .append("}")
                    .append("\n\n");

        }


    }

    /**
     * Emits write, which hands each member to the delegate by its metadata index, writes the row
     * and then calls reset so the next row starts from defaults.
     */
    public static void addWrite(DataRowMetaData metaData, StringBuilder sb, boolean addBlankLine) {
        sb.append("  void write() throws ScriptExecutionException ").append("{").append("\n");

        // TODO check for null-pointers
        for (int i = 0; i < metaData.getColumnCount(); i++) {

            DataType dataType = metaData.getDataType(i).getBaseDataType();
            if (Util.equals(dataType, Unknown.TYPE)) {
                continue;
            }

            String columnName = InternalScriptUtil.convertToJavaIdentifier(metaData.getColumnName(i));
            // The index is the loop counter, so a skipped Unknown column leaves a gap instead of
            // shifting later columns down.
            sb.append("    delegate.set(").append(i).append(", ").append(columnName).append(");").append("\n");
        }

        // The flag only adds a blank line between the set calls and the write call.
        if (addBlankLine) {
            sb.append("\n");
        }
        sb.append("    delegate.write();").append("\n").append("    reset();").append("\n");
        sb.append("  ").append("}").append("\n\n");
    }

    /**
     * Emits reset, giving each member a default that matches its native type.
     */
    public static void addReset(DataRowMetaData metaData, StringBuilder sb, int maxColumnNameLength) {
        sb.append("  private void reset() ").append("{").append("\n");

        for (int i = 0; i < metaData.getColumnCount(); i++) {
            UserDefinedDataType udt = metaData.getDataType(i);
            DataType dataType = udt.getBaseDataType();
            if (Util.equals(dataType, Unknown.TYPE)) {
                continue;
            }

            String columnName = InternalScriptUtil.convertToJavaIdentifier(metaData.getColumnName(i));

            sb.append("    ").append(ScriptUtil.fillTrailingSpace(columnName, maxColumnNameLength));
            sb.append(" = ");
            if(DataUtil.preventConversionInPipeline(dataType)){
                // getName yields the fully qualified class name, so the generated reference to NIL
                // does not depend on an import.
                sb.append(dataType.NIL().getClass().getName())
                        .append(".NIL");
            } else if(Util.equals(dataType, OID.TYPE)){
                sb.append("0");
            } else if(dataType.NIL() instanceof NumericData){
                sb.append("0");
            } else if(Util.equals(dataType, Bool.TYPE)){
                sb.append("false");
            } else {
                sb.append("null");
            }
            sb.append(";").append("\n");
        }
        sb.append("  ").append("}").append("\n");
    }

}
