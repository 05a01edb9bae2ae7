/*
 * Models a scene as a layoutable dashboard container with optional init-scene and close-scene
 * tasks and an optional edit mode. The edit mode carries four task references (enter, validate,
 * commit, abort), a Bool field that signals changed data, and two Bool flags. A node is either
 * created new or rebuilt from an imported property map, and fillInAdditionalProperties writes the
 * same keys back. Edits from the editor go through the property change operations registered in
 * initEditControllerProperties, so that must run before the editor changes these properties.
 * Switching edit mode off cascades into clearing every edit-mode setting. Validation, node removal
 * and the clearing of references to removed nodes follow the same per-property pattern.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.SceneNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.sections.ui.IDESceneConfigurationTab;
import com.calnolio.common.ide.text.IDEMessages;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.SceneBuilder;
import calnolio.api.dashboard.configuration.ComponentUsability;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.SwingSceneContainerConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * Besides layout, the scene owns two task delegates keyed by TaskTiming and five node references;
 * each reference is stored by UUID under its PROPERTY_ key.
 */
public class IDESceneNode extends
		AbstractLayoutableIDENode<SceneNodeLayoutConfiguration, SwingContainerConfiguration.ContainerLookAndFeelType, AbstractLayoutableIDENode>
		implements ReferringNode, SceneNode<SceneNodeLayoutConfiguration> {
	/**
	 * These keys name the persisted properties and the property change operations, so one key
	 * serves both import/export and editing; renaming one breaks old property maps.
	 */
	public static final String PROPERTY_ENTER_EDIT_ON_SHOW = "propertyEnterEditOnShow";
	public static final String PROPERTY_NAVIGATE_BACK_ON_COMMIT_OR_ABORT = "propertyNavigateBackOnCommitOrAbort";
	public static final String PROPERTY_HAS_EDIT_MODE = "hasEditMode";
	public static final String PROPERTY_ENTER_EDIT_MODE_TASK = "propertyEnterEditModeTaskReference";
	public static final String PROPERTY_VALIDATE_TASK = "propertyValidateTaskReference";
	public static final String PROPERTY_COMMIT_TASK = "propertyCommitTaskReference";
	public static final String PROPERTY_ABORT_TASK = "propertyAbortTaskReference";
	public static final String PROPERTY_DATA_CHANGED_NODE = "propertyDataChangedNodeReference";

	/**
	 * Shared immutable list handed out by getRowBuilderList, so every scene instance offers the
	 * same layout rows.
	 */
	private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(
			RowKey.CONTAINER_LAYOUT,
			RowKey.NODE_TO_FILL,
			RowKey.SCROLL_BAR,
			RowKey.ALIGNMENT,
			RowKey.SIZE,
			RowKey.TITLE,
			RowKey.CONTENT_TOGGLE,
			RowKey.CAPTION,
			RowKey.COMPONENT_VISIBILITY,
			RowKey.COMPONENT_USABILITY));

	/**
	 * Drives the loops in doValidate, fillInAdditionalProperties and doKill; each timing listed
	 * here must have a case in getOptionalTaskDelegate or those loops throw.
	 */
	public static final Collection<TaskTiming> TASK_TIMINGS = Arrays.asList(TaskTiming.INIT_SCENE, TaskTiming.CLOSE_SCENE);

	private final OptionalTaskDataContainerDelegate initSceneTaskDelegate = new OptionalTaskDataContainerDelegate(this, TaskTiming.INIT_SCENE);
	private final OptionalTaskDataContainerDelegate closeSceneTaskDelegate = new OptionalTaskDataContainerDelegate(this, TaskTiming.CLOSE_SCENE);
	private final NodeReference<TaskNode> enterEditModeTaskReference = new NodeReference<>(this);
	private final NodeReference<TaskNode> validateTaskReference = new NodeReference<>(this);
	private final NodeReference<TaskNode> commitTaskReference = new NodeReference<>(this);
	private final NodeReference<TaskNode> abortTaskReference = new NodeReference<>(this);
	private final NodeReference<IDEFieldNode> dataChangedNodeReference = new NodeReference<>(this);

	/**
	 * Defaults apply only to the constructor for new nodes; the import constructor overwrites all
	 * three from the property map.
	 */
	private Bool enterEditOnShow = Bool.FALSE;
	private Bool navigateBackOnCommitOrAbort = Bool.FALSE;
	private Bool editModeEnabled = Bool.FALSE;

	/**
	 * Builds a fresh scene with a new SceneNodeLayoutConfiguration; references start empty and all
	 * flags false.
	 */
	public IDESceneNode(final IDEContext context, final NewNodeConfigurationContainer container) {
		super(context, container, SceneNodeLayoutConfiguration::new);
	}

	/**
	 * Rebuilds a node from an imported property map, reading the same keys that
	 * fillInAdditionalProperties writes; the cast only picks the importer overload of the super
	 * constructor.
	 */
	public IDESceneNode(ImportHandler handler, Map<String, Data> propertyMap) {
		super(handler, propertyMap, (AbstractLayoutableIDENode.LayoutConfigurationImporter<SceneNodeLayoutConfiguration, SwingContainerConfiguration.ContainerLookAndFeelType, AbstractLayoutableIDENode>)
				SceneNodeLayoutConfiguration::new);
		this.initSceneTaskDelegate.initializeFromPropertyMap(handler, this, propertyMap);
		this.closeSceneTaskDelegate.initializeFromPropertyMap(handler, this, propertyMap);
		// References are restored from stored UUIDs through the import handler rather than from
		// node objects.
		this.enterEditModeTaskReference.initByUUID(handler, propertyMap, PROPERTY_ENTER_EDIT_MODE_TASK, this);
		this.validateTaskReference.initByUUID(handler, propertyMap, PROPERTY_VALIDATE_TASK, this);
		this.commitTaskReference.initByUUID(handler, propertyMap, PROPERTY_COMMIT_TASK, this);
		this.abortTaskReference.initByUUID(handler, propertyMap, PROPERTY_ABORT_TASK, this);
		this.dataChangedNodeReference.initByUUID(handler, propertyMap, PROPERTY_DATA_CHANGED_NODE, this);
		this.enterEditOnShow = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_ENTER_EDIT_ON_SHOW);
		this.navigateBackOnCommitOrAbort = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_NAVIGATE_BACK_ON_COMMIT_OR_ABORT);
		this.editModeEnabled = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_HAS_EDIT_MODE);
	}

	/**
	 * Registers editor tabs and the property change operations for scene nodes; the super and
	 * SceneNode registrations run first, then the scene-specific ones.
	 */
	public static void initEditControllerProperties() {
		AbstractLayoutableIDENode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_SCENE_NODE,
				IDELayoutConfigurationGeneralTab.TAB_META_INFO,
				IDESceneConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
		SceneNode.registerPropertyChangeOperations();
		IDENodeEditController.registerPropertyChangeOperation(
				new HasEditModeOperation(), new DataChangedNodeOperation(),
				new EnterEditOnShowOperation(), new NavigateBackOnCommitOrAbortOperation(),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_ENTER_EDIT_MODE_TASK, (n) -> {
					return ((IDESceneNode) n).enterEditModeTaskReference;
				}),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_VALIDATE_TASK, (n) -> {
					return ((IDESceneNode) n).validateTaskReference;
				}),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_COMMIT_TASK, (n) -> {
					return ((IDESceneNode) n).commitTaskReference;
				}),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_ABORT_TASK, (n) -> {
					return ((IDESceneNode) n).abortTaskReference;
				}));
	}

	@Override
	@NotNull
	public List<SwingContainerConfiguration.ContainerLookAndFeelType> getAvailableLookAndFeelTypes(final NodeResolver resolver) {
		return Arrays.asList(SwingContainerConfiguration.ContainerLookAndFeelType.BORDER_AND_GRADIENT_BACKGROUND,
				SwingContainerConfiguration.ContainerLookAndFeelType.GRAY_BACKGROUND,
				SwingContainerConfiguration.ContainerLookAndFeelType.EMPTY);
	}

	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	@NotNull
	public DashboardBuilder<SwingSceneContainerConfiguration> getDashboardBuilder() {
		return new SceneBuilder();
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_IDE_SCENE_NODE;
	}

	@Override
	@NotNull
	public NodeClassType getNodeClassType() {
		return NodeClassType.SCENE;
	}

	/**
	 * Maps a timing to its delegate; any timing other than INIT_SCENE or CLOSE_SCENE throws
	 * UnsupportedOperationException.
	 */
	@Override
	public OptionalTaskDataContainerDelegate getOptionalTaskDelegate(TaskTiming timing) {
		switch (timing) {
			case INIT_SCENE:
				return this.initSceneTaskDelegate;
			case CLOSE_SCENE:
				return this.closeSceneTaskDelegate;
			default:
				throw new UnsupportedOperationException("No delegate for " + timing);
		}
	}

	@Override
	public Collection<TaskTiming> getSupportedTaskTimings() {
		return TASK_TIMINGS;
	}

	/**
	 * Adds layoutable nodes and task nodes to whatever the superclass already supports.
	 */
	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(super.getSupportedNodeClasses(),
				AbstractLayoutableIDENode.class,
				TaskNode.class);
	}

	/**
	 * True only for exactly one output parameter whose type is Bool; a task with zero outputs, or
	 * with a Bool plus another output, returns false.
	 */
	public static boolean hasBoolOutputParameter(@NotNull TaskNode task, @NotNull NodeResolver resolver) {
		List<TaskParameter> parameters = task.getTaskParameterHandler(resolver).getOutputParameterList();
		return parameters.size() == 1 && parameters.get(0).getDataTypeBuilder().getUserDefinedDataType(resolver).equals(UserDefinedDataType.valueOf(Bool.TYPE));
	}

	/**
	 * Compares the field's resolved user-defined type with the Bool type.
	 */
	public static boolean isBoolField(@NotNull IDEFieldNode field, @NotNull NodeResolver resolver) {
		return field.getDataTypeBuilder().getUserDefinedDataType(resolver).equals(
				UserDefinedDataType.valueOf(Bool.TYPE));
	}

	public boolean hasEditMode() {
		return this.editModeEnabled.isTrue();
	}

	public boolean enterEditModeOnShow() {
		return this.enterEditOnShow.isTrue();
	}

	public boolean navigateBackOnCommitOrAbort() {
		return this.navigateBackOnCommitOrAbort.isTrue();
	}

	public NodeReference<TaskNode> getEnterEditModeTaskReference() {
		return this.enterEditModeTaskReference;
	}

	public NodeReference<TaskNode> getValidateTaskReference() {
		return this.validateTaskReference;
	}

	public NodeReference<TaskNode> getCommitEditModeTaskReference() {
		return this.commitTaskReference;
	}

	public NodeReference<TaskNode> getAbortEditModeTaskReference() {
		return this.abortTaskReference;
	}

	/**
	 * Builds a new dashboard data key from the current reference on every call.
	 */
	public DashboardDataKey getDataChangedNodeKey() {
		return this.dataChangedNodeReference.createDashboardDataKey();
	}

	/**
	 * After the superclass reacts, clears each of the five references that points at the removed
	 * node; the others stay untouched.
	 */
	@Override
	public void nodeKilled(final IDEContext context, IDENodeKillContext killContext) {
		super.nodeKilled(context, killContext);
		this.clearReferenceOnKill(context, killContext, this.enterEditModeTaskReference, PROPERTY_ENTER_EDIT_MODE_TASK);
		this.clearReferenceOnKill(context, killContext, this.validateTaskReference, PROPERTY_VALIDATE_TASK);
		this.clearReferenceOnKill(context, killContext, this.commitTaskReference, PROPERTY_COMMIT_TASK);
		this.clearReferenceOnKill(context, killContext, this.abortTaskReference, PROPERTY_ABORT_TASK);
		this.clearReferenceOnKill(context, killContext, this.dataChangedNodeReference, PROPERTY_DATA_CHANGED_NODE);
	}

	/**
	 * Checks one referenced task: an empty reference passes. A task without a single Bool output
	 * gets an error, and only a task that passes that check but is deactivated gets a warning, so
	 * at most one message per task. propName prefixes the message.
	 */
	public static void validateTask(IDEExternalAccessManager accessManager, ValidationResult result,
			NodeReference<TaskNode> referredRootTaskReference, @NotNull UIText propName) {
		TaskNode task = referredRootTaskReference.getNode(accessManager.getNodeResolver());
		if (task != null && !IDESceneNode.hasBoolOutputParameter(task, accessManager.getNodeResolver())) {
			// The error text is built lazily through the formatter so the Bool type name is
			// rendered by the caller's formatter.
			result.error((formatter) -> {
				return UITextBlock.textGlobal("%1 %2").param("%1", propName).param("%2",
						IDEMessages.messageTaskReturnDataType(Bool.TYPE).getMessageText(formatter)).build();
			});
		} else if (task != null && !task.isActivated()) {
			result.warning(UIText.textGlobal("%1 %2").param("%1", propName).param("%2",
					UIText.textDE("Die Aufgabe '%1' ist deaktiviert.").param("%1", task.getName()).build())
					.build());
		}
	}

	@Override
	public void nodeKeyChanged(final IDEContext context, IDENodeKeyChangeContext changeContext) {
		super.nodeKeyChanged(context, changeContext);
	}

	@Override
	protected List<ComponentUsability> getAvailableUsabilityTypes(NodeResolver resolver) {
		return Arrays.asList(ComponentUsability.values());
	}

	/**
	 * Validates both scene task delegates always, and the edit-mode settings only while edit mode
	 * is on, so stale edit settings on a scene without edit mode produce no messages.
	 */
	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager accessManager) {
		super.doValidate(result, accessManager);
		NodeResolver resolver = accessManager.getNodeResolver();

		for (TaskTiming timing : TASK_TIMINGS) {
			this.getOptionalTaskDelegate(timing).validate(result, resolver);
		}

		if (this.editModeEnabled.isTrue()) {
			IDEFieldNode refdNode = this.dataChangedNodeReference.getNode(accessManager.getNodeResolver());
			// A missing data-changed field and a field of the wrong type give the same error.
			if (refdNode == null || !isBoolField(refdNode, accessManager.getNodeResolver())) {
				result.error((formatter) -> {
					return UIText.textDE("Bitte wählen Sie ein Feld vom Typ '%1', das den Zustand der Datenänderung anzeigt!")
							.param("%1", formatter.formatToName(Bool.TYPE)).build();
				});
			}

			validateTask(accessManager, result, this.enterEditModeTaskReference, UIText.DE("Bearbeiten:"));
			validateTask(accessManager, result, this.validateTaskReference, UIText.DE("Validieren:"));
			validateTask(accessManager, result, this.commitTaskReference, UIText.DE("Speichern:"));
			validateTask(accessManager, result, this.abortTaskReference, UIText.DE("Abbrechen:"));
		}

	}

	/**
	 * Writes delegate data, the five references and the three flags under the keys the import
	 * constructor reads; any new property needs an entry here and there.
	 */
	@Override
	protected void fillInAdditionalProperties(@NotNull Map<String, Data> propertyMap) {
		super.fillInAdditionalProperties(propertyMap);

		for (TaskTiming timing : getSupportedTaskTimings()) {
			this.getOptionalTaskDelegate(timing).fillPropertyMap(propertyMap);
		}

		this.enterEditModeTaskReference.fillPropertiesMap(PROPERTY_ENTER_EDIT_MODE_TASK, propertyMap);
		this.validateTaskReference.fillPropertiesMap(PROPERTY_VALIDATE_TASK, propertyMap);
		this.commitTaskReference.fillPropertiesMap(PROPERTY_COMMIT_TASK, propertyMap);
		this.abortTaskReference.fillPropertiesMap(PROPERTY_ABORT_TASK, propertyMap);
		this.dataChangedNodeReference.fillPropertiesMap(PROPERTY_DATA_CHANGED_NODE, propertyMap);
		propertyMap.put(PROPERTY_ENTER_EDIT_ON_SHOW, this.enterEditOnShow);
		propertyMap.put(PROPERTY_NAVIGATE_BACK_ON_COMMIT_OR_ABORT, this.navigateBackOnCommitOrAbort);
		propertyMap.put(PROPERTY_HAS_EDIT_MODE, this.editModeEnabled);
	}

	/**
	 * Lets each task delegate release its own resources after the superclass cleanup.
	 */
	@Override
	protected void doKill(IDEContext context) {
		super.doKill(context);

		for (TaskTiming timing : getSupportedTaskTimings()) {
			this.getOptionalTaskDelegate(timing).kill(context);
		}

	}

	/**
	 * Declares which kinds of reference paste actions this node accepts.
	 */
	@Override
	public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility() {
		return EnumSet.of(PasteReferenceAction.NodeAccessType.FIELD_VIEW,
				PasteReferenceAction.NodeAccessType.TABLE_VIEW,
				PasteReferenceAction.NodeAccessType.VARIABLE_VIEW,
				PasteReferenceAction.NodeAccessType.EXECUTE_TASK_AS_ACTION);
	}

	/**
	 * Clears a reference by running a property change for its key with value null, so the
	 * registered operation does the work instead of a direct field write; propertyKey must match
	 * an operation registered for this node.
	 */
	private void clearReferenceOnKill(final IDEContext context, IDENodeKillContext killContext,
			final NodeReference<?> referredRootTaskReference, final String propertyKey) {
		if (referredRootTaskReference.pointsToNode(killContext.getDashboardDataKey())) {
			PropertyChangeAction.executeWithCurrentAction(context, this, propertyKey, null);
		}

	}

	/**
	 * Editor operation for the edit-mode flag; setting it has side effects on other properties of
	 * the same node.
	 */
	private static class HasEditModeOperation extends AbstractPropertyChangeOperation<IDESceneNode, Bool> {
		private HasEditModeOperation() {
		}

		@Override
		public String getPropertyName() {
			return "hasEditMode";
		}

		@Override
		public Bool getValue(IDEContext context, IDESceneNode node) {
			return node.editModeEnabled;
		}

		@Override
		protected boolean doSetValue(IDEContext context, IDESceneNode node, Bool oldValue, Bool newValue) {
			node.editModeEnabled = newValue;
			if (newValue.isTrue()) {
				// The literal property keys here match the PROPERTY_ constants, and must stay in
				// step with them.
				PropertyChangeAction.executeWithCurrentAction(context, node, "keyUsability", ComponentUsability.AS_EDIT_MODE);
			} else if (newValue.isFalse()) {
				PropertyChangeAction.executeWithCurrentAction(context, node, "keyUsability", ComponentUsability.AS_PARENT);
				PropertyChangeAction.executeWithCurrentAction(context, node, "propertyEnterEditModeTaskReference", null);
				PropertyChangeAction.executeWithCurrentAction(context, node, "propertyValidateTaskReference", null);
				PropertyChangeAction.executeWithCurrentAction(context, node, "propertyCommitTaskReference", null);
				PropertyChangeAction.executeWithCurrentAction(context, node, "propertyAbortTaskReference", null);
				PropertyChangeAction.executeWithCurrentAction(context, node, "propertyDataChangedNodeReference", null);
				PropertyChangeAction.executeWithCurrentAction(context, node, "propertyEnterEditOnShow", Bool.FALSE);
				PropertyChangeAction.executeWithCurrentAction(context, node, "propertyNavigateBackOnCommitOrAbort", Bool.FALSE);
			}

			// Reports a change only when the value differs; the cascading changes above still run
			// even when it does not.
			return !oldValue.equals(newValue);
		}
	}

	/**
	 * Editor operation for the data-changed field reference; reading resolves the node through the
	 * context's resolver, so an unresolvable reference reads as null.
	 */
	private static class DataChangedNodeOperation extends
			AbstractPropertyChangeOperation<IDESceneNode, IDEFieldNode> {
		private DataChangedNodeOperation() {
		}

		@Override
		public String getPropertyName() {
			return "propertyDataChangedNodeReference";
		}

		@Override
		public IDEFieldNode getValue(IDEContext context, IDESceneNode node) {
			return node.dataChangedNodeReference.getNode(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		protected boolean doSetValue(IDEContext context, IDESceneNode node, IDEFieldNode oldValue, IDEFieldNode newValue) {
			node.dataChangedNodeReference.setNewNode(newValue, context.getExternalAccessManager().getNodeResolver(), node);
			return !Util.equals(newValue, oldValue);
		}
	}

	/**
	 * Plain flag operation: stores the value and reports whether it differed.
	 */
	private static class EnterEditOnShowOperation extends AbstractPropertyChangeOperation<IDESceneNode, Bool> {
		private EnterEditOnShowOperation() {
		}

		@Override
		public String getPropertyName() {
			return "propertyEnterEditOnShow";
		}

		@Override
		public Bool getValue(IDEContext context, IDESceneNode node) {
			return node.enterEditOnShow;
		}

		@Override
		protected boolean doSetValue(IDEContext context, IDESceneNode node, Bool oldValue, Bool newValue) {
			node.enterEditOnShow = newValue;
			return !newValue.equals(oldValue);
		}
	}

	/**
	 * Same pattern as EnterEditOnShowOperation for the flag that controls navigating back after
	 * commit or abort.
	 */
	private static class NavigateBackOnCommitOrAbortOperation extends AbstractPropertyChangeOperation<IDESceneNode, Bool> {
		private NavigateBackOnCommitOrAbortOperation() {
		}

		@Override
		public String getPropertyName() {
			return "propertyNavigateBackOnCommitOrAbort";
		}

		@Override
		public Bool getValue(IDEContext context, IDESceneNode node) {
			return node.navigateBackOnCommitOrAbort;
		}

		@Override
		protected boolean doSetValue(IDEContext context, IDESceneNode node, Bool oldValue, Bool newValue) {
			node.navigateBackOnCommitOrAbort = newValue;
			return !newValue.equals(oldValue);
		}
	}
}
