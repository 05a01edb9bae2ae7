/*
 * Pipeline transformer node whose row logic is user-written Java source, held in a JavaCode model
 * that produces, compiles and instantiates a DynamicJavaDataRowTransformer. The no-argument
 * constructor declares the public init, transform, flush and cleanup methods. Both constructors
 * attach two inner classes whose source is rebuilt from the current input and output row metadata
 * each time it is requested. The new-node configuration hides the public methods and routes them
 * to editable private doInit, doTransform and doFlush hooks that take those typed row classes. At
 * run time createDataRowTransformer instantiates the compiled class and forwards each pipeline
 * call to it, while lifecycle callbacks keep content, task parameters, compilation and validation
 * in step with the pipeline.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.api.impl.ScriptExecutionContextImpl;
import com.calnolio.common.dom.script.elements.JavaCodeOwner;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.classes.ClassElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.DataPipelineInnerClassSourceCodeUtil;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.java.InnerClassPart;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.java.LocalMemberPart;
import com.calnolio.common.dom.script.java.LocalMethodPart;
import com.calnolio.common.dom.script.java.Part;
import com.calnolio.common.dom.script.runtime.DynamicJavaDataRowTransformer;
import com.calnolio.common.dom.script.sections.pipeline.transformers.JavaCodeTransformerElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.api.impl.InputDataRowImpl;
import com.calnolio.lisa.datawrapper.api.impl.OutputDataRowImpl;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptUtil;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Data transformer element whose transformation is written in Java code.</p>
 */
public class JavaCodeDataTransformerElement extends TransformerElement implements JavaCodeOwner {

    /**
     * Method and type names used when building method parts; INIT_NAME and TRANSFORM_NAME are also
     * used to look the parts up again in configureNewNode, so they must match the names given in
     * the constructor.
     */
    private static final String INIT_NAME = "init";
    private static final String TRANSFORM_NAME = "transform";
    private static final String VOID_TYPE_NAME = "void";
    private static final String EXCEPTION_TYPE_NAME = "ScriptExecutionException";
    /**
     * One symbol instance shared by the new-node configuration and doGetSymbol, so the menu entry
     * and the tree node show the same icon.
     */
    private static final Symbol CASCADING_SYMBOL = Symbol.createCascadingSymbol(Symbol.CODE_JAVA, Symbol.SMALL_DOWN);

    /**
     * UI entry for creating this node. configureNewNode casts the results of getMethodPart without
     * null checks, so it depends on the init, transform and flush parts that the no-argument
     * constructor has already added.
     */
    public static final DOMUserActions.NewNodeConfiguration DEFAULT_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<JavaCodeDataTransformerElement>(
            JavaCodeDataTransformerElement.class, UIText.DE("Java-Transformer (Examplesoft-Datentypen)"), CASCADING_SYMBOL
    ) {
        @Override
        protected void configureNewNode(JavaCodeDataTransformerElement element, AbstractDOMNode parentNode) {
            super.configureNewNode(element, parentNode);

            // A hidden private field for the execution context, so that user code in the private
            // hooks can reach the context stored by init.
            element.getJavaCode().addMemberPart(
                    new LocalMemberPart(
                            Part.Editability.HIDDEN, Part.Visibility.PRIVATE,
                            ScriptExecutionContext.class.getSimpleName(), "context",
                            null
                    ), null
            );

            // The generated init stores the context into the hidden field and then delegates to
            // doInit; hiding it keeps this plumbing out of the editor.
            element.getJavaCode().getMethodPart(INIT_NAME).setEditability(Part.Editability.HIDDEN);
            ((LocalMethodPart) element.getJavaCode().getMethodPart(INIT_NAME)).setBody(
                    "this.context = context;\n" +
                            "doInit(inputMetaData, outputMetaData);", null
            );
            // transform wraps the raw rows in the generated MyInputDataRow and MyOutputDataRow
            // classes before calling doTransform, so user code works with named, typed fields
            // instead of column indexes.
            element.getJavaCode().getMethodPart(TRANSFORM_NAME).setEditability(Part.Editability.HIDDEN);
            ((LocalMethodPart) element.getJavaCode().getMethodPart(TRANSFORM_NAME)).setBody(
                    "doTransform(new MyInputDataRow(input), new MyOutputDataRow(output));", null
            );
            // flush likewise wraps only the output row before calling doFlush.
            element.getJavaCode().getMethodPart("flush").setEditability(Part.Editability.HIDDEN);
            ((LocalMethodPart) element.getJavaCode().getMethodPart("flush")).setBody(
                    "doFlush(new MyOutputDataRow(output));", null
            );

            // Each hook is inserted at index 3 in reverse order: doFlush first, then doTransform
            // pushes it down, then doInit pushes both. The hooks therefore end up as doInit,
            // doTransform, doFlush after init, transform and flush, and ahead of cleanup.
            element.getJavaCode().addMethodPart(3,
                    new LocalMethodPart(
                            Part.Editability.NOT_DELETABLE, Part.Visibility.PRIVATE,
                            VOID_TYPE_NAME, "doFlush", "MyOutputDataRow output",
                            EXCEPTION_TYPE_NAME, null
                    ), null
            );

            // The default body copies the input row into the output with load and then writes it.
            // The commented line shows users how to assign an output field from input fields.
            element.getJavaCode().addMethodPart(3,
                    new LocalMethodPart(
                            Part.Editability.NOT_DELETABLE, Part.Visibility.PRIVATE,
                            VOID_TYPE_NAME, "doTransform", "MyInputDataRow input, MyOutputDataRow output",
                            EXCEPTION_TYPE_NAME,
                            "output.load(input);\n" +
                                    "// output.fullName = input.preName + \" \" + input.name;\n" +
                                    "output.write();"
                    ), null
            );

            element.getJavaCode().addMethodPart(3,
                    new LocalMethodPart(
                            Part.Editability.NOT_DELETABLE, Part.Visibility.PRIVATE,
                            VOID_TYPE_NAME, "doInit", "DataRowMetaData inputMetaData, DataRowMetaData outputMetaData",
                            EXCEPTION_TYPE_NAME, null
                    ), null
            );
        }
    };

    /**
     * Reassigned by loadJavaCode in the import constructor, which is why it is not final.
     */
    private JavaCode<DynamicJavaDataRowTransformer> javaCode = new JavaCode<>(this, "Transformer",
            DynamicJavaDataRowTransformer.class.getSimpleName(), null, true);

    private final DOMEditController editController = new EditController(this);

    /**
     * Set at the start of doKill and never reset, so isKillingInProgress reports true to anything
     * queried while the superclass and the JavaCode kill run.
     */
    private boolean killing = false;

    public JavaCodeDataTransformerElement() {
        super(PipelineEntryElement.OutputType.USER_DEFINED_EQUALS_INPUT);

        // These public signatures are the ones createDataRowTransformer calls on the compiled
        // instance; the parameter type names must resolve in the generated class.
        javaCode.addMethodPart(new LocalMethodPart(
                Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE_NAME, INIT_NAME,
                ScriptExecutionContext.class.getSimpleName() + " context, " + DataRowMetaData.class.getSimpleName() + " inputMetaData, " + DataRowMetaData.class.getSimpleName() + " outputMetaData",
                ScriptExecutionException.class.getSimpleName(), null
        ), null);
        javaCode.addMethodPart(new LocalMethodPart(
                Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE_NAME, TRANSFORM_NAME,
                InputDataRow.class.getSimpleName() + " input, " + OutputDataRow.class.getSimpleName() + " output",
                ScriptExecutionException.class.getSimpleName(), null
        ), null);
        javaCode.addMethodPart(new LocalMethodPart(
                Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE_NAME, "flush",
                OutputDataRow.class.getSimpleName() + " output",
                ScriptExecutionException.class.getSimpleName(), null
        ), null);
        // cleanup declares Exception rather than ScriptExecutionException, matching the wrapper's
        // cleanup, which rethrows whatever the compiled instance throws.
        javaCode.addMethodPart(new LocalMethodPart(
                Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE_NAME, "cleanup",
                Throwable.class.getSimpleName() + " t",
                Exception.class.getSimpleName(), null
        ), null);

        // The inner class parts get their source from suppliers, so the generated row classes
        // always follow the metadata current at generation time rather than at construction.
        javaCode.getInnerClassPartFolder().setPartList(Arrays.asList(createInputRowPart(), createOutputRowPart()));
    }

    public JavaCodeDataTransformerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        loadJavaCode(handler, element);
        // The parts are attached again after loading, so an imported node gets the same generated
        // row classes as a newly created one.
        javaCode.getInnerClassPartFolder().setPartList(Arrays.asList(createInputRowPart(), createOutputRowPart()));
    }

    @Override
    public void setActivated(DOMUIContext domuiContext, boolean activated) {
        super.setActivated(domuiContext, activated);
        // Activation changes are passed to the JavaCode model as a content change, so its
        // generated source and compilation state can react.
        javaCode.contentChanged(domuiContext);
    }

    @Override
    public @NotNull Data getTypeName() {
        return UIText.DE("Java-Transformer (Examplesoft-Datentypen)");
    }

    @Override
    public void validateNode(List<Data> errorMessages) {
        // A node without a parent is neither validated nor reports errors, which avoids asking for
        // input metadata that only exists inside a pipeline.
        if (getParent()!=null) {
            javaCode.validate(errorMessages);
            super.validateNode(errorMessages);
        }
    }


    @Override
    public String getJavaClassName() {
        return javaCode.getJavaClassName();
    }

    @Override
    public void updateCompilationResult(CompilationResult result) {
        javaCode.updateCompilationResult(result);
    }

    @Override
    public JavaCode.CompilationState getCompilationState() {
        return javaCode.getCompilationState();
    }

    @Override
    public String getSourceCode() {
        return javaCode.getSourceCode();
    }

    @Override
    public void subjectChanged(DOMExecutionContext executionContext, DOMNodeListener.Subject subject) {
        super.subjectChanged(executionContext, subject);
        // Fires for the pipeline element registered in register; any pipeline change refreshes the
        // code's task parameters.
        if (subject instanceof PipelineElement) {
            javaCode.updateTaskParameter(executionContext, false);
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode killedNode, AbstractDOMNode parentNode) {
        super.nodeKilled(executionContext, killedNode, parentNode);
        // Removal of any ClassElement anywhere schedules a revalidation of this node rather than
        // validating it immediately.
        if (killedNode instanceof ClassElement) {
            executionContext.getNodeValidationManager().scheduleValidation(this);
        }
    }

    @Override
    public boolean isKillingInProgress() {
        return killing;
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domuiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new JavaCodeTransformerElementDPSection(domuiContext, model, mode, options);
    }

    @Override
    public DataRowTransformer createDataRowTransformer(final ProcessLogger logger, ClassLoader classLoader) throws ScriptExecutionException {
        // A fresh instance is created from the given class loader on each call, and the logger is
        // set before the instance is wrapped.
        final DynamicJavaDataRowTransformer transformer = javaCode.newInstance(classLoader);
        transformer.setProcessLogger(logger);
        return new DataRowTransformer(logger) {
            @Override
            public void init(ScriptExecutionContext context, DataRowMetaData inputDataRowMetaData, DataRowMetaData outputDataRowMetaData) throws ScriptExecutionException {
                // The context is wrapped together with the logger, and both metadata objects are
                // converted with toRT before they reach the compiled class.
                transformer.init(new ScriptExecutionContextImpl(context, logger), inputDataRowMetaData.toRT(), outputDataRowMetaData.toRT());
            }

            @Override
            public void flush(OutputDataRow output) throws ScriptExecutionException {
                // Rows are wrapped in new runtime implementation objects on every call; the
                // wrappers are not cached between rows.
                transformer.flush(new OutputDataRowImpl(output));
            }

            @Override
            public void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException {
                // Same per-call wrapping for both rows, so transform costs two small allocations
                // per row.
                transformer.transform(new InputDataRowImpl(input), new OutputDataRowImpl(output));
            }

            @Override
            public void cleanup(Throwable t) throws Exception {
                transformer.cleanup(t);
            }
        };
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjectSet) {
        super.register(subjectSet);
        // Subscribing to the owning pipeline element is what makes subjectChanged fire for it.
        subjectSet.add(getPipelineElement());
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext executionContext) {
        // A config change both refreshes the code content and schedules validation, since column
        // changes alter the generated row classes.
        javaCode.contentChanged(executionContext);
        executionContext.getNodeValidationManager().scheduleValidation(this);
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return javaCode.getLeastAvailableVersion();
    }

    @Override
    protected void parentChanged(DOMExecutionContext executionContext, AbstractDOMNode newParent, AbstractDOMNode oldParent) {
        super.parentChanged(executionContext, newParent, oldParent);

        // Task parameters are refreshed only once the node belongs to a script; while detached the
        // update is skipped.
        if (getScript() != null) {
            javaCode.updateTaskParameter(executionContext, false);
        }
    }

    @Override
    protected Symbol doGetSymbol() {
        return CASCADING_SYMBOL;
    }

    @Override
    protected void doFillXMLElement(LNElement nodeElement) {
        super.doFillXMLElement(nodeElement);

        // The child name "JavaCode" must match the one loadJavaCode reads back on import.
        nodeElement.addChild(javaCode.getXMLElement("JavaCode"));
    }

    @Override
    protected void doKill(DOMExecutionContext executionContext) {
        killing = true;
        super.doKill(executionContext);

        // The code model is killed after the node's own kill has run, while killing is already
        // true.
        javaCode.kill(executionContext);
    }

    @Override
    public void implicitActivationChanged(DOMExecutionContext executionContext) {
        javaCode.contentChanged(executionContext);
    }

    @Override
    protected void nodePasted(DOMExecutionContext executionContext) {
        super.nodePasted(executionContext);
        // A pasted node has no compiled class yet, so compilation is scheduled immediately after
        // pasting.
        javaCode.scheduleCompiling(executionContext);
    }

    private JavaCode<DynamicJavaDataRowTransformer> getJavaCode() {
        return javaCode;
    }

    /**
     * Replaces the default model built by the field initializer with one read from the "JavaCode"
     * child element.
     */
    private void loadJavaCode(DOMImportExportHandler importExportHandler, LNElement nodeElement) {
        javaCode = new JavaCode<>(
                importExportHandler, this, "Transformer",
                DynamicJavaDataRowTransformer.class.getSimpleName(),
                null, nodeElement.getChild("JavaCode")
        );
    }

    private InnerClassPart createInputRowPart() {
        // The supplier runs whenever the source is needed. A detached node uses empty metadata, so
        // the class then holds only the delegate field and its assignment.
        return new InnerClassPart("MyInputDataRow", () -> {
            final DataRowMetaData inputDataRowMetaData = getParent() != null ? getInputMetaData().createDataRowMetaData() : DataRowMetaData.EMPTY;
            final StringBuilder partSourceCode = new StringBuilder();

            partSourceCode.append("private static class MyInputDataRow ");

            partSourceCode.append("{");
            partSourceCode.append("\n");
            partSourceCode.append("\n");

            // For example, input columns birthDate (known type), x (Unknown) and name give two
            // final fields and a return value of 9, the length of "birthDate", which then aligns
            // the constructor assignments.
            int remainingLength = appendInputFields(inputDataRowMetaData,partSourceCode);
            appendInputConstructor(inputDataRowMetaData, partSourceCode, remainingLength);

            DataPipelineInnerClassSourceCodeUtil.addGetter(inputDataRowMetaData, partSourceCode);

            partSourceCode.append("\n");
            partSourceCode.append("}");

            return partSourceCode.toString();
        });
    }

    /**
     * Appends one field per known column and returns the length of the longest field name.
     */
    private int appendInputFields(DataRowMetaData inputDataRowMetaData, StringBuilder partSourceCode) {
        int columnNameMaxLength = 0;

        boolean fieldAppended = false;
        for (int i=0; i < inputDataRowMetaData.getColumnCount(); i++) {
            final UserDefinedDataType userDefinedDataType = inputDataRowMetaData.getDataType(i);
            // Columns whose base type is Unknown get no field, but the index i still counts every
            // column.
            if (!Util.equals(userDefinedDataType.getBaseDataType(), Unknown.TYPE)) {
                fieldAppended = true;
                final String fieldName = InternalScriptUtil.convertToJavaIdentifier(inputDataRowMetaData.getColumnName(i));
                // Each field type is the simple class name of the base type's NIL value, so fields
                // use the runtime class of that data type.
                partSourceCode.
                        append("  ").append("final ").
                        append(userDefinedDataType.getBaseDataType().NIL().getClass().getSimpleName()).append(" ").append(fieldName).append(";").append("\n");
                columnNameMaxLength = Math.max(columnNameMaxLength, fieldName.length());
            }
        }
        // The delegate always comes after the fields; a blank line is added only when at least one
        // field was written.
        partSourceCode.append("  ").append("private InputDataRow delegate;").append("\n");
        if (fieldAppended) {
            partSourceCode.append("\n");
        }

        return columnNameMaxLength;
    }

    private void appendInputConstructor(DataRowMetaData inputDataRowMetaData, StringBuilder partSourceCode, int columnNameMaxLength) {
        partSourceCode.append("  ").append("MyInputDataRow(InputDataRow inputDataRow) ").append("{").append("\n");

        for (int i=0; i < inputDataRowMetaData.getColumnCount(); i++) {
            final UserDefinedDataType userDefinedDataType = inputDataRowMetaData.getDataType(i);
            if (!Util.equals(userDefinedDataType.getBaseDataType(), Unknown.TYPE)) {
                final String fieldName = InternalScriptUtil.convertToJavaIdentifier(inputDataRowMetaData.getColumnName(i));
                // Names are padded to the longest field name so the equals signs line up, and
                // getData uses the original column index i, so skipped Unknown columns do not
                // shift later columns: in the example, name reads getData(2).
                partSourceCode.
                        append("    ").append(ScriptUtil.fillTrailingSpace(fieldName, columnNameMaxLength)).append(" = inputDataRow.getData").
                        append("(").append(i).append(")").append(";").append("\n");
            }
        }
        partSourceCode.append("    ").append("delegate").append(" = inputDataRow").append(";").append("\n");

        partSourceCode.append("  ").append("}");
        partSourceCode.append("\n");
        partSourceCode.append("\n");
    }

    private InnerClassPart createOutputRowPart() {
        return new InnerClassPart("MyOutputDataRow", () -> {
            // Output metadata is always read, while input metadata falls back to empty when
            // detached; the input is needed only so that load can map input columns onto output
            // fields.
            final DataRowMetaData outputDataRowMetaData = getOutputMetaData().createDataRowMetaData();
            final DataRowMetaData inputDataRowMetaData = getParent() != null ? getInputMetaData().createDataRowMetaData() : DataRowMetaData.EMPTY;
            final StringBuilder partSourceCode = new StringBuilder();

            partSourceCode.append("private static class MyOutputDataRow extends DynamicOutputDataRow ");

            partSourceCode.append("{");
            partSourceCode.append("\n");
            partSourceCode.append("\n");

            final boolean containsData;
            final int columnNameMaxLength;
            {
                int remainingLength = 0;
                boolean fieldAppended = false;
                for (int i=0; i < outputDataRowMetaData.getColumnCount(); i++) {
                    final UserDefinedDataType userDefinedDataType = outputDataRowMetaData.getDataType(i);
                    if (!Util.equals(userDefinedDataType.getBaseDataType(), Unknown.TYPE)) {
                        fieldAppended = true;
                        final String fieldName = InternalScriptUtil.convertToJavaIdentifier(outputDataRowMetaData.getColumnName(i));
                        // Output fields are not final, unlike input fields, so user code can
                        // assign them before write.
                        partSourceCode.
                                append("  ").
                                append(userDefinedDataType.getBaseDataType().NIL().getClass().getSimpleName()).append(" ").append(fieldName).append(";").append("\n");
                        remainingLength = Math.max(remainingLength, fieldName.length());
                    }
                }
                containsData = fieldAppended;
                columnNameMaxLength = remainingLength;
            }
            if (containsData) {
                partSourceCode.append("\n");
            }
            partSourceCode.append("  ").append("private OutputDataRow delegate;").append("\n");
            partSourceCode.append("\n");

            // The helpers are called in a fixed order, constructor, load, getter, write and reset,
            // which is the member order in the generated class; the alignment width and
            // containsData come from the field loop above.
            DataPipelineInnerClassSourceCodeUtil.addConstructor(partSourceCode);
            DataPipelineInnerClassSourceCodeUtil.addLoad(outputDataRowMetaData, inputDataRowMetaData, partSourceCode, columnNameMaxLength);
            DataPipelineInnerClassSourceCodeUtil.addGetter(outputDataRowMetaData, partSourceCode);
            DataPipelineInnerClassSourceCodeUtil.addWrite(outputDataRowMetaData, partSourceCode, containsData);
            DataPipelineInnerClassSourceCodeUtil.addReset(outputDataRowMetaData, partSourceCode, columnNameMaxLength);

            partSourceCode.append("\n");
            partSourceCode.append("}");

            return partSourceCode.toString();
        });
    }

    /**
     * JavaCodeDataTransformerElement's edit controller.
     */
    public static class EditController extends TransformerElementEditController<JavaCodeDataTransformerElement> {
        /**
         * Key under which the JavaCode operation is registered and reported as changed.
         */
        public static final String JAVA_CODE = "javaCode";

        public EditController(JavaCodeDataTransformerElement node) {
            super(node);
            registerEditControllerOperation(JAVA_CODE, new JavaCodeValueOperation());
        }

        @Override
        protected List<String> setElementName(DOMUIContext context, String name) {
            final List<String> changedElements = super.setElementName(context, name);
            // The Java code is refreshed only when the superclass reports that something was
            // actually renamed.
            if (!changedElements.isEmpty()) {
                getNode().getJavaCode().contentChanged(context);
            }
            return changedElements;
        }
    }

    /**
     * Exposes the node's live JavaCode model under JAVA_CODE; setValue does not replace the model
     * and only reports the key as changed.
     */
    private static class JavaCodeValueOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JavaCodeDataTransformerElement, JavaCode<?>> {
        @Override
        protected List<String> setValue(DOMUIContext context, JavaCodeDataTransformerElement node, JavaCode<?> value) {
            return Collections.singletonList(EditController.JAVA_CODE);
        }

        @Override
        protected JavaCode<?> getValue(DOMUIContext context, JavaCodeDataTransformerElement node) {
            return node.getJavaCode();
        }
    }
}
