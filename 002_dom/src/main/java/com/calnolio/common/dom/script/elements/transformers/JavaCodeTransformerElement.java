/*
 * Defines a pipeline transformer node whose behaviour is Java source held in a JavaCode model and
 * compiled into a DynamicJavaDataRowTransformer. The constructors seed that model with the public
 * init, transform, flush and cleanup methods, plus two inner classes, MyInputDataRow and
 * MyOutputDataRow, whose source is rebuilt from the current input and output row metadata.
 * DEFAULT_CONFIGURATION hides those public methods and forwards them to private doInit,
 * doTransform and doFlush methods that the user edits and that work on the typed row classes. At
 * run time createDataRowTransformer instantiates the compiled class and wraps it in a
 * DataRowTransformer adapter that converts the context and rows on each call. Lifecycle callbacks
 * (activation, renaming, parent and pipeline changes, paste, config updates, kill) notify javaCode
 * so its source, compilation state and validation stay in step with the node.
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
import com.calnolio.common.dom.script.elements.tasks.pipeline.NativeJavaPipelineInnerClassSourceCodeUtil;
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
import com.calnolio.lisa.datawrapper.DataUtil;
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
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptUtil;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Transformer element with Java source code as local configuration.
 */
public class JavaCodeTransformerElement extends TransformerElement implements JavaCodeOwner {

    /**
     * Method names shared between the constructor, which adds these parts, and configureNewNode,
     * which looks them up by name; both must use the same strings or getMethodPart will not find
     * the part.
     */
    private static final String INIT_METHOD_NAME = "init";
    private static final String TRANSFORM_METHOD_NAME = "transform";
    /**
     * Return type and throws clause used for the init, transform and flush parts; cleanup declares
     * Exception instead.
     */
    private static final String VOID_TYPE_NAME = "void";
    private static final String EXCEPTION_TYPE_NAME = "ScriptExecutionException";

    /**
     * Shared by the new-node configuration and doGetSymbol, so the creation action and the node
     * show the same icon.
     */
    private static final Symbol JAVA_CODE_SYMBOL = Symbol.createCascadingSymbol(Symbol.CODE_JAVA, Symbol.SMALL_DOWN);

    /**
     * Applies extra setup to a freshly created node on top of the four public method parts the
     * no-argument constructor already added.
     */
    public static final DOMUserActions.NewNodeConfiguration DEFAULT_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration<JavaCodeTransformerElement>(
                    JavaCodeTransformerElement.class, UIText.DE("Java-Transformer"),
                    JAVA_CODE_SYMBOL) {
                @Override
                protected void configureNewNode(JavaCodeTransformerElement node, AbstractDOMNode context) {
                    // The base configuration runs first; the lookups below depend on the init,
                    // transform and flush parts already existing.
                    super.configureNewNode(node, context);

                    // special element context field
                    node.getJavaCode().addMemberPart(
                            new LocalMemberPart(Part.Editability.HIDDEN, Part.Visibility.PRIVATE,
                                    "ScriptExecutionContext", "context", null), null);

                    // init-method HIDDEN
                    node.getJavaCode().getMethodPart(INIT_METHOD_NAME).setEditability(Part.Editability.HIDDEN);
                    ((LocalMethodPart) node.getJavaCode().getMethodPart(INIT_METHOD_NAME)).setBody(
                            "this.context = context;\ndoInit(inputMetaData, outputMetaData);", null);

                    // transform-method HIDDEN
                    node.getJavaCode().getMethodPart(TRANSFORM_METHOD_NAME).setEditability(Part.Editability.HIDDEN);
                    ((LocalMethodPart) node.getJavaCode().getMethodPart(TRANSFORM_METHOD_NAME)).setBody(
                            "doTransform(new MyInputDataRow(input), new MyOutputDataRow(output));", null);

                    // flush-method HIDDEN
                    node.getJavaCode().getMethodPart("flush").setEditability(Part.Editability.HIDDEN);
                    ((LocalMethodPart) node.getJavaCode().getMethodPart("flush")).setBody(
                            "doFlush(new MyOutputDataRow(output));", null);

                    // Each of the three inserts uses index 3, so each new part lands ahead of the
                    // one added before it; the final relative order is doInit, doTransform,
                    // doFlush.
                    node.getJavaCode().addMethodPart(3, new LocalMethodPart(
                            Part.Editability.NOT_DELETABLE, Part.Visibility.PRIVATE, "void", "doFlush",
                            "MyOutputDataRow output", "ScriptExecutionException", null), null);
                    // The default body copies every matching input value into the output row via
                    // load, then writes it; the commented line shows how a user assigns a single
                    // column.
                    node.getJavaCode().addMethodPart(3, new LocalMethodPart(
                            Part.Editability.NOT_DELETABLE, Part.Visibility.PRIVATE, "void", "doTransform",
                            "MyInputDataRow input, MyOutputDataRow output", "ScriptExecutionException",
                            "output.load(input);\n// output.fullName = input.preName + \" \" + input.name;\noutput.write();"), null);
                    node.getJavaCode().addMethodPart(3, new LocalMethodPart(
                            Part.Editability.NOT_DELETABLE, Part.Visibility.PRIVATE, "void", "doInit",
                            "DataRowMetaData inputMetaData, DataRowMetaData outputMetaData", "ScriptExecutionException", null), null);
                }
            };

    /**
     * Exposes the node's JavaCode through the edit controller; getValue returns the live instance
     * and setValue assigns nothing, it only reports JAVA_CODE as the single changed property.
     */
    private static class JavaCodeValueOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JavaCodeTransformerElement, JavaCode<?>> {
        @Override
        protected List<String> setValue(DOMUIContext ctx, JavaCodeTransformerElement node, JavaCode<?> value) {
            return Collections.singletonList(EditController.JAVA_CODE);
        }

        @Override
        protected JavaCode<?> getValue(DOMUIContext ctx, JavaCodeTransformerElement node) {
            return node.getJavaCode();
        }
    }

    /**
     * Edit controller that adds the javaCode property to the standard transformer properties and
     * ties renaming to the Java source.
     */
    public static class EditController extends TransformerElementEditController<JavaCodeTransformerElement> {
        public static final String JAVA_CODE = "javaCode";

        public EditController(JavaCodeTransformerElement node) {
            super(node);
            // Registers the operation under JAVA_CODE, the same key setValue reports as changed.
            registerEditControllerOperation(JAVA_CODE, new JavaCodeValueOperation());
        }

        @Override
        protected List<String> setElementName(DOMUIContext ctx, String name) {
            // An empty result from the superclass means the name did not change, so the source
            // notification below is skipped.
            List<String> result = super.setElementName(ctx, name);
            if (!result.isEmpty()) {
                getNode().getJavaCode().contentChanged(ctx);
            }
            return result;
        }

    }

    /**
     * Not final because the XML constructor replaces this default instance through loadJavaCode;
     * the initializer still runs first in that path, and its result is then discarded.
     */
    private JavaCode<DynamicJavaDataRowTransformer> javaCode = new JavaCode<>(this, "Transformer",
            DynamicJavaDataRowTransformer.class.getSimpleName(), null, false);

    /**
     * Built during field initialization, so the controller holds this node before either
     * constructor body runs.
     */
    private final DOMEditController editController = new EditController(this);
    /**
     * Set before super.doKill runs, so isKillingInProgress reports true for the whole kill,
     * including callbacks triggered by the superclass.
     */
    private boolean killingInProgress = false;

    public JavaCodeTransformerElement() {
        // The output columns are user-defined but start out equal to the input columns.
        super(PipelineEntryElement.OutputType.USER_DEFINED_EQUALS_INPUT);
        // The signatures of these four public methods make up the contract the compiled class
        // implements; DynamicJavaDataRowTransformer calls them by these exact signatures.
        javaCode.addMethodPart(new LocalMethodPart(
                Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE_NAME, INIT_METHOD_NAME,
                "ScriptExecutionContext context, DataRowMetaData inputMetaData, " +
                        "DataRowMetaData outputMetaData", EXCEPTION_TYPE_NAME, null), null);
        javaCode.addMethodPart(new LocalMethodPart(
                Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE_NAME, TRANSFORM_METHOD_NAME,
                "InputDataRow input, OutputDataRow output", EXCEPTION_TYPE_NAME, null), null);
        javaCode.addMethodPart(new LocalMethodPart(
                Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE_NAME, "flush",
                "OutputDataRow output", EXCEPTION_TYPE_NAME, null), null);
        javaCode.addMethodPart(new LocalMethodPart(
                Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE_NAME, "cleanup",
                "Throwable t", "Exception", null), null);
        // The inner class parts take lambdas, so their source is produced on demand from the
        // metadata current at that time, not from the metadata at construction.
        javaCode.getInnerClassPartFolder().setPartList(Arrays.asList(createInputRowPart(), createOutputRowPart()));
    }

    /**
     * Builds the node from its saved XML; the JavaCode is read from the child element named
     * "JavaCode", which doFillXMLElement writes.
     */
    public JavaCodeTransformerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        loadJavaCode(handler, element);
        // The generated row classes are attached again after loading because their source lambdas
        // must refer to this node instance.
        javaCode.getInnerClassPartFolder().setPartList(Arrays.asList(createInputRowPart(), createOutputRowPart()));
    }

    @Override
    public void setActivated(DOMUIContext ctx, boolean activated) {
        super.setActivated(ctx, activated);
        // Activation state is part of what the Java source depends on, so the code model is told
        // its content changed.
        javaCode.contentChanged(ctx);
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Java-Transformer");
    }

    @Override
    public void validateNode(List<Data> errorCollector) {
        // A detached node has no metadata context, so it adds neither code nor base validation
        // errors.
        if (getParent() != null) {
            javaCode.validate(errorCollector);
            super.validateNode(errorCollector);
        }
    }

    @Override
    public String getJavaClassName() {
        return javaCode.getJavaClassName();
    }

    @Override
    public void updateCompilationResult(CompilationResult compilationResult) {
        javaCode.updateCompilationResult(compilationResult);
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
    public void subjectChanged(DOMExecutionContext ctx, DOMNodeListener.Subject subject) {
        super.subjectChanged(ctx, subject);
        // Only changes of the pipeline element registered in register() trigger a refresh of the
        // task parameters in the code model.
        if (subject instanceof PipelineElement) {
            javaCode.updateTaskParameter(ctx, false);
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext ctx, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        super.nodeKilled(ctx, killedNode, parent);
        // Removing a class element anywhere schedules a revalidation of this node rather than
        // validating it at once.
        if (killedNode instanceof ClassElement) {
            ctx.getNodeValidationManager().scheduleValidation(this);
        }
    }

    @Override
    public boolean isKillingInProgress() {
        return killingInProgress;
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed,
                                           DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new JavaCodeTransformerElementDPSection(ctx, model, mode, options);
    }

    /**
     * Compiles nothing here: newInstance creates an object of the already compiled class using the
     * given parent class loader, and the returned adapter forwards each lifecycle call to it.
     */
    @Override
    public DataRowTransformer createDataRowTransformer(final ProcessLogger logger, ClassLoader parentClassLoader)
            throws ScriptExecutionException {
        final DynamicJavaDataRowTransformer transformer = javaCode.newInstance(parentClassLoader);
        transformer.setProcessLogger(logger);

        return new DataRowTransformer(logger) {
            @Override
            public void init(ScriptExecutionContext context, DataRowMetaData inputMetaData,
                             DataRowMetaData outputMetaData) throws ScriptExecutionException {
                // The runtime context is wrapped together with the logger, and both metadata
                // objects are converted with toRT before the dynamic code sees them.
                transformer.init(new ScriptExecutionContextImpl(context, logger),
                        inputMetaData.toRT(), outputMetaData.toRT());
            }

            @Override
            public void flush(OutputDataRow output) throws ScriptExecutionException {
                // A fresh wrapper is created on each call, so the dynamic code never keeps the
                // pipeline's row object across calls.
                transformer.flush(new OutputDataRowImpl(output));
            }

            @Override
            public void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException {
                transformer.transform(new InputDataRowImpl(input), new OutputDataRowImpl(output));
            }

            @Override
            public void cleanup(Throwable t) throws Exception {
                // Cleanup receives the throwable that ended processing, possibly null, and may
                // rethrow any Exception.
                transformer.cleanup(t);
            }
        };
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> result) {
        super.register(result);
        // Subscribes to the enclosing pipeline element so subjectChanged fires when it changes.
        result.add(getPipelineElement());
    }

    @Override
    public void implicitActivationChanged(DOMExecutionContext ctx) {
        javaCode.contentChanged(ctx);
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext ctx) {
        // A config update both refreshes the generated source and queues a validation, since the
        // output columns may have changed.
        javaCode.contentChanged(ctx);
        ctx.getNodeValidationManager().scheduleValidation(this);
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        // JavaCode
        return javaCode.getLeastAvailableVersion();
    }

    @Override
    protected void parentChanged(DOMExecutionContext ctx, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
        super.parentChanged(ctx, oldParent, newParent);
        // Task parameters are refreshed only when the new parent puts the node inside a script.
        if (getScript() != null) {
            javaCode.updateTaskParameter(ctx, false);
        }
    }

    @Override
    protected Symbol doGetSymbol() {
        return JAVA_CODE_SYMBOL;
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);
        // java code
        element.addChild(javaCode.getXMLElement("JavaCode"));
    }

    @Override
    protected void doKill(DOMExecutionContext ctx) {
        // Must precede super.doKill and javaCode.kill so code reacting to the kill can detect it
        // through isKillingInProgress.
        killingInProgress = true;
        super.doKill(ctx);
        javaCode.kill(ctx);
    }

    @Override
    protected void nodePasted(DOMExecutionContext ctx) {
        super.nodePasted(ctx);
        // A pasted copy has no compiled class yet, so compiling is scheduled.
        javaCode.scheduleCompiling(ctx);
    }

    private JavaCode<DynamicJavaDataRowTransformer> getJavaCode() {
        return javaCode;
    }

    private void loadJavaCode(DOMImportExportHandler handler, LNElement elementXML) {
        javaCode = new JavaCode<>(handler, this, "Transformer",
                DynamicJavaDataRowTransformer.class.getSimpleName(), null, elementXML.getChild("JavaCode"));
    }

    /**
     * Produces the source of MyInputDataRow: one final field per known-typed input column, a
     * constructor that fills them from an InputDataRow, and getters.
     */
    private InnerClassPart createInputRowPart() {
        return new InnerClassPart("MyInputDataRow", () -> {
            // Without a parent there is no input metadata, so the class is generated with no
            // columns and only the delegate field.
            DataRowMetaData metaData = getParent() != null ? getInputMetaData().createDataRowMetaData() : DataRowMetaData.EMPTY;
            StringBuilder generated = new StringBuilder();
            generated.append("private static class MyInputDataRow ").append("{").append("\n\n");
            // The returned longest field name is passed on to align the generated assignments and
            // getters.
            int maxNameLength = appendInputFields(metaData, generated);
            appendInputConstructor(metaData, generated, maxNameLength);
            NativeJavaPipelineInnerClassSourceCodeUtil.addGetter(metaData, generated, maxNameLength);
            generated.append("\n").append("}");
            return generated.toString();
        });
    }

    /**
     * Writes one final field per input column and returns the longest field name length; columns
     * whose base type is Unknown are skipped and do not count.
     */
    private int appendInputFields(DataRowMetaData metaData, StringBuilder generated) {
        // Example: for columns id and fullName that convertToJavaIdentifier keeps unchanged, the
        // result is 8; with no usable columns it stays 0.
        int maxNameLength = 0;
        boolean hasFields = false;
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            DataType dataType = metaData.getDataType(i).getBaseDataType();
            if (!Util.equals(dataType, Unknown.TYPE)) {
                hasFields = true;
                String name = InternalScriptUtil.convertToJavaIdentifier(metaData.getColumnName(i));
                generated.append("  ").append("final ");
                // Types that must not be converted keep their Data wrapper class, named by the
                // simple class name of the type's NIL value; all others use the plain Java type.
                if (DataUtil.preventConversionInPipeline(dataType)) {
                    generated.append(dataType.NIL().getClass().getSimpleName());
                } else {
                    generated.append(DataUtil.getJavaTypeName(dataType));
                }
                generated.append(" ").append(name).append(";\n");
                maxNameLength = Math.max(maxNameLength, name.length());
            }
        }
        // The delegate field is always emitted, and the blank line after it only when at least one
        // column field was written.
        generated.append("  " + "private InputDataRow delegate;\n");
        if (hasFields) {
            generated.append("\n");
        }

        return maxNameLength;
    }

    /**
     * Generates a constructor that reads each known-typed column by its index in the metadata, so
     * skipped Unknown columns leave gaps in the indices but never shift them.
     */
    private void appendInputConstructor(DataRowMetaData metaData, StringBuilder generated, int maxNameLength) {
        generated.append("  ").append("MyInputDataRow(InputDataRow inputDataRow) ").append("{").append("\n");
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            DataType dataType = metaData.getDataType(i).getBaseDataType();
            if (!Util.equals(dataType, Unknown.TYPE)) {
                String name = InternalScriptUtil.convertToJavaIdentifier(metaData.getColumnName(i));
                String accessMethod;
                if (DataUtil.preventConversionInPipeline(dataType)) {
                    // Unconverted types are read through getData, matching the Data-typed fields
                    // declared for them.
                    accessMethod = "Data";
                } else {
                    accessMethod = DataUtil.getJavaTypeName(dataType);
                    // Capitalizes the Java type name into the getter suffix, for example int
                    // becomes Int, giving getInt.
                    accessMethod = accessMethod.substring(0, 1).toUpperCase() +
                            accessMethod.substring(1, accessMethod.length());
                    if (accessMethod.contains("[]")) {
                        // Array types become an Array suffix, for example byte[] gives Byte[] and
                        // then ByteArray, so the call is getByteArray.
                        accessMethod = accessMethod.substring(0, accessMethod.indexOf("[]")) + "Array";
                    }
                }
                // The field name is padded with trailing spaces to maxNameLength so the equals
                // signs line up.
                generated.append("    ").
                        append(ScriptUtil.fillTrailingSpace(name, maxNameLength)).append(" = inputDataRow.get").append(accessMethod).
                        append("(").append(i).append(");\n");
            }
        }

        String nam = "delegate";
        // The original row is kept as delegate so getters can still reach it.
        generated.append("    ").
                append(nam).append(" = inputDataRow");
        generated.append(";\n");
        generated.append("  ").append("}").append("\n");
    }

    /**
     * Produces the source of MyOutputDataRow, a subclass of DynamicOutputDataRow with one mutable
     * field per known-typed output column and helpers to load, get, write and reset.
     */
    private InnerClassPart createOutputRowPart() {
        return new InnerClassPart("MyOutputDataRow", () -> {
            // Output metadata is read even without a parent, while input metadata falls back to
            // empty; the input side is needed only by the generated load method.
            DataRowMetaData outputMetaData = getOutputMetaData().createDataRowMetaData();
            DataRowMetaData inputMetaData = getParent() != null ? getInputMetaData().createDataRowMetaData() : DataRowMetaData.EMPTY;
            StringBuilder generated = new StringBuilder();
            generated.append("private static class MyOutputDataRow extends DynamicOutputDataRow ").append("{").append("\n\n");
            // member variables
            int maxNameLength = 0;
            boolean hasFields = false;
            for (int i = 0; i < outputMetaData.getColumnCount(); i++) {
                DataType dataType = outputMetaData.getDataType(i).getBaseDataType();
                if (!Util.equals(dataType, Unknown.TYPE)) {
                    hasFields = true;
                    String name = InternalScriptUtil.convertToJavaIdentifier(outputMetaData.getColumnName(i));
                    generated.append("  ");
                    if (DataUtil.preventConversionInPipeline(dataType)) {
                        // Unconverted types start as the NIL constant of their Data class,
                        // referenced by its fully qualified name, so a written row never holds
                        // null for them.
                        generated.append(dataType.NIL().getClass().getSimpleName()).append(" ").append(name).append(" = ").append(dataType.NIL().getClass().getName()).append(".NIL");
                    } else {
                        // Other fields get no initializer and start with the Java default for
                        // their type.
                        generated.append(DataUtil.getJavaTypeName(dataType)).append(" ").append(name);
                    }
                    generated.append(";\n");
                    maxNameLength = Math.max(maxNameLength, name.length());
                }
            }
            if (hasFields) {
                generated.append("\n");
            }
            generated.append("  " + "private OutputDataRow delegate;" + "\n\n");
            // The helpers run in this order to emit the constructor, load, getters, write and
            // reset; addLoad maps input onto output columns, and addWrite needs hasFields to
            // handle a class with no fields.
            NativeJavaPipelineInnerClassSourceCodeUtil.addConstructor(generated);
            NativeJavaPipelineInnerClassSourceCodeUtil.addLoad(outputMetaData, inputMetaData, generated, maxNameLength);
            NativeJavaPipelineInnerClassSourceCodeUtil.addGetter(outputMetaData, generated, maxNameLength);
            NativeJavaPipelineInnerClassSourceCodeUtil.addWrite(outputMetaData, generated, hasFields);
            NativeJavaPipelineInnerClassSourceCodeUtil.addReset(outputMetaData, generated, maxNameLength);
            generated.append("\n").append("}");
            return generated.toString();
        });
    }

}
