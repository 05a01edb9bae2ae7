/*
 * Builds a pipeline provider node whose rows come from user-written Java code held in a JavaCode
 * object. The constructors seed that code with public init, start and cleanup method parts and an
 * inner MyOutputDataRow class whose source is generated again from the current output metadata
 * each time it is asked for. DEFAULT_CONFIGURATION then hides init and start and routes them to
 * the user-editable doInit and doStart. Activation, config, parent and pipeline changes are passed
 * on to the JavaCode through contentChanged or updateTaskParameter. At run time
 * createDataRowProvider instantiates the compiled class and wraps it in a DataRowProvider that
 * forwards init, start and cleanup to it.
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
import com.calnolio.common.dom.script.elements.tasks.pipeline.NativeJavaPipelineInnerClassSourceCodeUtil;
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
import com.calnolio.lisa.datawrapper.DataUtil;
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
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class JavaCodeProviderElement extends ProviderElement implements JavaCodeOwner {

	/**
	 * Edit controller for this node, which adds the JAVA_CODE operation to those the
	 * pipeline-entry controller already provides.
	 */
	public static class JavaCodeProviderEditController extends PipelineEntryElement.PipelineEntryElementEditController<JavaCodeProviderElement> {

		public static final String JAVA_CODE = "javaCode";

		public JavaCodeProviderEditController(JavaCodeProviderElement node) {
			super(node);
			// Reads under JAVA_CODE return the node's JavaCode, and writes through this operation
			// change nothing (see JavaCodeValueOperation).
			registerEditControllerOperation(JAVA_CODE, new JavaCodeValueOperation());
		}

		@Override
		protected List<String> setElementName(DOMUIContext ctx, String name) {
			List<String> errors = super.setElementName(ctx, name);
			if (!errors.isEmpty()) {
				getNode().getJavaCode().contentChanged(ctx);
			}

			return errors;
		}

	}

	private static final String INIT_METHOD_NAME = "init";

	private static final String VOID_TYPE = "void";

	private static final String EXCEPTION_TYPE = "ScriptExecutionException";

	/**
	 * Java-code icon with a small "new" overlay, shared by the new-node configuration and
	 * doGetSymbol so both show the same symbol.
	 */
	private static final Symbol CASCADING_SYMBOL = Symbol.createCascadingSymbol(new Symbol[] { Symbol.CODE_JAVA, Symbol.SMALL_NEW_16 });

	public static final DOMUserActions.NewNodeConfiguration DEFAULT_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<JavaCodeProviderElement>(JavaCodeProviderElement.class,
			UIText.DE("Java-Provider"), CASCADING_SYMBOL) {
		@Override
		protected void configureNewNode(JavaCodeProviderElement node, AbstractDOMNode parent) {
			super.configureNewNode(node, parent);

			JavaCode<DynamicJavaDataRowProvider> code = node.getJavaCode();
			// Hidden private field that the generated init body assigns, so user methods can reach
			// the ScriptExecutionContext without seeing the required init signature.
			code.addMemberPart(new LocalMemberPart(Part.Editability.HIDDEN, Part.Visibility.PRIVATE, "ScriptExecutionContext", "context", null), null);
			// hide method part for "init" method
			LocalMethodPart methodPart = (LocalMethodPart)code.getMethodPart(INIT_METHOD_NAME);
			methodPart.setEditability(Part.Editability.HIDDEN);
			// init stores the context and then delegates to the user's doInit, so the user never
			// edits the public signature the runtime calls.
			methodPart.setBody("this.context = context;\ndoInit(outputMetaData);", null);
			// hide method part for "start" method
			methodPart = (LocalMethodPart)code.getMethodPart("start");
			methodPart.setEditability(Part.Editability.HIDDEN);
			// start wraps the raw OutputDataRow in the generated MyOutputDataRow so user code can
			// assign typed fields and call write().
			methodPart.setBody("doStart(new MyOutputDataRow(output));", null);

			// Template body writing 100 rows; the commented assignments show the generated field
			// syntax a user fills in.
			String body = "for (int i = 0; i < 100; i++) {\n" +
					      "  // output.member_1 = \"value\";\n" +
					      "  // output.member_2 = \"value\";\n" +
					      "  output.write();\n" +
					      "}";
			// Index 2 comes after the init and start parts that the constructor added first;
			// doInit below is added with the same index after doStart.
			code.addMethodPart(2, new LocalMethodPart(Part.Editability.NOT_DELETABLE, Part.Visibility.PRIVATE, VOID_TYPE, "doStart",
					"MyOutputDataRow output", EXCEPTION_TYPE, body), null);

			// add user-editable method part for "doInit" method
			code.addMethodPart(2, new LocalMethodPart(Part.Editability.NOT_DELETABLE, Part.Visibility.PRIVATE, VOID_TYPE, "doInit",
					"DataRowMetaData outputMetaData", EXCEPTION_TYPE, null), null);

		}
	};

	/**
	 * Holds the node's source and compile state; the XML constructor replaces it wholesale in
	 * loadJavaCode.
	 */
	private JavaCode<DynamicJavaDataRowProvider> javaCode;

	private DOMEditController editController;

	/**
	 * Set at the start of doKill, before the superclass and JavaCode are torn down, so
	 * isKillingInProgress already reports true while they react.
	 */
	private boolean killing = false;

	public JavaCodeProviderElement() {
		javaCode = new JavaCode<>(this, "Provider", DynamicJavaDataRowProvider.class.getSimpleName(), null, false);
		// These three public methods are the ones the DataRowProvider from createDataRowProvider
		// calls on the compiled instance.
		javaCode.addMethodPart(new LocalMethodPart(Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE, INIT_METHOD_NAME,
				"ScriptExecutionContext context, DataRowMetaData outputMetaData", EXCEPTION_TYPE, null), null);
		javaCode.addMethodPart(new LocalMethodPart(Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE, "start", "OutputDataRow output", EXCEPTION_TYPE, null),
				null);
		javaCode.addMethodPart(new LocalMethodPart(Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, VOID_TYPE, "cleanup", "Throwable t", "Exception", null), null);
		// Both constructors install the output-row part only after javaCode exists; the generated
		// source is produced on demand by the supplier in createOutputRowPart.
		javaCode.getInnerClassPartFolder().setPartList(Arrays.asList(createOutputRowPart()));
	}

	public JavaCodeProviderElement(DOMImportExportHandler handler, LNElement baseElem) {
		super(handler, baseElem);
		// Must run before the inner-class list is set, because it is what assigns javaCode on this
		// path.
		loadJavaCode(handler, baseElem);
		javaCode.getInnerClassPartFolder().setPartList(Arrays.asList(createOutputRowPart()));
	}

	@Override
	public void setActivated(DOMUIContext ctx, boolean activated) {
		super.setActivated(ctx, activated);
		javaCode.contentChanged(ctx);
	}

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Java-Provider");
	}

	@Override
	public void subjectChanged(DOMExecutionContext ctx, DOMNodeListener.Subject subject) {
		super.subjectChanged(ctx, subject);
		// A ClassElement change only schedules revalidation, while a pipeline change refreshes the
		// task parameters of the code.
		if (subject instanceof ClassElement) {
			ctx.getNodeValidationManager().scheduleValidation(this);
		} else if (subject instanceof PipelineElement) {
			javaCode.updateTaskParameter(ctx, false);
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext ctx, AbstractDOMNode killedNode, AbstractDOMNode parent) {
		super.nodeKilled(ctx, killedNode, parent);
		if (killedNode instanceof ClassElement) {
			ctx.getNodeValidationManager().scheduleValidation(this);
		}
	}

	@Override
	public void validateNode(List<Data> messages) {
		// JavaCode messages are added ahead of those from the superclass.
		javaCode.validate(messages);
		super.validateNode(messages);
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
	public DataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader taskClassLoader, DOMVariableDataProvider variableDataProvider)
			throws ScriptExecutionException {
		// A single instance is created here and shared by all three calls of the returned
		// provider, so init, start and cleanup see the same object state.
		DynamicJavaDataRowProvider instance = javaCode.newInstance(taskClassLoader);
		instance.setProcessLogger(processLogger);
		return new DataRowProvider(processLogger) {

			@Override
			public void init(ScriptExecutionContext context, DataRowMetaData outputMetaData) throws ScriptExecutionException {
				// The context is wrapped together with the process logger, and the metadata is
				// converted with toRT() before it reaches generated code.
				instance.init(new ScriptExecutionContextImpl(context, processLogger), outputMetaData.toRT());
			}

			@Override
			public void start(OutputDataRow buffer) throws ScriptExecutionException {
				// The buffer is wrapped in OutputDataRowImpl here; the generated start body wraps
				// it again in MyOutputDataRow.
				instance.start(new OutputDataRowImpl(buffer));
			}

			@Override
			public void cleanup(Throwable exception) throws Exception {
				instance.cleanup(exception);
			}
		};
	}

	@Override
	public DOMEditController getEditController() {
		// Created on first request and reused afterwards.
		if (editController == null) {
			editController = new JavaCodeProviderEditController(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new JavaCodeProviderElementDPSection(ctx, model, mode, options);
	}

	@Override
	public boolean isKillingInProgress() {
		return killing;
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		super.register(subjects);
		// Subscribing to the pipeline element is what makes subjectChanged receive PipelineElement
		// notifications.
		subjects.add(getPipelineElement());
	}

	@Override
	public void implicitActivationChanged(DOMExecutionContext context) {
		javaCode.contentChanged(context);
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		return javaCode.getLeastAvailableVersion();
	}

	@Override
	protected void updateConfig(DOMExecutionContext ctx) {
		super.updateConfig(ctx);
		javaCode.contentChanged(ctx);
	}

	@Override
	protected void parentChanged(DOMExecutionContext ctx, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
		super.parentChanged(ctx, oldParent, newParent);
		// Task parameters are refreshed only while the node belongs to a script; with no script
		// there is nothing to update.
		if (getScript() != null) {
			javaCode.updateTaskParameter(ctx, false);
		}
	}

	@Override
	protected void nodePasted(DOMExecutionContext ctx) {
		super.nodePasted(ctx);
		// A pasted copy schedules its own compilation.
		javaCode.scheduleCompiling(ctx);
	}

	@Override
	protected Symbol doGetSymbol() {
		return CASCADING_SYMBOL;
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		// Stored under the child name "JavaCode", the same name loadJavaCode reads back.
		element.addChild(javaCode.getXMLElement("JavaCode"));
	}

	@Override
	protected void doKill(DOMExecutionContext ctx) {
		killing = true;
		super.doKill(ctx);
		javaCode.kill(ctx);
	}

	private void loadJavaCode(DOMImportExportHandler handler, LNElement baseElement) {
		javaCode = new JavaCode<>(handler, this, "Provider", DynamicJavaDataRowProvider.class.getSimpleName(), null, baseElement.getChild("JavaCode"));
	}

	private JavaCode<DynamicJavaDataRowProvider> getJavaCode() {
		return javaCode;
	}

	private InnerClassPart createOutputRowPart() {
		// The supplier reads getOutputMetaData() each time it runs, so the field list follows the
		// current output columns.
		return new InnerClassPart("MyOutputDataRow", () -> {
			DataRowMetaData metaData = getOutputMetaData().createDataRowMetaData();
			StringBuilder b = new StringBuilder();
			String indent = "  ";
			b.append("private static class MyOutputDataRow extends DynamicOutputDataRow ");
			b.append("{").append("\n");
			b.append("\n");

			int maxNameLength = 0;
			boolean columnFound = false;
			// Columns of Unknown base type are skipped; for example, with columns converted to
			// "id" and "amount" plus one Unknown column, two fields are emitted, columnFound is
			// true and maxNameLength becomes 6.
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				DataType type = metaData.getDataType(i).getBaseDataType();
				if (!Util.equals(type, Unknown.TYPE)) {
					columnFound = true;
					String columnName = InternalScriptUtil.convertToJavaIdentifier(metaData.getColumnName(i));
					b.append(indent);
					// For types where conversion is prevented, the field is declared with the
					// class of the type's NIL value and initialised to that class's NIL constant;
					// otherwise it uses the Java type name from DataUtil with no initialiser.
					if (DataUtil.preventConversionInPipeline(type)) {
						b.append(type.NIL().getClass().getSimpleName()).append(" ").append(columnName).append(" = ").append(type.NIL().getClass().getName()).append(".NIL");
					} else {
						b.append(DataUtil.getJavaTypeName(type)).append(" ").append(columnName);
					}
					b.append(";\n");
					// Measured on the converted identifier, not the raw column name, and passed on
					// to addGetter and addReset.
					maxNameLength = Math.max(maxNameLength, columnName.length());
				}
			}
			// The blank separator is added only when at least one field was written.
			if (columnFound) {
				b.append("\n");
			}
			b.append(indent).append("private OutputDataRow delegate;").append("\n").append("\n");
			// The helpers append the constructor, getters, write and reset members; addWrite also
			// gets columnFound, so it knows whether any field was emitted.
			NativeJavaPipelineInnerClassSourceCodeUtil.addConstructor(b);
			NativeJavaPipelineInnerClassSourceCodeUtil.addGetter(metaData, b, maxNameLength);
			NativeJavaPipelineInnerClassSourceCodeUtil.addWrite(metaData, b, columnFound);
			NativeJavaPipelineInnerClassSourceCodeUtil.addReset(metaData, b, maxNameLength);
			b.append("\n").append("}");
			return b.toString();
		});
	}

	/**
	 * Operation behind the JAVA_CODE key, exposing the node's JavaCode to the edit controller.
	 */
	private static class JavaCodeValueOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JavaCodeProviderElement, JavaCode<?>> {

		@Override
		protected List<String> setValue(DOMUIContext ctx, JavaCodeProviderElement node, JavaCode<?> value) {
			// Returns no errors and leaves the node untouched.
			return Collections.emptyList();
		}

		@Override
		protected JavaCode<?> getValue(DOMUIContext ctx, JavaCodeProviderElement node) {
			return node.getJavaCode();
		}
	}

}
