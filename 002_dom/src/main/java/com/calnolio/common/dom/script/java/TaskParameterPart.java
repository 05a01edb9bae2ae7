package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.xml.LNElement;

/**
 * A part representing a task parameter in a Java procedure's owner.
 * <P>
 * Each available input and output parameter of the owner has a corresponding
 * {@linkplain TaskParameterPart} owned by the Java procedure.
 * </P>
 */
public class TaskParameterPart extends MemberPart {

    /**
     * Constructor to create a part for a task parameter.
     *
     * @param spec      the part specification
     * @param baseIdent the member part variable name
     * */
    public TaskParameterPart(Editability spec, String baseIdent) {
        super(spec, baseIdent);
    }

    /**
     * Constructor for deserialization.
     *
     * @param context the import export handler
     * @param data    the part xml data
     * */
    public TaskParameterPart(DOMImportExportHandler context, LNElement data) {
        super(context, data);
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public Part createCopy() {
        throw new UnsupportedOperationException();
    }

    @Override
    void readXml(LNElement data) {
        // Nothing persist.
    }

    @Override
    protected Symbol doGetSymbol() {
        return Symbol.SQUARE_GREEN_16;
    }

    @Override
    protected void doKill(DOMExecutionContext execContext) {
        // Nothing to do.
    }

    @Override
    AbstractPartPanel createUI(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
        return new TaskParameterPartUI(uiContext, this);
    }

    /** {@inheritDoc} */
    @Override
    void fillSourceCode(JavaCode.SourceCodeFiller sourceFiller) {
        // Find the owning component of this task parameter.
        ScriptElement taskOwner = getOwner().getOwner();
        // Without a task owner there is no parameter to match, so no accessor is generated.
        if (taskOwner == null) {
            return;
        }

        // Find the parameter handler to use for determining
        // this part's corresponding parameter.
        final TaskParameterHandler handler = findTaskParameterHandler(taskOwner);

        // Determine if this part refers to an input and/or output parameter
        // and generate the corresponding getter and/or setter accordingly.
        for (TaskParameter inputParam : handler.getInputParameter()) {
            DataTypeBuilder dataTypeBuilder = inputParam.getDataTypeBuilder();
            // Inputs without a data type builder are skipped, since the getter needs a type to
            // cast to.
            if (dataTypeBuilder == null) {
                continue;
            }

            UserDefinedDataType type = dataTypeBuilder.getDataType();
            if (Util.equals(inputParam.getName(), getName())) {
                if (sourceFiller.isUseNewData()) {
                    writeTypedInputGetter(sourceFiller, taskOwner, inputParam, type);
                } else {
                    writeInputGetter(sourceFiller, taskOwner, inputParam, type);
                }
                // Only the first matching input is used, so a duplicate input name yields a single
                // getter.
                break;
            }
        }

        for (TaskParameter outputParam : handler.getOutputParameter()) {
            // Outputs without a data type builder are skipped, since the setter's parameter type
            // comes from it.
            if (outputParam.getDataTypeBuilder() == null) {
                continue;
            }

            if (Util.equals(outputParam.getName(), getName())) {
                if (sourceFiller.isUseNewData()) {
                    writeTypedOutputSetter(sourceFiller, taskOwner, outputParam);
                } else {
                    writeOutputSetter(sourceFiller, taskOwner, outputParam);
                }
                // Only the first matching output is used; returning ends generation for this part.
                return;
            }
        }
    }

    /**
     * Determines if this part refers to an input parameter of the task's owner.
     *
     * @return {@code true} if this part refers to an input parameter, {@code false} otherwise
     * */
    boolean isInputParameter() {
        // This lookup runs on every call with no caching, so the result follows the owner's
        // current parameter list.
        final ScriptElement taskOwner = getOwner().getOwner();
        if (taskOwner == null) {
            return false;
        }

        final TaskParameterHandler handler = findTaskParameterHandler(taskOwner);
        for (TaskParameter inputParam : handler.getInputParameter()) {
            // Unlike writeSource, this ignores whether the parameter has a data type builder, so
            // the UI can mark a parameter for which no getter is generated.
            if (Util.equals(inputParam.getName(), getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if this part refers to an output parameter of the task's owner.
     *
     * @return {@code true} if this part refers to an output parameter, {@code false} otherwise
     * */
    boolean isOutputParameter() {
        final ScriptElement taskOwner = getOwner().getOwner();
        if (taskOwner == null) {
            return false;
        }

        final TaskParameterHandler handler = findTaskParameterHandler(taskOwner);
        for (TaskParameter outputParam : handler.getOutputParameter()) {
            if (Util.equals(outputParam.getName(), getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds a {@link TaskParameterHandler} for the given element
     * to use when determining this part's corresponding parameter.
     *
     * @param taskOwner the task's owner
     * @return the parameter handler
     * @throws IllegalStateException if the owner provides no parameter handler
     * */
    private static TaskParameterHandler findTaskParameterHandler(ScriptElement taskOwner) {
        // Pipeline entries delegate to their pipeline element's handler, so every entry of one
        // pipeline resolves against the same parameter list.
        if (taskOwner instanceof TaskableElement
           ) {
            return ((TaskableElement) taskOwner).getTaskParameterHandler();
        }

        else if (taskOwner instanceof PipelineEntryElement) {
            return ((PipelineEntryElement) taskOwner).getPipelineElement().getTaskParameterHandler();
        }

        else {
            throw new IllegalStateException();
        }
    }

    /**
     * Writes the source code defining the typed data getter for the specified parameter.
     *
     * @param sourceFiller the source code filling handler
     * @param taskOwner the task's owner
     * @param parameter the parameter whose getter is to be written
     * @param dataType the parameter's data type
     * */
    private void writeTypedInputGetter(JavaCode.SourceCodeFiller sourceFiller, ScriptElement taskOwner,
            TaskParameter parameter, UserDefinedDataType dataType) {
        assert dataType.getBaseDataType() != null;

        // The generated type is the simple class name of the base type's NIL value, so the
        // generated source must be able to resolve that name through its imports.
        final String dataTypeClassName = dataType.getBaseDataType().NIL().getClass().getSimpleName();
        // The parameter name is pasted into the method name as is, for example "Amount" gives
        // getAmount(); it must therefore form a valid Java identifier.
        sourceFiller.appendLine("private " + dataTypeClassName + " get" + parameter.getName() + "() throws IllegalDataException {");
        sourceFiller.incIndent();
        // The owner's element ID is embedded as text and parsed again at run time, which binds the
        // generated accessor to this exact owner.
        sourceFiller.appendLine("return (" + dataTypeClassName + ") context.getInputParameterData(\""
                + parameter.getName() + "\", ln.base_data.other.UUID.fromString(\"" + taskOwner.getElementID().encode() + "\"));");
        sourceFiller.decIndent();
        sourceFiller.appendLine("}");
        sourceFiller.appendLine("");
    }

    /**
     * Writes the source code defining the typed data setter for the specified parameter.
     *
     * @param sourceFiller the source code filling handler
     * @param taskOwner the task's owner
     * @param parameter the parameter whose setter is to be written
     * */
    private void writeTypedOutputSetter(JavaCode.SourceCodeFiller sourceFiller, ScriptElement taskOwner,
            TaskParameter parameter) {
        final UserDefinedDataType dataType = parameter.getDataTypeBuilder().getDataType();
        assert dataType.getBaseDataType() != null;

        final String dataTypeClassName = dataType.getBaseDataType().NIL().getClass().getSimpleName();
        // This mirrors writeTypedInputGetter: the same class name rule and the same owner ID
        // binding, so the getter and setter for a shared name use matching types.
        sourceFiller.appendLine("private void set" + parameter.getName() + "(" + dataTypeClassName + " value) throws IllegalDataException {");
        sourceFiller.incIndent();
        sourceFiller.appendLine("context.setOutputParameterData(\"" + parameter.getName() +
                "\", value, ln.base_data.other.UUID.fromString(\"" + taskOwner.getElementID().encode() + "\"));");
        sourceFiller.decIndent();
        sourceFiller.appendLine("}");
        sourceFiller.appendLine("");
    }

    /**
     * Writes the source code defining the input getter for the specified parameter.
     *
     * @param sourceFiller the source code filling handler
     * @param taskOwner the task's owner
     * @param parameter the parameter whose getter is to be written
     * @param dataType the parameter's data type
     * */
    private void writeInputGetter(JavaCode.SourceCodeFiller sourceFiller, ScriptElement taskOwner,
            TaskParameter parameter, UserDefinedDataType dataType) {
        // The declared return type comes from getJavaTypeName while the cast uses
        // getJavaClassName; the two may differ, for example a primitive declared type with a
        // wrapper cast that is then unboxed.
        sourceFiller.appendLine("private " + DataUtil.getJavaTypeName(dataType.getBaseDataType()) + " get" + parameter.getName() + "() throws IllegalDataException {");
        sourceFiller.incIndent();
        sourceFiller.appendLine("return (" + DataUtil.getJavaClassName(dataType.getBaseDataType()) + ") context.getInputParameter(\""
                + parameter.getName() + "\", ln.base_data.other.UUID.fromString(\"" + taskOwner.getElementID().encode() + "\"));");
        sourceFiller.decIndent();
        sourceFiller.appendLine("}");
        sourceFiller.appendLine("");
    }

    /**
     * Writes the source code defining the output setter for the specified parameter.
     *
     * @param sourceFiller the source code filling handler
     * @param taskOwner the task's owner
     * @param parameter the parameter whose setter is to be written
     * */
    private void writeOutputSetter(JavaCode.SourceCodeFiller sourceFiller, ScriptElement taskOwner,
            TaskParameter parameter) {
        // The type is read again from the parameter because this method receives no dataType
        // argument, unlike the getter.
        sourceFiller.appendLine("private void set" + parameter.getName() + "(" + DataUtil.getJavaTypeName(parameter.getDataTypeBuilder().getDataType().getBaseDataType()) + " value) throws IllegalDataException {");
        sourceFiller.incIndent();
        sourceFiller.appendLine("context.setOutputParameter(\"" + parameter.getName() +
                "\", value, ln.base_data.other.UUID.fromString(\"" + taskOwner.getElementID().encode() + "\"));");
        sourceFiller.decIndent();
        sourceFiller.appendLine("}");
        sourceFiller.appendLine("");
    }
}
