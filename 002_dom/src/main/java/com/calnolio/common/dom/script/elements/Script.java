package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDatatypeRootNode;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DefaultDOMRootEditController;
import com.calnolio.common.dom.base.section.DetailColumnHandler;
import com.calnolio.common.dom.base.style.DOMStyleCache;
import com.calnolio.common.dom.base.style.DefaultDOMStyleCache;
import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.ScriptDesignerExplorerConfig;
import com.calnolio.common.dom.script.elements.classes.ClassFolderRootElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionFolderRootElement;
import com.calnolio.common.dom.script.elements.datamodel.DataModelFolderRootElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.properties.FormattingRootNode;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.elements.properties.VariableFolderRootElement;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderRootElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.timer.TimerRootElement;
import com.calnolio.common.dom.script.util.Classes;
import com.calnolio.common.dom.script.util.Connections;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.common.dom.script.util.Tasks;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of a script document. Its root folders hold the UI, the variables, the tasks, the connections,
 * the data models, the helper classes, the timers, the user defined data types, the formatting and the
 * documentation. It runs the script or one of its tasks and keeps the compiled helper classes.
 */
public class Script extends AbstractUIRootNode implements StyleableDOMRootNode {

	private static final long serialVersionUID = -3301962932440806213L;

	/**
	 * Kept with the script and built on first request.
	 */
	private DOMEditController editController;
	/** the compiled helper classes, built once the tree is complete */
	private transient Classes classes;
	/** the tasks by name, built on first use and dropped when tasks change */
	private transient Tasks tasks;
	/** the values of the variables while the script is designed */
	private transient DOMVariableDataProvider dataProvider;
	/**
	 * Which explorer columns follow the name, in order; null until first asked for or updated.
	 */
	private transient List<DetailColumnHandler> additionalColumns;
	/** the styles of the own style classes, built on first use and dropped when they change */
	private transient DOMStyleCache styleCache;

	/**
	 * Creates a new, empty script with its root folders.
	 */
	public Script() {
		super();
		initRootFolders();
	}

	/**
	 * The root folders are read from the element, so none are added here.
	 */
	public Script(final DOMImportExportHandler importHandler, final LNElement element) {
		super(importHandler, element);
		// the helper classes read the stored compilation result once all class elements are there
		importHandler.addImportFinalizer((importType, root) -> classes = new Classes(this, element));
	}

	/**
	 * Adds the root folders of a new script.
	 */
	protected void initRootFolders() {
		// The getters below find each root folder by its class type.
		addChild(null, new ScriptRootElementUI());
		addChild(null, new VariableFolderRootElement());
		addChild(null, new TaskFolderRootElement());
		addChild(null, new ConnectionFolderRootElement());
		addChild(null, new DataModelFolderRootElement());
		addChild(null, new ClassFolderRootElement());
		addChild(null, new TimerRootElement());
		addChild(null, new UserDefinedDatatypeRootNode());
		addChild(null, new FormattingRootNode());
		addChild(null, new DOMDescriptionRootNode());
	}

	// ----------------------------------------------------------------------------------------------
	// node

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Skript");
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.FOLDER_BLUE_16;
	}

	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			editController = new DefaultDOMRootEditController(this);
		}
		return editController;
	}

	@Override
	protected void doFillXMLElement(final LNElement xmlElement) {
		super.doFillXMLElement(xmlElement);
		// Creates the helper classes if they were not built yet, so their state is always written
		// with the script.
		getClasses().fillXMLElement(xmlElement);
	}

	// ----------------------------------------------------------------------------------------------
	// root folders

	public ScriptRootElementUI getRootElementUI() {
		return getChildByClassType(ScriptRootElementUI.class);
	}

	public VariableFolderRootElement getVariableRootElement() {
		return getChildByClassType(VariableFolderRootElement.class);
	}

	public TaskFolderRootElement getTaskRoot() {
		return getChildByClassType(TaskFolderRootElement.class);
	}

	public ConnectionFolderRootElement getConnectionRoot() {
		return getChildByClassType(ConnectionFolderRootElement.class);
	}

	public DataModelFolderRootElement getDataModelRoot() {
		return getChildByClassType(DataModelFolderRootElement.class);
	}

	public ClassFolderRootElement getClassRoot() {
		return getChildByClassType(ClassFolderRootElement.class);
	}

	public TimerRootElement getTimerRootElement() {
		return getChildByClassType(TimerRootElement.class);
	}

	/**
	 * The own style classes, styles and resources are all in the formatting folders.
	 */
	@Override
	public AbstractDOMNode getStyleClassFolderRootElement() {
		return getChildByClassType(FormattingRootNode.class);
	}

	@Override
	public AbstractDOMNode getStyleFolderRootElement() {
		return getChildByClassType(FormattingRootNode.class);
	}

	@Override
	public AbstractDOMNode getResourceFolderRootElement() {
		return getChildByClassType(FormattingRootNode.class);
	}

	@Override
	public DOMStyleCache getStyleCache(final UIContext ctx) {
		// The cache is built with the context of the first call. Later contexts are not used until
		// invalidateStyleCache drops it.
		if (styleCache == null) {
			styleCache = new DefaultDOMStyleCache(ctx, this);
		}
		return styleCache;
	}

	@Override
	public void invalidateStyleCache() {
		styleCache = null;
	}

	/**
	 * The variables of a script are below the UI root and the variable root.
	 */
	@Override
	public AbstractDOMNode[] getVariableRootFolderElements() {
		return new AbstractDOMNode[] { getRootElementUI(), getVariableRootElement() };
	}

	@Override
	@Nullable
	public AbstractDOMNode getVariable(final UUID elementID) {
		// Walks all variables. The first one with the ID wins, and null comes back when none
		// matches.
		for (final Iterator<ScriptElement> it = getVariableIterator(); it.hasNext();) {
			final ScriptElement variable = it.next();
			if (Util.equals(variable.getElementID(), elementID)) {
				return variable;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------------
	// lookups

	/**
	 * @return the connections of the given type, in tree order
	 */
	public <T extends ConnectionElement> List<T> getAllConnectionsFromType(final Class<T> connectionType) {
		return getAllElements(getConnectionRoot(), connectionType);
	}

	/**
	 * @return the tables of all data models
	 */
	public List<JDBCDataModelTableElement> getAllDataModelTableElements() {
		return getAllElements(getDataModelRoot(), JDBCDataModelTableElement.class);
	}

	/**
	 * @return the field variables of type true/false
	 */
	public List<FieldValueElement> getAllBooleanElements() {
		final List<FieldValueElement> booleanElements = new ArrayList<>();
		for (final Iterator<ScriptElement> it = getVariableIterator(); it.hasNext();) {
			final ScriptElement variable = it.next();
			if (variable instanceof FieldValueElement) {
				final DataType dataType = ((FieldValueElement) variable).getStaticDataType();
				// Variables without a static data type are left out. The type is matched by its
				// base type.
				if (dataType != null && Util.equals(dataType.getBaseDataType(), Bool.TYPE)) {
					booleanElements.add((FieldValueElement) variable);
				}
			}
		}
		return booleanElements;
	}

	/**
	 * @return the helper classes of the script
	 */
	public Classes getClasses() {
		if (classes == null) {
			// A script made without the import constructor, or asked before the import finalizer
			// ran, gets helper classes built without a stored element.
			classes = new Classes(this);
		}
		return classes;
	}

	/**
	 * @return the tasks of the script by name
	 */
	private Tasks getTasks() {
		if (tasks == null) {
			tasks = new Tasks(this);
		}
		return tasks;
	}

	/**
	 * Forgets the tasks by name after a task was added, renamed, moved or removed.
	 */
	public void clearTasks() {
		tasks = null;
	}

	/**
	 * @return the values of the variables while the script is designed
	 */
	public DOMVariableDataProvider getDataProvider() {
		if (dataProvider == null) {
			// Starts with no values and is kept for the life of the script object. Being
			// transient, it is built anew after deserialization.
			dataProvider = new ScriptDataProvider(this, new HashMap<>());
		}
		return dataProvider;
	}

	// ----------------------------------------------------------------------------------------------
	// placeholders and display

	/**
	 * @return the current values of the variables by their names, for replacing %name% placeholders
	 */
	public Map<String, String> createPlaceholderToValueMap() {
		final Map<String, String> values = new HashMap<>();
		for (final Iterator<ScriptElement> it = getVariableIterator(); it.hasNext();) {
			final ScriptElement element = it.next();
			if (element instanceof Variable) {
				// Variables whose value gives no Java object are left out. The key is the shown
				// name, so of two variables with the same name the later one in iteration wins.
				final Object value = DataUtil.getJavaObject(((Variable) element).getValue());
				if (value != null) {
					values.put(element.toString(), value.toString());
				}
			}
		}
		return values;
	}

	/**
	 * @return the text with its %name% placeholders replaced by the current values of the variables
	 */
	public String replace(final String text) {
		return InternalScriptUtil.replace(text, createPlaceholderToValueMap());
	}

	/**
	 * @return a value of a collection variable as it is shown: elements referred to by their element ID
	 * by their name, other values as text
	 */
	public Object enhanceDisplayValue(@Nullable final Object value) {
		// Null shows as Text.NIL and Data values show as they are. An ID whose node is not found
		// shows as its text.
		if (value == null) {
			return Text.NIL;
		}
		if (value instanceof Data) {
			return value;
		}
		if (value instanceof UUID) {
			final AbstractDOMNode node = findNode((UUID) value);
			if (node != null) {
				return Text.safeValueOf(node.toString());
			}
		}
		return Text.safeValueOf(String.valueOf(value));
	}

	/**
	 * @return whether the explorer shows the connection of an element beside its name
	 */
	public boolean isDisplayConnections(final DOMUIContext uiContext) {
		final Object display = uiContext.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM()
				.get(ScriptDesignerExplorerConfig.SCRIPT_DISPLAY_CONNECTIONS);
		// Only an explicit true shows the connections; a missing property hides them.
		return Boolean.TRUE.equals(display);
	}

	/**
	 * Takes the choice of the additional explorer columns (data type, description) from the section.
	 */
	public void updateAdditionalColumnList(final DOMUIContext uiContext) {
		final Map<String, Object> properties = uiContext.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM();
		final List<DetailColumnHandler> columns = new ArrayList<>();
		// A column is shown unless its property is explicitly false. The description comes first,
		// so with both shown column 0 is the description and column 1 the data type.
		if (!Boolean.FALSE.equals(properties.get(ScriptDesignerExplorerConfig.SCRIPT_DISPLAY_DESCRIPTION))) {
			columns.add(DescriptionColumnHandler.INSTANCE);
		}
		if (!Boolean.FALSE.equals(properties.get(ScriptDesignerExplorerConfig.SCRIPT_DISPLAY_DATATYPE))) {
			columns.add(DataTypeColumnHandler.INSTANCE);
		}
		additionalColumns = columns;
	}

	/**
	 * @return the handler of the given additional explorer column (0 is the first after the name), or null
	 */
	@Nullable
	public DetailColumnHandler getDetailColumnHandler(final DOMUIContext uiContext, final int column) {
		// The list is built from the first context only. Later changes of the section properties
		// apply only once updateAdditionalColumnList is called again.
		if (additionalColumns == null) {
			updateAdditionalColumnList(uiContext);
		}
		// A negative or too high index gives null, e.g. column 1 when only one column is shown.
		return column >= 0 && column < additionalColumns.size() ? additionalColumns.get(column) : null;
	}

	// ----------------------------------------------------------------------------------------------
	// execution

	/**
	 * Runs all tasks of the script.
	 */
	public void executeScript(final ProcessLogger processLogger, final DOMExecutionContext executionContext, final ScriptEngine scriptEngine,
			final DOMVariableDataProvider dataProvider) throws ScriptExecutionException {
		execute(processLogger, executionContext, getTaskRoot(), scriptEngine, dataProvider);
	}

	/**
	 * Runs one task (with the tasks below it).
	 */
	public void execute(final ProcessLogger processLogger, final DOMExecutionContext executionContext, final TaskableElement executingElement,
			final ScriptEngine scriptEngine, final DOMVariableDataProvider dataProvider) throws ScriptExecutionException {
		execute(processLogger, executionContext, executingElement, scriptEngine, dataProvider, null);
	}

	/**
	 * Runs one task (with the tasks below it); the enhancer prepares the context before and releases what it
	 * set up after the run.
	 */
	public void execute(final ProcessLogger processLogger, final DOMExecutionContext executionContext, final TaskableElement executingElement,
			final ScriptEngine scriptEngine, final DOMVariableDataProvider dataProvider, @Nullable final ExecutionContextEnhancer enhancer)
			throws ScriptExecutionException {
		// The classes are compiled before the context is built, and the context gets the same
		// Classes instance.
		getClasses().compileClasses();
		final Connections connections = new Connections(getConnectionRoot(), dataProvider, executionContext);
		final ScriptExecutionContext context = new ScriptExecutionContext(connections, dataProvider, this::getLabel, getTasks(),
				getClasses(), scriptEngine);
		// The enhancer sees the context before any task is created.
		if (enhancer != null) {
			enhancer.enhanceContext(context);
		}
		try {
			// The task is created from the element for this run and runs in the same context.
			executingElement.createTask(context, processLogger).execute(context);
		} finally {
			// Connections are closed even when the task throws, and the enhancer finishes even
			// when closing throws. Closing comes first.
			try {
				connections.close(processLogger, false);
			} finally {
				if (enhancer != null) {
					enhancer.finishExecution(context);
				}
			}
		}
	}

	private String getLabel(final UUID elementID, final DOMVariableDataProvider dataProvider) {
		final AbstractDOMNode node = findNode(elementID);
		// Falls back to the ID text when the element no longer exists.
		return node != null ? node.toString() : elementID.stringValue();
	}

	// ----------------------------------------------------------------------------------------------
	// explorer columns

	/**
	 * Shows the description of an element.
	 */
	private static final class DescriptionColumnHandler implements DetailColumnHandler {
		private static final long serialVersionUID = 6119215624395811931L;
		/**
		 * The handler holds no state, so one instance serves all scripts.
		 */
		private static final DescriptionColumnHandler INSTANCE = new DescriptionColumnHandler();

		@Override
		public Object getValue(final AbstractDOMNode node) {
			final MediaDocument description = node.getDescription();
			return description == null || description.isEmpty() ? Text.NIL : Text.safeValueOf(description.getText());
		}

		@Override
		@NotNull
		public Data getToolTip(final AbstractDOMNode node) {
			// The tooltip repeats the shown description.
			return (Data) getValue(node);
		}
	}

	/**
	 * Shows the data type of a variable.
	 */
	private static final class DataTypeColumnHandler implements DetailColumnHandler {
		private static final long serialVersionUID = -4511829104516925367L;
		private static final DataTypeColumnHandler INSTANCE = new DataTypeColumnHandler();

		@Override
		public Object getValue(final AbstractDOMNode node) {
			// Only variables have a type. Other nodes, and variables without a static type, show
			// nothing.
			final DataType dataType = node instanceof Variable ? ((Variable) node).getStaticDataType() : null;
			return dataType == null ? Text.NIL : dataType.getUIName();
		}

		@Override
		@NotNull
		public Data getToolTip(final AbstractDOMNode node) {
			final Object name = getValue(node);
			// Compared by identity with the constant getValue returns when there is no type.
			return name == Text.NIL ? Text.NIL : UIText.textDE("Datentyp: %1").param("%1", (Data) name).build();
		}
	}
}
