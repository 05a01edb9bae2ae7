/*
 * A folder node in a script's task tree that groups tasks and can be switched off, run only when a
 * boolean variable matches a chosen value, and carry task parameters. Loading goes through the XML
 * constructor into readFromElement, where the condition variable is bound later by the import
 * handler; doFillXMLElement writes the same attributes back. Effective activation combines the
 * folder's own flag with the nearest activatable ancestor, so changing it notifies every node
 * below. The nested EditController wires parameter, activation and condition edit operations to
 * this node. The static buildNewNodeActions assembles the "new node" submenu, which other parents
 * can reuse.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.common.dom.script.elements.ActivatableElementEditControllerOperation;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.analysisservices.AnalysisServicesCreateDataModelElement;
import com.calnolio.common.dom.script.elements.tasks.analysisservices.AnalysisServicesCreateDatabaseElement;
import com.calnolio.common.dom.script.elements.tasks.analysisservices.AnalysisServicesDeleteDatabaseElement;
import com.calnolio.common.dom.script.elements.tasks.analysisservices.AnalysisServicesProcessDataModelElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCCopyDatabaseElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCCopyTableElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCCreateDataModelElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCCreateTableElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCDropTableElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCExecuteStatementElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCTruncateTableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.tasks.res.DeleteResourceTaskElement;
import com.calnolio.common.dom.script.elements.timer.TimerStartElement;
import com.calnolio.common.dom.script.elements.timer.TimerStopElement;
import com.calnolio.common.dom.script.sections.tasks.TaskFolderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskFolderElement extends DOMFolderNode implements ConditionalExecutableElement, TaskableElement, ActivatableElement, DOMNodeListener {
	/**
	 * Built in the field initializer so both constructors get it; the EditController constructor
	 * registers its operations against this node, and createEditController hands out this one
	 * instance.
	 */
	private final DOMEditController editController = new EditController(this);
	/**
	 * The boolean variable that decides execution; it can be null while hasConditionalExecution is
	 * true, which validateNode reports.
	 */
	private FieldValueElement conditionElement;
	/**
	 * The value the condition variable must have for the folder to run; defaults to true and is
	 * reset to true when conditional execution is turned off.
	 */
	private boolean executeOnTrue = true;
	/**
	 * Only this folder's own switch; the effective state from isActivated also depends on
	 * ancestors.
	 */
	private boolean activated = true;
	/**
	 * Not written to XML; on load it becomes true exactly when a condition variable ID is present.
	 */
	private boolean hasConditionalExecution = false;
	/**
	 * Not final because readFromElement replaces it with a handler built from the XML child
	 * element.
	 */
	private TaskParameterHandler taskParameterHandler;

	/**
	 * Fresh folder: empty parameter handler, no condition, activated, executing on true.
	 */
	public TaskFolderElement() {
		this.taskParameterHandler = new TaskParameterHandler();
	}

	public TaskFolderElement(DOMImportExportHandler importExportHandler, LNElement source) {
		// The base class reads the generic node data first; readFromElement then fills this
		// class's fields, including the parameter handler, from the same element.
		super(importExportHandler, source);
		this.readFromElement(importExportHandler, source);
	}

	@Override
	public Task createTask(ScriptExecutionContext scriptExecutionContext, ProcessLogger processLogger) throws ScriptExecutionException {
		// The script execution context is not used here; the folder is wrapped in a FolderTask
		// together with the logger.
		return new FolderTask(processLogger, this);
	}

	@Override
	public boolean isActivated() {
		// Example: a folder whose own flag is true but which sits inside a deactivated folder
		// reports false.
		return this.activated && this.isAncestorActivated();
	}

	/**
	 * Finds the nearest ancestor that is an ActivatableElement and returns its isActivated, which
	 * in turn checks its own ancestors, so the whole chain is covered; ancestors of other types
	 * are skipped, and with none found the result is true.
	 */
	public final boolean isAncestorActivated() {
		if (this.getParent() == null) {
			return true;
		}

		AbstractDOMNode ancestor = this;
		while ((ancestor = ancestor.getParent()) != null) {
			if (ancestor instanceof ActivatableElement) {
				return ((ActivatableElement) ancestor).isActivated();
			}
		}

		return true;
	}

	@Override
	public boolean isExecutable(DOMVariableDataProvider variableDataProvider) {
		// Without a condition variable the folder always runs; otherwise the variable's current
		// value is looked up by element ID and compared with executeOnTrue.
		if (this.getBooleanElementForConditionalExecution() == null) {
			return true;
		} else {
			// The provider must return a Bool for this ID or the cast fails. Example:
			// executeOnTrue false and the variable false gives true; the variable true gives
			// false; an unset variable giving a null Java value always gives false.
			Boolean value = (Boolean) DataUtil.getJavaObject((Bool) variableDataProvider.getValue(this.getBooleanElementForConditionalExecution().getElementID()));
			return value != null && value == this.executeOnTrue;
		}
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		// The tabbed flag is not passed on; the section is built from context, model, mode and
		// options only.
		return new TaskFolderElementDPSection(uiContext, dpSectionModel, mode, options);
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		// If this folder is the task root's task to be executed, the DEFAULT_16 overlay is added;
		// this happens before disabling, so a deactivated start folder shows a greyed version of
		// the overlaid symbol.
		Symbol symbol = super.getSymbol();
		// The root node is assumed to be a Script whenever it is not null.
		Script script = (Script) this.getDOMRootNode();
		if ((script != null) && (Util.equals(script.getTaskRoot().getTaskToBeExecuted(), this))) {
			symbol = Symbol.createCascadingSymbol(symbol, Symbol.DEFAULT_16);
		}

		return !this.isActivated() ? Symbol.createDisabledSymbol(symbol) : symbol;
	}

	@Override
	public int getRowFormatID() {
		Script script = (Script) this.getDOMRootNode();
		// Same start-task test as getSymbol, so the start folder is both marked and shown in bold.
		return (script != null) && (Util.equals(script.getTaskRoot().getTaskToBeExecuted(), this)) ? Resources.FORMAT_FOLDER_4_STANDARD_BOLD : super.getRowFormatID();
	}

	@Override
	public void setActivated(DOMUIContext uiContext, boolean activated) {
		// Only a real change fires events: nodeChanged for this node, then subjectChanged for each
		// node the tree iterator yields, since the isActivated result of all nodes below depends
		// on this flag.
		if (this.activated != activated) {
			this.activated = activated;
			this.nodeChanged(uiContext);

			Iterator iterator = IteratorUtil.getTreeIterator(new AbstractDOMNode.IteratorTree(this));
			while (iterator.hasNext()) {
				AbstractDOMNode domNode = (AbstractDOMNode) iterator.next();
				uiContext.getDOMListenerManager().subjectChanged(uiContext, domNode);
			}
		}
	}

	@Override
	public void validateNode(List <Data> messages) {
		super.validateNode(messages);
		// Conditional execution was switched on but no variable was picked yet.
		if ((this.hasConditionalExecution) && (this.conditionElement == null)) {
			messages.add(UIText.DE("Bitte wählen Sie eine Variable für die bedingte Ausführung!"));
		}

		// The parameter handler appends its own messages to the same list.
		this.taskParameterHandler.validate(messages);
	}

	@Override
	public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode nodeToKill, AbstractDOMNode parent) {
		// Deleting the chosen condition variable clears the reference through the setter, so
		// nodeChanged fires; the parameter handler drops any reference it holds to the killed
		// node.
		if (nodeToKill == this.conditionElement) {
			this.setBooleanElementForConditionalExecution(executionContext, null);
		}

		this.taskParameterHandler.nodeKilled(nodeToKill);
	}

	@Override
	public void register(Set <Subject> subjectsToRegisterFor) {
		// Subscribing to the condition variable is what makes its deletion arrive in nodeKilled;
		// the handler adds the nodes it depends on.
		if (this.conditionElement != null) {
			subjectsToRegisterFor.add(this.conditionElement);
		}

		this.taskParameterHandler.register(subjectsToRegisterFor);
	}

	@Override
	public void subjectChanged(DOMExecutionContext executionContext, Subject subject) {}

	@Override
	public Object getDataItem(DOMUIContext uiContext, int index) {
		// Column 0 appends the condition when one is set, e.g. the folder label followed by "
		// [flag=false]" for a variable shown as flag and executeOnTrue false; other columns, or no
		// condition, fall back to the base class.
		if (index == 0) {
			FieldValueElement fieldValueElement = this.getBooleanElementForConditionalExecution();
			if (fieldValueElement != null) {
				return super.toString() + " [" + fieldValueElement.toString() + "=" + this.executeOnTrue + "]";
			}
		}

		return super.getDataItem(uiContext, index);
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Any active task parameters require at least DOMVersion.V2013_2; otherwise the base class
		// decides.
		return this.taskParameterHandler.isActive() ? DOMVersion.V2013_2 : super.doGetLeastAvailableVersion();
	}

	@Override
	public TaskParameterHandler getTaskParameterHandler() {
		return this.taskParameterHandler;
	}

	@Override
	public void fireTaskParameterConfigurationChanged(DOMExecutionContext executionContext) {
		// Parameter changes are reported as a change of this node.
		this.nodeChanged(executionContext);
	}

	@Override
	public FieldValueElement getBooleanElementForConditionalExecution() {
		return this.conditionElement;
	}

	@Override
	public void setBooleanElementForConditionalExecution(DOMExecutionContext executionContext, @Nullable FieldValueElement value) {
		// Compared with Util.equals so setting the same variable again fires no nodeChanged.
		if (!Util.equals(this.conditionElement, value)) {
			this.conditionElement = value;
			this.nodeChanged(executionContext);
		}
	}

	@Override
	public boolean isExecuteOnTrue() {
		return this.executeOnTrue;
	}

	@Override
	public void setExecuteOnTrue(DOMExecutionContext executionContext, boolean exec_on_true) {
		if (this.executeOnTrue != exec_on_true) {
			this.executeOnTrue = exec_on_true;
			this.nodeChanged(executionContext);
		}
	}

	@Override
	public boolean isHasConditionalExecution() {
		return this.hasConditionalExecution;
	}

	@Override
	public List <String> setHasConditionalExecution(DOMExecutionContext executionContext, boolean hasConditionalExecution) {
		List <String> changedList = new ArrayList <String>();
		if (this.hasConditionalExecution != hasConditionalExecution) {
			this.hasConditionalExecution = hasConditionalExecution;
			if (!hasConditionalExecution) {
				this.setBooleanElementForConditionalExecution(executionContext, null);
				this.setExecuteOnTrue(executionContext, Boolean.valueOf(true));
				changedList.add("booleanElementForExecution");
				changedList.add("executeOnTrue");
			}

			changedList.add("hasConditionalExecution");
			this.nodeChanged(executionContext);
		}

		return changedList;
	}

	@Override
	protected DOMEditController createEditController() {
		// Returns the single controller created with the node, so every caller shares its
		// registered operations.
		return this.editController;
	}

	@Override
	protected void doFillXMLElement(LNElement targetElement) {
		// The condition variable is stored by element ID; hasConditionalExecution is not stored,
		// since readFromElement derives it from the presence of that ID.
		super.doFillXMLElement(targetElement);
		if (this.conditionElement != null) {
			targetElement.setAttribute("booleanElementIDForConditionalExecution", XMLUtil.toString(this.conditionElement.getElementID()));
		}

		// Both flags are always written, even at their default of true.
		targetElement.setAttribute("executeOnTrue", XMLUtil.toString(this.executeOnTrue));
		targetElement.setAttribute("activated", XMLUtil.toString(this.activated));
		// The parameter child is written only when active; on load a missing child yields a fresh
		// empty handler, so inactive handlers round-trip to the same state.
		if (this.taskParameterHandler.isActive()) {
			targetElement.addChild(this.taskParameterHandler.getLNElement("TaskParameterHandler"));
		}

	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
		// Context menu order: new-node submenu, clipboard, sort and delete actions, rename, then
		// the activation toggle.
		UserActionList menuItems = new UserActionList();
		menuItems.addChildren(buildNewNodeActions(section, this));
		menuItems.addSeparator();
		menuItems.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
		menuItems.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
		// Pasting into a folder accepts only folders and task elements.
		menuItems.add(new DOMUserActions.PasteUserAction(section, this, new Class[]{TaskFolderElement.class, AbstractTaskElement.class}));
		menuItems.add(new DOMUserActions.SortChildrenUserAction(section, this));
		menuItems.add(new DOMUserActions.DeleteNodeUserAction(section, this));
		menuItems.addSeparator();
		menuItems.add(new DOMUserActions.RenameUserAction(section, this));
		menuItems.addSeparator();
		ScriptDesignerUserActions.ActivateUserAction activateUserAction = new ScriptDesignerUserActions.ActivateUserAction(section, this);
		// While an ancestor is deactivated, toggling this folder's own flag would not change
		// isActivated, so the action is disabled.
		activateUserAction.setEnabled(this.isAncestorActivated());
		menuItems.add(activateUserAction);
		return menuItems;
	}

	/**
	 * Package-private and static so other parents can build the same submenu; entries are added in
	 * display order: a task label, the Java code task, the pipeline, the category submenus each
	 * headed by a label entry, then a separator and a nested folder.
	 */
	static DOMUserActions.NewNodeUserActionList buildNewNodeActions(DOMExplorerDetailSection section, AbstractDOMNode parent) {
		List <DOMUserActions.NewNodeUserActionListEntry> subMenuEntries = new ArrayList <DOMUserActions.NewNodeUserActionListEntry>();
		subMenuEntries.add(DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("Aufgabe")).build()));
		subMenuEntries.add(JavaCodeTaskElement.DEFAULT_JAVA_TASK_CONFIGURATION);
		subMenuEntries.add(PipelineElement.NEW_NODE_CONFIGURATION);
		DOMUserActions.NodeUserActionList rdbUserActionList = new DOMUserActions.NodeUserActionList(UIText.DE("SQL"), null,
				section, parent, DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.textGlobal("%1 %2 %1")
						.param("%1", Text.valueOf("---"))
						.param("%2", UIText.DE("SQL-Tabelle"))
						.build()),
				new DOMUserActions.NewNodeConfiguration(JDBCCreateTableElement.class, UIText.DE("Erzeugen"),
						Symbol.createCascadingSymbol(Symbol.TABLE_16, Symbol.SMALL_NEW_16)),
				new DOMUserActions.NewNodeConfiguration(JDBCCopyTableElement.class, UIText.DE("Kopieren"),
						Symbol.TABLES),
				new DOMUserActions.NewNodeConfiguration(JDBCTruncateTableElement.class, UIText.DE("Leeren"),
						Symbol.createCascadingSymbol(Symbol.TABLE_16, Symbol.SMALL_EMPTY)),
				new DOMUserActions.NewNodeConfiguration(JDBCDropTableElement.class, UIText.DE("Löschen"),
						Symbol.createCascadingSymbol(Symbol.TABLE_16, Symbol.SMALL_DELETE_16)),
				DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.textGlobal("%1 %2 %1")
						.param("%1", Text.valueOf("---")).param("%2", UIText.DE("Sonstiges")).build()),
				new DOMUserActions.NewNodeConfiguration(JDBCExecuteStatementElement.class, UIText.DE("SQL-Statement ausführen"),
						Symbol.createCascadingSymbol(Symbol.TABLE_16, Symbol.SMALL_PLAY)),
				new DOMUserActions.NewNodeConfiguration(JDBCCreateDataModelElement.class, UIText.DE("SQL-Datenmodell erzeugen"),
						Symbol.createCascadingSymbol(Symbol.FORM_YELLOW, Symbol.SMALL_NEW_16)),
				new DOMUserActions.NewNodeConfiguration(JDBCCopyDatabaseElement.class, UIText.DE("SQL-Datenbank kopieren"),
						Symbol.DATABASE_YELLOW_COPY));
		subMenuEntries.add(rdbUserActionList);
		// The feature key is checked each time the menu is built, so the RQL submenu appears or
		// disappears with the current preview setting.
		if (FeaturePreviewKey.REST.isActivated()) {
			subMenuEntries.add(new DOMUserActions.NodeUserActionList(
					UIText.DE("RQL"),
					null,
					section, parent,
					DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.textGlobal("%1 %2 %1")
							.param("%1", Text.valueOf("---")).param("%2", UIText.DE("RQL-Ressource")).build()),
					DeleteResourceTaskElement.NEW_NODE_CONFIGURATION)
			);
		}
		subMenuEntries.add(new DOMUserActions.NodeUserActionList(UIText.DE("MS Analysis Services"), null, section, parent,
				DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.textGlobal("%1 %2 %1")
						.param("%1", Text.valueOf("---"))
						.param("%2", UIText.DE("Datenbank"))
						.build()),
				new DOMUserActions.NewNodeConfiguration(AnalysisServicesCreateDatabaseElement.class,
						UIText.DE("Erzeugen"),
						Symbol.createCascadingSymbol(Symbol.DATABASE_BLUE, Symbol.SMALL_NEW_16)),
				new DOMUserActions.NewNodeConfiguration(AnalysisServicesDeleteDatabaseElement.class,
						UIText.DE("Löschen"),
						Symbol.createCascadingSymbol(Symbol.DATABASE_BLUE, Symbol.SMALL_DELETE_16)),
				DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.textGlobal("%1 %2 %1")
						.param("%1", Text.valueOf("---"))
						.param("%2", UIText.DE("Datenmodell"))
						.build()),
				new DOMUserActions.NewNodeConfiguration(AnalysisServicesCreateDataModelElement.class,
						UIText.DE("Erzeugen"),
						Symbol.createCascadingSymbol(Symbol.OLAP_DATAMODEL, Symbol.SMALL_NEW_16)),
				new DOMUserActions.NewNodeConfiguration(AnalysisServicesProcessDataModelElement.class,
						UIText.DE("Verarbeiten"),
						Symbol.createCascadingSymbol(Symbol.OLAP_DATAMODEL, Symbol.SMALL_GEAR_16))
		));
		subMenuEntries.add(new DOMUserActions.NodeUserActionList(UIText.DE("E-Mail"), null,
				section, parent,
				DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
						UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("E-Mail")).build()),
				SendEMailTaskElement.SEND_EMAIL_CONFIGURATION));
		subMenuEntries.add(new DOMUserActions.NodeUserActionList(UIText.DE("Timer"), null,
				section, parent,
				DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
						UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("Timer")).build()),
				TimerStartElement.NEW_NODE_CONFIGURATION, TimerStopElement.NEW_NODE_CONFIGURATION));
		subMenuEntries.add(new DOMUserActions.NodeUserActionList(UIText.DE("Verbindung"), null,
				section, parent,
				DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
						UIText.textGlobal("%1 %2 %1")
								.param("%1", Text.valueOf("---"))
								.param("%2", UIText.DE("Verbindung"))
								.build()),
				new DOMUserActions.NewNodeConfiguration(OpenConnectionsTaskElement.class, UIText.DE("Öffnen"),
						Symbol.createCascadingSymbol(Symbol.BII_PLUG, Symbol.SMALL_ADD_16)),
				new DOMUserActions.NewNodeConfiguration(CloseConnectionTaskElement.class, UIText.DE("Schließen"),
						Symbol.createCascadingSymbol(Symbol.BII_PLUG, Symbol.SMALL_DELETE_16))));
		subMenuEntries.add(new DOMUserActions.NodeUserActionList(UIText.DE("Variable"), null,
				section, parent,
				DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
						UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("Variable")).build()),
				ClearFieldsAndTablesTaskElement.CLEAR_FIELDS_AND_TABLES_CONFIGURATION));
		subMenuEntries.add(new DOMUserActions.NodeUserActionList(UIText.DE("Sonstiges"), null,
						section, parent,
						DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
								UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("Sonstiges")).build()),
						OpenFileExternallyTaskElement.OPEN_EXTERNALLY_CONFIGURATION,
						OpenLinkExternallyTaskElement.NEW_NODE_CONFIGURATION));
		subMenuEntries.add(DOMUserActions.NewNodeConfiguration.SEPARATOR);
		// Lets folders be nested inside folders.
		subMenuEntries.add(new DOMUserActions.NewNodeConfiguration(TaskFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16));
		// The list is copied into an array of exactly its size for the varargs-style constructor.
		return new DOMUserActions.NewNodeUserActionList(section, parent, subMenuEntries.toArray(new DOMUserActions.NewNodeUserActionListEntry[subMenuEntries.size()]));
	}

	private void readFromElement(DOMImportExportHandler importExportHandler, LNElement sourceElement) {
		// The condition variable is stored as a UUID; the node it names may not be loaded yet, so
		// a reference setter assigns the field once the import handler resolves it.
		UUID conditionElementUUID = XMLUtil.getUUIDOrNull(sourceElement, "booleanElementIDForConditionalExecution");
		if (conditionElementUUID != null) {
			importExportHandler.addReferenceSetter(conditionElementUUID, new DOMImportExportHandler.DefaultReferenceSetter() {
				@Override
				public void setReference(DOMNode node) {
					// Assigns the field directly, so no nodeChanged fires while loading.
					TaskFolderElement.this.conditionElement = (FieldValueElement) node;
				}
			});
			// Set right away, before the reference is resolved, so a saved condition ID alone
			// turns conditional execution on.
			this.hasConditionalExecution = true;
		}

		// Missing attributes fall back to true, matching the defaults of a new folder.
		this.executeOnTrue = XMLUtil.getBoolean(sourceElement, "executeOnTrue", true);
		this.activated = XMLUtil.getBoolean(sourceElement, "activated", true);
		LNElement taskParameterElement = sourceElement.getChild("TaskParameterHandler");
		// Without a saved parameter child an empty handler is created, so taskParameterHandler is
		// never null after loading.
		this.taskParameterHandler = taskParameterElement == null ? new TaskParameterHandler() : new TaskParameterHandler(importExportHandler, taskParameterElement);
	}

	/**
	 * Private constructor: only the node's own field creates one, and it registers parameter,
	 * activation and conditional-execution edit operations for that node.
	 */
	public static class EditController extends DOMFolderNode.DefaultDOMFolderEditController <TaskFolderElement> {
		private EditController(TaskFolderElement node) {
			super(node);
			TaskParameterHandler.registerEditControllerOperations(node, this);
			ActivatableElementEditControllerOperation.registerEditControllerOperation(node, this);
			ConditionalExecutableElementEditControllerOperations.registerEditControllerOperation(node, this);
		}
	}
}
