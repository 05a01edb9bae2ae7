package com.calnolio.common.dom.script.elements.tasks.pipeline;

import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import ln.base_data.DataType;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.source.api.ScriptUtil;

/**
 * This util class builds source code fragments for the inner data row classes of a generated data pipeline.
 * <p>
 * Columns of differing data types are converted with the {@code convert} method of the output column's type.
 */
public final class DataPipelineInnerClassSourceCodeUtil {

    /**
     * Utility class with static methods only; the constructor throws so that it is never
     * instantiated, not even by reflection.
     */
    private DataPipelineInnerClassSourceCodeUtil() {
        throw new AssertionError();
    }

    public static void addConstructor(StringBuilder sb) {
        sb.append("  MyOutputDataRow(OutputDataRow delegate) ").append("{").append("\n")
          .append("    this.delegate = delegate;").append("\n").append("  ").append("}").append("\n\n");
    }

    /**
     * Emits load(), which copies each output column from the input row of the same name. Columns
     * with an Unknown base type, and columns missing from the input, get no assignment here and
     * keep the value set by reset().
     */
    public static void addLoad(DataRowMetaData outMetaData, DataRowMetaData inMetaData, StringBuilder sb, int maxColumnNameLength) {
        sb.append("  void load(MyInputDataRow input) ").append("{").append("\n");

        for (int i = 0; i < outMetaData.getColumnCount(); i++) {
            UserDefinedDataType udt = outMetaData.getDataType(i);
            // Unknown columns are skipped here just as in write and reset, so no member is
            // referenced for them.
            if (Util.equals(udt.getBaseDataType(), Unknown.TYPE)) {
                continue;
            }

            String columnName = outMetaData.getColumnName(i);
            String memberName = InternalScriptUtil.convertToJavaIdentifier(columnName);

            // output columns that are not contained in input meta data should always be NIL; this is already
            // handled by the reset method; we make no conversion here
            if (!inMetaData.containsColumnName(columnName)) {
                continue;
            }

            // copy columns which are equal (data type id references)
            if (udt.equals(inMetaData.getDataType(columnName))) {
                sb.append("    ").append(ScriptUtil.fillTrailingSpace(memberName, maxColumnNameLength))
                  .append(" = ").append("input.").append(memberName).append(";").append("\n");
            } else { // perform data type conversion for columns of different type if in+out meta data contain the same column name
                // TODO auto convert types?

                String memberTypeName = udt.getBaseDataType().NIL().getClass().getSimpleName() + ".TYPE";
                // call the convert method of out type with the in type's member flow
                sb.append("    ").append(ScriptUtil.fillTrailingSpace(memberName, maxColumnNameLength))
                  .append(" = ").append(memberTypeName).append(".convert(").append("input.").append(memberName)
                  .append(");").append("\n");
            }
        }
        sb.append("  ").append("}").append("\n\n");
    }

    public static void addGetter(DataRowMetaData metaData, StringBuilder sb) {
        if (metaData.getColumnCount() > 0) {
            sb.append("  <T> T getData(String columnName) ").append("{").append("\n")
              .append("    return delegate.getData(columnName);").append("\n").append("  ").append("}").append("\n\n");
        }
    }

    /**
     * Emits write(). It passes each non-Unknown column to the delegate by its position in the meta
     * data, then writes the row and calls reset(), so no value carries over into the next row.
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
            sb.append("    delegate.set(").append(i).append(", ").append(columnName).append(");").append("\n");
        }

        if (addBlankLine) {
            sb.append("\n");
        }
        sb.append("    delegate.write();").append("\n").append("    reset();").append("\n");
        sb.append("  ").append("}").append("\n\n");
    }

    /**
     * Emits reset(), which sets every non-Unknown member to the NIL constant of its type's class,
     * using the simple class name. The generated source must therefore import those classes.
     */
    public static void addReset(DataRowMetaData metaData, StringBuilder sb, int maxColumnNameLength) {
        sb.append("  private void reset() ").append("{").append("\n");

        for (int i = 0; i < metaData.getColumnCount(); i++) {
            DataType dataType = metaData.getDataType(i).getBaseDataType();
            if (Util.equals(dataType, Unknown.TYPE)) {
                continue;
            }

            String columnName = InternalScriptUtil.convertToJavaIdentifier(metaData.getColumnName(i));

            sb.append("    ").append(ScriptUtil.fillTrailingSpace(columnName, maxColumnNameLength));
            sb.append(" = ").append(dataType.NIL().getClass().getSimpleName())
              .append(".NIL;").append("\n");
        }
        sb.append("  ").append("}").append("\n");
    }
}
