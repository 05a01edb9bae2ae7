/*
 * A pipeline data provider whose rows are produced by Java source that the user edits and the
 * platform compiles. The JavaCode holder keeps the class parts: hidden init and start wrappers
 * store the execution context and wrap the output row in a generated MyOutputDataRow class, then
 * hand off to the editable doInit and doStart. At run time createDataRowProvider instantiates that
 * class through a supplied class loader and adapts it to the DataRowProvider contract, converting
 * context, metadata and output row on the way in. Node lifecycle callbacks such as activation,
 * config update, reparenting, pasting and killing forward to JavaCode so it can refresh,
 * recompile, update task parameters or tear down.
 */
package com.calnolio.common.dom.script.elements.providers;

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
import com.calnolio.common.dom.script.runtime.DynamicJavaDataRowProvider;
import com.calnolio.common.dom.script.sections.pipeline.providers.JavaCodeProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.api.impl.OutputDataRowImpl;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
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
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * This is a data provider backed by java code.
 */
public class JavaCodeDataProviderElement extends ProviderElement implements JavaCodeOwner {

    /**
     * Names and types reused in the generated method signatures; init is also looked up by name
     * when a new node is configured.
     */
    private static final String INIT_METHOD_NAME = "init";
    private static final String VOID_TYPE_NAME = "void";
    private static final String EXCEPTION_TYPE_NAME = "ScriptExecutionException";

    /**
     * One icon built from the Java code symbol and the small "new" overlay, used both for the node
     * and for the creation action.
     */
    private static final Symbol JAVA_PROVIDER_SYMBOL = Symbol.createCascadingSymbol(Symbol.CODE_JAVA, Symbol.SMALL_NEW_16);
    /**
     * Creation action for a fresh element; configureNewNode runs on an element whose constructor
     * has already added the public init, start and cleanup parts, which this step then fills in.
     */
    public static final DOMUserActions.NewNodeConfiguration DEFAULT_CONFIGURATION =
        new DOMUserActions.NewNodeConfiguration<JavaCodeDataProviderElement>(
            JavaCodeDataProviderElement.class,
            UIText.DE("Java-Provider (CalnoLio-Datentypen)"),
            JAVA_PROVIDER_SYMBOL) {

            @Override
            protected void configureNewNode(JavaCodeDataProviderElement element, AbstractDOMNode node) {
                super.configureNewNode(element, node);

                // The casts below rely on the constructor having registered init and start as
                // LocalMethodPart instances; getMethodPart with an unknown name would leave
                // nothing to configure.
                JavaCode javaCode = element.getJavaCode();
                // Hidden private field that the generated init body assigns, so user code can
                // reach the execution context later, for example from doStart.
                javaCode.addMemberPart(
                    new LocalMemberPart(
                        Part.Editability.HIDDEN,
                        Part.Visibility.PRIVATE,
                        ScriptExecutionContext.class.getSimpleName(),
                        "context",
                        null),
                    null);

                // The init body is fixed and hidden: it stores the context first, then hands the
                // metadata to the user's doInit.
                LocalMethodPart init = (LocalMethodPart) javaCode.getMethodPart(INIT_METHOD_NAME);
                init.setEditability(Part.Editability.HIDDEN);
                init.setBody(
                    "this.context = context;\n" +
                    "doInit(outputMetaData);",
                    null);

                // start wraps the raw OutputDataRow in the generated MyOutputDataRow, so user code
                // fills typed fields instead of calling the untyped row.
                LocalMethodPart start = (LocalMethodPart) javaCode.getMethodPart("start");
                start.setEditability(Part.Editability.HIDDEN);
                start.setBody(
                    "doStart(new MyOutputDataRow(output));",
                    null);

                // Starter body for the user: a loop that writes 100 rows, with commented-out
                // column assignments showing where values go; NOT_DELETABLE keeps start's call
                // target present.
                javaCode.addMethodPart(
                    2,
                    new LocalMethodPart(
                        Part.Editability.NOT_DELETABLE,
                        Part.Visibility.PRIVATE,
                        "void",
                        "doStart",
                        "MyOutputDataRow output",
                        "ScriptExecutionException",
                        "for (int i = 0; i < 100; i++) {\n" +
                        "  // output.member_1 = \"value\";\n" +
                        "  // output.member_2 = \"value\";\n" +
                        "  output.write();\n" +
                        "}"),
                    null);

                // doInit gets no body, leaving an empty hook whose signature matches the call in
                // init.
                javaCode.addMethodPart(
                    2,
                    new LocalMethodPart(
                        Part.Editability.NOT_DELETABLE,
                        Part.Visibility.PRIVATE,
                        "void",
                        "doInit",
                        "DataRowMetaData outputMetaData",
                        "ScriptExecutionException",
                        null),
                    null);
            }
        };

    /**
     * Built by the no-argument constructor, or replaced by loadJavaCode when the element is read
     * from XML.
     */
    private JavaCode<DynamicJavaDataRowProvider> javaCode;
    private DOMEditController editController;
    /**
     * Set at the very start of doKill, so isKillingInProgress already reports true while
     * super.doKill and javaCode.kill run.
     */
    private boolean killingInProgress = false;

    /**
     * A fresh element gets a class named "Provider" typed on DynamicJavaDataRowProvider, plus
     * three public methods whose signatures match the runtime calls made in createDataRowProvider:
     * init, start and cleanup.
     */
    public JavaCodeDataProviderElement() {
        this.javaCode =
            new JavaCode<DynamicJavaDataRowProvider>(
                this,
                "Provider",
                DynamicJavaDataRowProvider.class.getSimpleName(),
                null,
                true);

        this.javaCode.addMethodPart(
            new LocalMethodPart(Part.Editability.NOT_DELETABLE,
                                Part.Visibility.PUBLIC,
                                VOID_TYPE_NAME,
                                INIT_METHOD_NAME,
                                ScriptExecutionContext.class.getSimpleName() + " context, " +
                                    DataRowMetaData.class.getSimpleName() + " outputMetaData",
                                EXCEPTION_TYPE_NAME,
                                null),
            null);

        this.javaCode.addMethodPart(
            new LocalMethodPart(Part.Editability.NOT_DELETABLE,
                                Part.Visibility.PUBLIC,
                                VOID_TYPE_NAME,
                                "start",
                                OutputDataRow.class.getSimpleName() + " output",
                                EXCEPTION_TYPE_NAME,
                                null),
            null);

        this.javaCode.addMethodPart(
            new LocalMethodPart(Part.Editability.NOT_DELETABLE,
                                Part.Visibility.PUBLIC,
                                VOID_TYPE_NAME,
                                "cleanup",
                                Throwable.class.getSimpleName() + " t",
                                Exception.class.getSimpleName(),
                                null),
            null);

        // The row class is set as the only inner-class part in both constructors, so a loaded
        // element also uses the generated MyOutputDataRow rather than any stored inner-class
        // content.
        this.javaCode.getInnerClassPartFolder().setPartList(Arrays.asList(createOutputRowClassPart()));
    }

    public JavaCodeDataProviderElement(DOMImportExportHandler importExportHandler, LNElement node) {
        super(importExportHandler, node);
        // The javaCode must be loaded before the next line replaces its inner-class parts; the
        // reverse order would touch a null field.
        loadJavaCode(importExportHandler, node);
        this.javaCode.getInnerClassPartFolder().setPartList(Arrays.asList(createOutputRowClassPart()));
    }

    @Override
    public void setActivated(DOMUIContext ctx, boolean activated) {
        super.setActivated(ctx, activated);
        // Activation changes go to JavaCode after the base class has applied them.
        this.javaCode.contentChanged(ctx);
    }

    @NotNull
    @Override
    public Data getTypeName() {
        // Same label as DEFAULT_CONFIGURATION uses for the creation action.
        return UIText.DE("Java-Provider (CalnoLio-Datentypen)");
    }

    @Override
    public void subjectChanged(DOMExecutionContext ctx, DOMNodeListener.Subject subject) {
        super.subjectChanged(ctx, subject);

        // A ClassElement change only schedules revalidation of this node, while a PipelineElement
        // change updates the task parameters in the code directly.
        if (subject instanceof ClassElement) {
            ctx.getNodeValidationManager().scheduleValidation(this);
        } else if (subject instanceof PipelineElement) {
            // Pipeline notifications reach this method because register adds the pipeline element
            // as a subject.
            javaCode.updateTaskParameter(ctx, false);
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext ctx, AbstractDOMNode killedNode, AbstractDOMNode oldPlaceOfNode) {
        super.nodeKilled(ctx, killedNode, oldPlaceOfNode);
        // Killing a ClassElement is handled the same way as a change to one: this node is
        // revalidated.
        if (killedNode instanceof ClassElement) {
            ctx.getNodeValidationManager().scheduleValidation(this);
        }
    }

    @Override
    public void validateNode(List<Data> messages) {
        // Messages from the Java code come before the base class's messages in the shared list.
        this.javaCode.validate(messages);
        super.validateNode(messages);
    }

    @Override
    public String getJavaClassName() {
        return this.javaCode.getJavaClassName();
    }

    @Override
    public void updateCompilationResult(CompilationResult result) {
        this.javaCode.updateCompilationResult(result);
    }

    @Override
    public JavaCode.CompilationState getCompilationState() {
        return this.javaCode.getCompilationState();
    }

    @Override
    public String getSourceCode() {
        return this.javaCode.getSourceCode();
    }

    /**
     * Each call makes a new instance of the compiled class from the given class loader and gives
     * it the process logger before any lifecycle call. The returned adapter converts at each step:
     * it wraps the context with the logger, converts metadata via toRT, and wraps the output row.
     * Because the generated init stores the context, init has to run before start for user code to
     * see it.
     */
    @Override
    public DataRowProvider createDataRowProvider(final ProcessLogger processLogger, ClassLoader cl, DOMVariableDataProvider dataProvider) throws ScriptExecutionException {
        final DynamicJavaDataRowProvider dp = this.javaCode.newInstance(cl);
        dp.setProcessLogger(processLogger);
        return new DataRowProvider(processLogger) {

            @Override
            public void init(ScriptExecutionContext context, DataRowMetaData outputMetaData) throws ScriptExecutionException {
                dp.init(new ScriptExecutionContextImpl(context, processLogger), outputMetaData.toRT());
            }

            @Override
            public void start(OutputDataRow output) throws ScriptExecutionException {
                dp.start(new OutputDataRowImpl(output));
            }

            @Override
            public void cleanup(Throwable exception) throws Exception {
                dp.cleanup(exception);
            }
        };
    }

    @Override
    public DOMEditController getEditController() {
        // Created lazily on first request and then reused, so every caller gets the same
        // controller for this element.
        if (this.editController == null) {
            this.editController = new JavaCodeProviderEditController(this);
        }
        return this.editController;
    }

    @Override
    public boolean isKillingInProgress() {
        return this.killingInProgress;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new JavaCodeProviderElementDPSection(context, sectionModel, mode, options);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        // Adding the pipeline element as a subject is what routes its changes to subjectChanged.
        subjects.add(getPipelineElement());
    }

    @Override
    public void implicitActivationChanged(DOMExecutionContext ctx) {
        // Implicit activation changes only refresh the code; the base class is not called here.
        javaCode.contentChanged(ctx);
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        // The least available version is taken from the Java code alone.
        return this.javaCode.getLeastAvailableVersion();
    }

    @Override
    protected void updateConfig(DOMExecutionContext ctx) {
        super.updateConfig(ctx);
        // The base class updates the config first; the code refresh then sees the new config.
        this.javaCode.contentChanged(ctx);
    }

    @Override
    protected void parentChanged(DOMExecutionContext ctx, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
        super.parentChanged(ctx, oldParent, newParent);

        // Task parameters are updated only once the node is inside a script; while getScript() is
        // null the step is skipped.
        if (getScript() != null) {
            javaCode.updateTaskParameter(ctx, false);
        }
    }

    @Override
    protected void nodePasted(DOMExecutionContext ctx) {
        super.nodePasted(ctx);
        // A pasted node schedules compilation, so the copy gets its own compilation result.
        javaCode.scheduleCompiling(ctx);
    }

    @Override
    protected Symbol doGetSymbol() {
        return JAVA_PROVIDER_SYMBOL;
    }

    @Override
    protected void doFillXMLElement(LNElement xml) {
        super.doFillXMLElement(xml);
        // Stored under the child name "JavaCode", the same name loadJavaCode reads back.
        xml.addChild(this.javaCode.getXMLElement("JavaCode"));
    }

    @Override
    protected void doKill(final DOMExecutionContext ctx) {
        // The flag is raised before the base teardown, and the Java code is killed last.
        this.killingInProgress = true;
        super.doKill(ctx);
        this.javaCode.kill(ctx);
    }

    /**
     * Rebuilds the code holder from the "JavaCode" child of the given XML node, with the same
     * class name and type as the fresh constructor.
     */
    private void loadJavaCode(DOMImportExportHandler importExportHandler, LNElement node) {
        this.javaCode =
            new JavaCode<DynamicJavaDataRowProvider>(
                importExportHandler,
                this,
                "Provider",
                DynamicJavaDataRowProvider.class.getSimpleName(),
                null,
                node.getChild("JavaCode"));
    }

    /**
     * Used by the creation configuration and the edit controller classes, which share this file.
     */
    private JavaCode<DynamicJavaDataRowProvider> getJavaCode() {
        return this.javaCode;
    }

    /**
     * Builds the generated MyOutputDataRow inner class with one field per typed output column.
     */
    private InnerClassPart createOutputRowClassPart() {
        // The supplier builds the source from the current output metadata each time it runs, so
        // the class always reflects the present columns.
        return new InnerClassPart("MyOutputDataRow", () -> {
            DataRowMetaData dataRowMetaData = getOutputMetaData().createDataRowMetaData();
            StringBuilder sb = new StringBuilder("private static class MyOutputDataRow ");
            sb.append("extends ").append("DynamicOutputDataRow").append(" ");
            sb.append("{").append("\n").append("\n");
            // n records whether at least one field was written; it controls the blank line after
            // the fields and is passed on to addWrite.
            boolean n = false;
            int longestColumnName = 0;
            for (int i = 0; i < dataRowMetaData.getColumnCount(); i++) {
                UserDefinedDataType backendType = dataRowMetaData.getDataType(i);
                // Columns whose base type is Unknown get no field. With columns A (Unknown) and B
                // (typed), only B becomes a field, n turns true and longestColumnName equals B's
                // identifier length.
                if (Util.equals(backendType.getBaseDataType(), Unknown.TYPE)) {
                    continue;
                }
                n = true;
                String col = InternalScriptUtil.convertToJavaIdentifier(dataRowMetaData.getColumnName(i));
                // The field's declared type is the simple class name of the base type's NIL value.
                String nil = ((Object) backendType.getBaseDataType().NIL()).getClass().getSimpleName();
                sb.append("  ").append(nil).append(" ").append(col).append(";").append("\n");
                longestColumnName = Math.max(longestColumnName, col.length());
            }
            if (n) {
                sb.append("\n");
            }
            // The delegate field holds the wrapped OutputDataRow.
            sb.append("  private ")
                .append("OutputDataRow")
                .append(" ")
                .append("delegate")
                .append(";")
                .append("\n")
                .append("\n");
            // A final copy of n, passed on after the field loop.
            final boolean columnsPresent = n;
            // Helpers append the constructor, getters, write and reset in that order, all working
            // from the same metadata; reset also gets the longest identifier length.
            DataPipelineInnerClassSourceCodeUtil.addConstructor(sb);
            DataPipelineInnerClassSourceCodeUtil.addGetter(dataRowMetaData, sb);
            DataPipelineInnerClassSourceCodeUtil.addWrite(dataRowMetaData, sb, columnsPresent);
            DataPipelineInnerClassSourceCodeUtil.addReset(dataRowMetaData, sb, longestColumnName);
            sb.append("\n").append("}");
            return sb.toString();
        });
    }

    /**
     * This is the controller for editing a JavaCode-Provider element.
     */
    public static class JavaCodeProviderEditController extends PipelineEntryElement.PipelineEntryElementEditController<JavaCodeDataProviderElement> {

        /**
         * Key under which the Java code operation is registered.
         */
        public static final String JAVA_CODE = "javaCode";

        public JavaCodeProviderEditController(JavaCodeDataProviderElement element) {
            super(element);
            registerEditControllerOperation(JAVA_CODE, new JavaCodeValueOperation());
        }

        @Override
        protected List<String> setElementName(DOMUIContext ctx, String name) {
            List<String> result = super.setElementName(ctx, name);
            // The Java code is refreshed only when the base setter returns a non-empty list.
            if (!result.isEmpty()) {
                getNode().getJavaCode().contentChanged(ctx);
            }
            return result;
        }
    }

    /**
     * Exposes the element's JavaCode under JAVA_CODE for reading; setting a value changes nothing
     * and always returns an empty list.
     */
    private static class JavaCodeValueOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JavaCodeDataProviderElement, JavaCode<?>> {

        @Override
        protected List<String> setValue(DOMUIContext ctx, JavaCodeDataProviderElement node, JavaCode<?> value) {
            return Collections.emptyList();
        }

        @Override
        protected JavaCode<?> getValue(DOMUIContext ctx, JavaCodeDataProviderElement node) {
            return node.getJavaCode();
        }
    }
}
