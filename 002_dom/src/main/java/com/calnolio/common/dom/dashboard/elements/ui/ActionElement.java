/*
 * Models a dashboard action node that holds the chosen kind of action, a configuration object that
 * depends on that kind, the tasks run around the action, a binary file container and references to
 * a target component, a task and a URL. Edits arrive through the nested EditController, which
 * routes each property key to a small operation object that calls one of the private setters; each
 * setter returns the keys it changed and calls nodeChanged only when a value really changed. The
 * listener callbacks drop or refresh the references when the referenced nodes are killed or
 * change. doFillXMLElement writes the values as attributes and child elements, and the XML
 * constructor reads them back, with the target and task resolved later through reference setters
 * of the import handler.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.ActionConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.DefaultActionConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.PerformSceneConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionType;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.ActionBuilder;
import com.calnolio.common.dom.dashboard.sections.ActionElementDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.ExecutionContextEnhancer;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.tasks.BinaryFileContainerHolder;
import com.calnolio.common.dom.script.elements.tasks.BinaryFileElementContainer;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.transformers.DefaultExecutionContextEnhancer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_encode.Encodings;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dashboard action: a button, link or menu item that, when used, performs the selected
 * {@link ActionType}, e.g. runs a task, shows a component or a scene, navigates the history of a
 * stage, opens a URL or moves a binary value between a field and a file.
 * <p>
 * Beside its own values the element holds an {@link ActionConfiguration} that depends on the
 * kind of action ({@link ActionType#getStageActionType()}: security protection, stage, scene and
 * history settings) and a {@link TasksConfiguration} with the tasks run before and after the
 * action. Their values are edited through the same edit controller.
 */
public class ActionElement extends AbstractDashboardElement implements BinaryFileContainerHolder {

	private static final long serialVersionUID = 2740893513265731009L;

	/**
	 * The kinds of action. Each names the {@link StageActionType} whose configuration it uses.
	 */
	public enum ActionType {
		/**
		 * The second argument decides which ActionConfiguration class the element holds; kinds
		 * that share a StageActionType, such as BACK_IN_HISTORY and NEXT_IN_HISTORY, keep the same
		 * configuration object when the user switches between them.
		 */
		EXECUTE_TASK(UIText.DE("Aufgabe ausführen"), StageActionType.NONE),
		GO_TO(UIText.DE("Gehe zu Komponente"), StageActionType.NONE),
		PERFORM_SCENE(UIText.DE("Szene anzeigen"), StageActionType.SHOW_SCENE),
		BACK_IN_HISTORY(UIText.DE("Zurück"), StageActionType.NAVIGATION),
		NEXT_IN_HISTORY(UIText.DE("Vorwärts"), StageActionType.NAVIGATION),
		OPEN_URL(UIText.DE("URL öffnen"), StageActionType.NONE),
		/**
		 * SAVE_FILE, LOAD_FILE and CHANGE_FILE work through the binary file container;
		 * validateNode checks that container only for these three kinds, and
		 * doGetLeastAvailableVersion raises the version for them.
		 */
		SAVE_FILE(UIText.DE("Datei speichern"), StageActionType.NONE),
		LOAD_FILE(UIText.DE("Datei laden"), StageActionType.NONE),
		CHANGE_FILE(UIText.DE("Datei ändern"), StageActionType.NONE);

		/**
		 * Used only by toString, which renders it for display.
		 */
		private final UIText label;
		private final StageActionType stageActionType;

		ActionType(UIText label, StageActionType stageActionType) {
			this.label = label;
			this.stageActionType = stageActionType;
		}

		public StageActionType getStageActionType() {
			return stageActionType;
		}

		/**
		 * @return true if the action works on a stage (navigation and scenes), so a stage can be
		 *         chosen
		 */
		public boolean getHasStageConfigurations() {
			return stageActionType != StageActionType.NONE;
		}

		/**
		 * @return true if tasks can run before and after the action; a task action runs its task
		 *         only
		 */
		public boolean getHasTaskConfigurations() {
			// EXECUTE_TASK is the only kind without tasks before and after; validateNode therefore
			// skips the task configuration for it.
			return this != EXECUTE_TASK;
		}

		@Override
		public String toString() {
			// Any display that goes through toString shows the rendered label instead of the
			// constant name.
			return DisplayDataFormatContextManager.toDisplayString(label);
		}
	}

	/**
	 * Supplies the type name and the symbol returned by getTypeName and getSymbol.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<ActionElement>(ActionElement.class, UIText.DE("Aktion"),
	        Symbol.SMALL_PLAY_BLUE);

	private ActionType selectedActionType = ActionType.EXECUTE_TASK;
	/**
	 * Must match the StageActionType of selectedActionType: setSelectedActionType only replaces
	 * the configuration when the stage type changes, so a mismatch here would persist.
	 */
	private ActionConfiguration actionConfiguration = selectedActionType.getStageActionType().createActionConfiguration();
	/**
	 * Final and changed in place through SceneTaskOperation and the listener callbacks.
	 */
	private final TasksConfiguration sceneTaskConfiguration = new TasksConfiguration();
	private final BinaryFileElementContainer binaryFileContainer = new BinaryFileElementContainer();
	@Nullable
	private DashboardComponentElement targetElement;
	@Nullable
	private TaskableElement taskElement;
	/**
	 * Keyed by input parameter name of taskElement; emptied when the task is replaced or killed,
	 * and rebuilt by refreshParameterValues when the task changes. The map object itself is never
	 * replaced, because TaskParameterValuesOperation hands it out for in-place editing.
	 */
	private final Map<String, Data> taskParameterValues = new HashMap<>();
	@Nullable
	private String externalURL;

	public ActionElement() {
		super();
	}

	/**
	 * The superclass reads the common values first; the references read in initFromXML are only
	 * set later by the handler.
	 */
	public ActionElement(DOMImportExportHandler handler, LNElement element) {
		super(handler, element);
		initFromXML(handler, element);
	}

	@NotNull
	@Override
	public Data getTypeName() {
		return NEW_NODE_CONFIG.getNodeTypeNameData();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return NEW_NODE_CONFIG.getSymbol();
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new ActionElementDPSection(ctx, model, mode, options);
	}

	// ----------------------------------------------------------------------------------------------
	// values

	public ActionType getSelectedActionType() {
		return selectedActionType;
	}

	public ActionConfiguration getActionConfiguration() {
		return actionConfiguration;
	}

	/**
	 * @return the tasks run before and after the action
	 */
	public TasksConfiguration getSceneTaskConfiguration() {
		return sceneTaskConfiguration;
	}

	@Override
	public BinaryFileElementContainer getBinaryFileElementContainer() {
		return binaryFileContainer;
	}

	@Override
	public void fireBinarFileElementContainerChanged(DOMExecutionContext context) {
		nodeChanged(context);
	}

	/**
	 * @return the component shown by a {@link ActionType#GO_TO} action
	 */
	@Nullable
	public DashboardComponentElement getTargetElement() {
		return targetElement;
	}

	/**
	 * @return the task run by an {@link ActionType#EXECUTE_TASK} action
	 */
	@Nullable
	public TaskableElement getTaskElement() {
		return taskElement;
	}

	/**
	 * @return the URL opened by an {@link ActionType#OPEN_URL} action; it may contain references
	 *         to field values
	 */
	@Nullable
	public String getExternalURL() {
		return externalURL;
	}

	/**
	 * @return the enhancer that hands the configured parameter values to the task when it runs
	 */
	public ExecutionContextEnhancer createExecutionContextEnhancer() {
		// The map is copied, so later edits of the parameter values do not reach an enhancer that
		// was already created.
		return new DefaultExecutionContextEnhancer(taskElement, new HashMap<>(taskParameterValues));
	}

	/**
	 * Actions in a script may do everything; in other documents (e.g. taxonomies) there are no
	 * tasks, scenes, stages and binary fields, so only "go to" and "open URL" are offered.
	 */
	private Set<ActionType> getAvailableActionTypes() {
		// A node with no root yet is treated like one inside a script and gets every kind.
		if (getDOMRootNode() == null || getDOMRootNode() instanceof Script) {
			return EnumSet.allOf(ActionType.class);
		}
		return EnumSet.of(ActionType.GO_TO, ActionType.OPEN_URL);
	}

	/**
	 * A different kind of action gets a new action configuration if it needs another one; all keys
	 * of the old and the new configuration are reported as changed.
	 */
	private List<String> setSelectedActionType(DOMUIContext context, ActionType actionType) {
		// A null or unchanged kind is a no-op: no keys, no nodeChanged.
		if (actionType == null || actionType == selectedActionType) {
			return Collections.emptyList();
		}
		List<String> changed = new ArrayList<>();
		changed.add(EditController.SELECTED_ACTION_TYPE);
		// Example: PERFORM_SCENE to BACK_IN_HISTORY changes SHOW_SCENE to NAVIGATION, so the keys
		// of the old configuration are collected before it is replaced and the keys of the new one
		// after; BACK_IN_HISTORY to NEXT_IN_HISTORY reports only the kind key and keeps the
		// configuration.
		if (actionType.getStageActionType() != selectedActionType.getStageActionType()) {
			actionConfiguration.init(changed);
			actionConfiguration = actionType.getStageActionType().createActionConfiguration();
			actionConfiguration.init(changed);
		}
		// Assigned only after the comparison above, which needs the previous kind.
		selectedActionType = actionType;
		nodeChanged(context);
		return changed;
	}

	private List<String> setTargetElement(DOMUIContext context, @Nullable DashboardComponentElement target) {
		// An unchanged target reports no keys and fires no change.
		if (Util.equals(targetElement, target)) {
			return Collections.emptyList();
		}
		targetElement = target;
		nodeChanged(context);
		return Collections.singletonList(EditController.TARGET_ELEMENT);
	}

	/**
	 * The parameter values belong to the previous task and are dropped.
	 */
	private List<String> setTaskElement(DOMUIContext context, @Nullable TaskableElement task) {
		if (Util.equals(taskElement, task)) {
			return Collections.emptyList();
		}
		taskElement = task;
		taskParameterValues.clear();
		nodeChanged(context);
		// Both keys are reported because the parameter map was emptied as well.
		return List.of(EditController.TASK_ELEMENT, EditController.TASK_PARAMETER_VALUE_MAP);
	}

	private List<String> setExternalURL(DOMUIContext context, @Nullable String url) {
		// Example: setting "" while externalURL is null normalises to null, equals the old value
		// and reports nothing.
		String newUrl = StringUtil.isEmpty(url) ? null : url;
		if (Util.equals(externalURL, newUrl)) {
			return Collections.emptyList();
		}
		externalURL = newUrl;
		nodeChanged(context);
		return Collections.singletonList(EditController.EXTERNAL_URL);
	}

	// ----------------------------------------------------------------------------------------------
	// listener

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		// Adds the nodes this element refers to, including those held by its configurations and
		// its binary container, to the given subject set.
		super.register(subjects);
		// The target is added only when it is itself a Subject.
		if (targetElement instanceof DOMNodeListener.Subject) {
			subjects.add((DOMNodeListener.Subject) targetElement);
		}
		subjects.add(taskElement);
		actionConfiguration.register(subjects);
		sceneTaskConfiguration.register(subjects);
		binaryFileContainer.register(subjects);
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		super.nodeKilled(context, node, parent);
		boolean changed = false;
		// Compared by identity; a killed target or task is dropped, and a killed task also takes
		// its parameter values with it.
		if (node == targetElement) {
			targetElement = null;
			changed = true;
		}
		if (node == taskElement) {
			taskElement = null;
			taskParameterValues.clear();
			changed = true;
		}
		// The non-short-circuit |= lets every part drop its own reference to the killed node;
		// nodeChanged then fires at most once.
		changed |= !actionConfiguration.nodeKilled(node, new ArrayList<>()).isEmpty();
		changed |= !sceneTaskConfiguration.nodeKilled(node).isEmpty();
		changed |= binaryFileContainer.nodeKilled(node);
		if (changed) {
			nodeChanged(context);
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
		super.subjectChanged(context, subject);
		boolean changed = false;
		// Only a change of the selected task refreshes the parameter values, since its input
		// parameters may have been renamed, removed or retyped.
		if (subject == taskElement && taskElement != null) {
			changed = refreshParameterValues(taskElement.getTaskParameterHandler().getInputParameter());
		}
		changed |= !actionConfiguration.subjectChanged(subject, new ArrayList<>()).isEmpty();
		changed |= sceneTaskConfiguration.subjectChanged(subject);
		changed |= binaryFileContainer.subjectChanged(subject);
		if (changed) {
			nodeChanged(context);
		}
	}

	/**
	 * Keeps the parameter values in step with the task's input parameters: values of parameters
	 * that are gone are dropped, the others are converted to the parameter's current type.
	 */
	private boolean refreshParameterValues(List<TaskParameter> parameters) {
		// Example: values for a and b, task now has parameters a (new type) and c; b is dropped, a
		// is converted by accept, c gets no value, and the maps differ, so true is returned. A
		// parameter without a type builder loses its value.
		Map<String, Data> oldValues = new HashMap<>(taskParameterValues);
		taskParameterValues.clear();
		for (TaskParameter parameter : parameters) {
			Data value = oldValues.get(parameter.getName());
			if (value != null && parameter.getDataTypeBuilder() != null) {
				taskParameterValues.put(parameter.getName(), parameter.getDataTypeBuilder().getDataType().accept(value));
			}
		}
		// True when any value was dropped or changed by the conversion.
		return !oldValues.equals(taskParameterValues);
	}

	// ----------------------------------------------------------------------------------------------
	// validation

	@Override
	public void validateNode(List<Data> messages) {
		super.validateNode(messages);
		// Each kind checks the value it needs; the scene and history kinds have no check here and
		// rely on the action configuration below.
		switch (selectedActionType) {
		case GO_TO:
			if (targetElement == null) {
				messages.add(UIText.DE("Bitte wählen Sie eine Komponente, die angezeigt werden soll!"));
			}
			break;
		case EXECUTE_TASK:
			if (taskElement == null) {
				messages.add(UIText.DE("Bitte wählen Sie eine Aufgabe aus!"));
			}
			break;
		case OPEN_URL:
			// Catches an empty URL too, because setExternalURL stores it as null.
			if (externalURL == null) {
				messages.add(UIText.DE("Bitte geben Sie eine URL an!"));
			}
			break;
		case SAVE_FILE:
		case LOAD_FILE:
		case CHANGE_FILE:
			binaryFileContainer.validateNode(messages);
			break;
		default:
			break;
		}
		// The action configuration is validated for every kind.
		actionConfiguration.validationMessages(messages);
		// The tasks before and after are validated only for kinds that offer them.
		if (selectedActionType.getHasTaskConfigurations()) {
			sceneTaskConfiguration.validateNode(messages);
		}
	}

	// ----------------------------------------------------------------------------------------------
	// look and feel

	@Override
	public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes() {
		// Switcher, the first of these, is also the default below.
		return EnumSet.of(UIElement.LookAndFeelType.Switcher, UIElement.LookAndFeelType.Hyperlink, UIElement.LookAndFeelType.MenuItem,
		        UIElement.LookAndFeelType.BackButton, UIElement.LookAndFeelType.NextButton);
	}

	@Override
	public UIElement.LookAndFeelType getDefaultLookAndFeelType() {
		return UIElement.LookAndFeelType.Switcher;
	}

	@Override
	public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes() {
		return EnumSet.allOf(UIComponentLayoutConfiguration.ComponentStateType.class);
	}

	@Override
	@NotNull
	public UUID getDefaultStyleClassID() {
		// Switcher and Hyperlink have their own styles; MenuItem, BackButton and NextButton share
		// the menu item style.
		switch (getLookAndFeelType()) {
		case Switcher:
			return StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_SWITCHER;
		case Hyperlink:
			return StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_HYPERLINK;
		default:
			return StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_MENUITEM;
		}
	}

	@NotNull
	@Override
	public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
		return new UIConfigurationPanelConfig().showText(true).showTooltip(true);
	}

	@Override
	protected UIConfigurationTab createConfigurationTab(DOMUIContext ctx, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		return new UIConfigurationTab(ctx, model, createUIConfigurationPanelConfig(), mode);
	}

	@Override
	protected AbstractDashboardBuilder createDashboardBuilder() {
		// The builder turns this element into its Swing component on the dashboard.
		return new ActionBuilder(this);
	}

	@Override
	protected DOMEditController createEditController() {
		return new EditController(this);
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
	}

	/**
	 * Scenes, stage navigation and the file actions came with 2013.2.
	 */
	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Besides the stage and file kinds, a binary element that is still set raises the version
		// too, e.g. an OPEN_URL action whose container kept a binary element from an earlier file
		// kind.
		if (selectedActionType.getHasStageConfigurations() || binaryFileContainer.getBinaryElement() != null
		        || EnumSet.of(ActionType.SAVE_FILE, ActionType.LOAD_FILE, ActionType.CHANGE_FILE).contains(selectedActionType)) {
			return DOMVersion.V2013_2;
		}
		return super.doGetLeastAvailableVersion();
	}

	// ----------------------------------------------------------------------------------------------
	// XML

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		// Stored by constant name and read back with valueOf, so renaming a constant makes older
		// documents fail to load with an IllegalArgumentException.
		element.setAttribute("selectedActionType", XMLUtil.toString(selectedActionType.name()));
		if (externalURL != null) {
			element.setAttribute("externalURL", XMLUtil.toString(externalURL));
		}
		if (targetElement != null) {
			// References are stored by element ID and resolved through the import handler on load.
			element.setAttribute("targetElement", XMLUtil.toString(targetElement.getElementID()));
		}
		if (taskElement != null) {
			// Parameter values are written only together with a task, one
			// ChangedTaskParameterValue child per entry, with the name and the XML-encoded data.
			element.setAttribute("taskElement", XMLUtil.toString(taskElement.getElementID()));
			for (Map.Entry<String, Data> entry : taskParameterValues.entrySet()) {
				LNElement parameterValue = new LNElement("ChangedTaskParameterValue");
				parameterValue.setAttribute("parameterName", XMLUtil.toString(entry.getKey()));
				parameterValue.setAttribute("data", Encodings.encodeToXML(entry.getValue()));
				element.addChild(parameterValue);
			}
		}
		binaryFileContainer.doFillXMLElement(element);
		// The child names must match the getChild calls in initFromXML.
		element.addChild(actionConfiguration.getXMLElement("ActionConfiguration"));
		element.addChild(sceneTaskConfiguration.getXMLElement("TaskConfiguration"));
	}

	private void initFromXML(DOMImportExportHandler handler, LNElement element) {
		if (XMLUtil.containsAttribute(element, "selectedActionType")) {
			// A missing attribute keeps the default EXECUTE_TASK.
			selectedActionType = ActionType.valueOf(XMLUtil.getString(element, "selectedActionType"));
		}
		externalURL = XMLUtil.containsAttribute(element, "externalURL") ? XMLUtil.getString(element, "externalURL") : null;

		LNElement configElement = element.getChild("ActionConfiguration");
		// Built for the kind just read, so the kind must be read first; without a stored element a
		// fresh configuration of that kind is used.
		actionConfiguration = configElement == null ? selectedActionType.getStageActionType().createActionConfiguration()
		        : selectedActionType.getStageActionType().createActionConfiguration(handler, configElement);
		sceneTaskConfiguration.initByXMLElement(handler, element.getChild("TaskConfiguration"));
		// The binary container reads its values from the element itself, not from a child.
		binaryFileContainer.initByXMLElement(handler, element);

		UUID targetID = XMLUtil.getUUIDOrNull(element, "targetElement");
		if (targetID != null) {
			// The handler calls the setter once the node with this ID is known; the referenced
			// node must be a DashboardComponentElement, or the cast throws.
			handler.addReferenceSetter(targetID, new DOMImportExportHandler.DefaultReferenceSetter<DOMNode>() {
				@Override
				public void setReference(DOMNode node) {
					targetElement = (DashboardComponentElement) node;
				}
			});
		}
		UUID taskID = XMLUtil.getUUIDOrNull(element, "taskElement");
		if (taskID != null) {
			handler.addReferenceSetter(taskID, new DOMImportExportHandler.DefaultReferenceSetter<DOMNode>() {
				@Override
				public void setReference(DOMNode node) {
					taskElement = (TaskableElement) node;
					// The stored values are read once the task (and with it its parameters) is known.
					for (LNElement parameterValue : element.getChildren("ChangedTaskParameterValue")) {
						String name = XMLUtil.getString(parameterValue, "parameterName");
						// Values are matched to input parameters by name; stored names that are no
						// longer parameters, or whose parameter has no type builder, are skipped,
						// and accept converts the decoded data to the parameter's type.
						for (TaskParameter parameter : taskElement.getTaskParameterHandler().getInputParameter()) {
							if (Util.equals(parameter.getName(), name) && parameter.getDataTypeBuilder() != null) {
								taskParameterValues.put(name,
								        parameter.getDataTypeBuilder().getDataType().accept(Encodings.decodeFromXML(XMLUtil.getString(parameterValue, "data"))));
								// The first parameter with a matching name takes the value.
								break;
							}
						}
					}
				}
			});
		}
	}

	// ----------------------------------------------------------------------------------------------
	// edit controller

	/**
	 * Edits the action's own values, the tasks before and after the action, the binary and file
	 * name fields, and every key of the action configurations; a configuration key of a kind of
	 * action that is not selected reads as null and is not written.
	 */
	public static class EditController extends AbstractDashboardEditController<ActionElement> {

		private static final long serialVersionUID = -4188301512633357128L;

		/**
		 * These keys name the properties in the change lists the setters return; each is bound to
		 * one operation in the constructor below.
		 */
		public static final String SELECTED_ACTION_TYPE = "keySelectedFormatType";
		public static final String AVAILABLE_ACTION_TYPES = "keyAvailableActionType";
		public static final String TARGET_ELEMENT = "keyTargetElement";
		public static final String TASK_ELEMENT = "keyTaskElement";
		public static final String TASK_PARAMETER_VALUE_MAP = "keyTaskParameterValueMap";
		public static final String EXTERNAL_URL = "keyExternalURL";

		protected EditController(ActionElement element) {
			super(element);
			registerEditControllerOperation(SELECTED_ACTION_TYPE, new SelectedActionTypeOperation());
			registerEditControllerOperation(AVAILABLE_ACTION_TYPES, new AvailableActionTypesOperation());
			registerEditControllerOperation(TARGET_ELEMENT, new TargetElementOperation());
			registerEditControllerOperation(TASK_ELEMENT, new TaskElementOperation());
			registerEditControllerOperation(TASK_PARAMETER_VALUE_MAP, new TaskParameterValuesOperation());
			registerEditControllerOperation(EXTERNAL_URL, new ExternalURLOperation());
			// All keys of the task configuration share one operation, which forwards the key.
			registerEditControllerOperation(TasksConfiguration.taskKeys, new SceneTaskOperation());
			// The binary container registers the operations for its own keys.
			BinaryFileElementContainer.registerEditControllerOperations(element, this);

			// The keys of every kind of action configuration, so switching the kind needs no new
			// registration.
			List<String> configurationKeys = new ArrayList<>();
			// Throwaway configurations of every StageActionType only collect their keys; the
			// LinkedHashSet drops keys that several kinds share while keeping the order in which
			// they were found.
			for (StageActionType stageActionType : StageActionType.values()) {
				stageActionType.createActionConfiguration().init(configurationKeys);
			}
			registerEditControllerOperation(new LinkedHashSet<>(configurationKeys), new ActionConfigurationOperation());
		}
	}

	private static class SelectedActionTypeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ActionElement, ActionType> {
		@Override
		protected List<String> setValue(DOMUIContext context, ActionElement node, ActionType value) {
			// Returns the changed keys, including those of a replaced configuration.
			return node.setSelectedActionType(context, value);
		}

		@Override
		protected ActionType getValue(DOMUIContext context, ActionElement node) {
			return node.getSelectedActionType();
		}
	}

	private static class AvailableActionTypesOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<ActionElement, Set<ActionType>> {
		@Override
		protected Set<ActionType> getValue(DOMUIContext context, ActionElement node) {
			// Read-only and computed on each read from the current root node.
			return node.getAvailableActionTypes();
		}
	}

	private static class TargetElementOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ActionElement, DashboardComponentElement> {
		@Override
		protected List<String> setValue(DOMUIContext context, ActionElement node, DashboardComponentElement value) {
			return node.setTargetElement(context, value);
		}

		@Override
		protected DashboardComponentElement getValue(DOMUIContext context, ActionElement node) {
			return node.getTargetElement();
		}
	}

	private static class TaskElementOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ActionElement, TaskableElement> {
		@Override
		protected List<String> setValue(DOMUIContext context, ActionElement node, TaskableElement value) {
			return node.setTaskElement(context, value);
		}

		@Override
		protected TaskableElement getValue(DOMUIContext context, ActionElement node) {
			return node.getTaskElement();
		}
	}

	/**
	 * The parameter editor changes the map in place, so the property is forced and a set only
	 * reports the change.
	 */
	private static class TaskParameterValuesOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ActionElement, Map<String, Data>> {
		@Override
		protected List<String> setValue(DOMUIContext context, ActionElement node, Map<String, Data> value) {
			// The editor may pass back the live map; clearing it first would empty the source
			// before the copy, so the copy is skipped in that case.
			if (value != null && value != node.taskParameterValues) {
				node.taskParameterValues.clear();
				node.taskParameterValues.putAll(value);
			}
			// Fires and reports on every set, since edits made in place to the map cannot be
			// detected by comparison.
			node.nodeChanged(context);
			return Collections.singletonList(EditController.TASK_PARAMETER_VALUE_MAP);
		}

		@Override
		protected Map<String, Data> getValue(DOMUIContext context, ActionElement node) {
			// Hands out the live map, not a copy, so the editor changes the element directly.
			return node.taskParameterValues;
		}
	}

	private static class ExternalURLOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ActionElement, String> {
		@Override
		protected List<String> setValue(DOMUIContext context, ActionElement node, String value) {
			return node.setExternalURL(context, value);
		}

		@Override
		protected String getValue(DOMUIContext context, ActionElement node) {
			return node.getExternalURL();
		}
	}

	private static class SceneTaskOperation implements AbstractDOMEditController.EditControllerOperation<ActionElement, Object> {
		@Override
		public boolean isForcedProperty(ActionElement node, String key) {
			return TasksConfiguration.isForcedProperty(key);
		}

		@Override
		public List<String> setValue(DOMUIContext context, String key, ActionElement node, Object value) {
			List<String> changed = node.getSceneTaskConfiguration().setValue(key, value);
			// nodeChanged fires only when the task configuration reports a change.
			if (!changed.isEmpty()) {
				node.nodeChanged(context);
			}
			return changed;
		}

		@Override
		public Object getValue(DOMUIContext context, String key, ActionElement node) {
			return node.getSceneTaskConfiguration().getValue(key);
		}
	}

	private static class ActionConfigurationOperation implements AbstractDOMEditController.EditControllerOperation<ActionElement, Object> {
		/**
		 * The parameter map of the security task and the scene pass values are edited in place.
		 */
		@Override
		public boolean isForcedProperty(ActionElement node, String key) {
			return DefaultActionConfiguration.SECURITY_TASK_INPUT.equals(key) || PerformSceneConfiguration.SCENE_PASS_CONTAINER.equals(key);
		}

		@Override
		public List<String> setValue(DOMUIContext context, String key, ActionElement node, Object value) {
			// Example: a key of the scene configuration while a history kind is selected is
			// ignored and reports nothing.
			if (!node.getActionConfiguration().containsKey(key)) {
				return Collections.emptyList();
			}
			List<String> changed = new ArrayList<>();
			node.getActionConfiguration().setValue(key, value, changed);
			if (!changed.isEmpty()) {
				node.nodeChanged(context);
			}
			// The HashSet removes keys reported more than once; their order is lost.
			return new ArrayList<>(new HashSet<>(changed));
		}

		@Override
		public Object getValue(DOMUIContext context, String key, ActionElement node) {
			return node.getActionConfiguration().containsKey(key) ? node.getActionConfiguration().getValue(key) : null;
		}
	}
}
