/*
 * Models a scene as an IDE node and builds its runtime visual, with a mandatory content visual, a
 * caption, opening and closing tasks and an optional edit mode. The edit mode is configured by
 * flags plus references to four tasks and to a data-changed field. The import constructor reads
 * all of this from a property map, and fillInAdditionalProperties writes it back under the same
 * keys. nodeKilled and nodeKeyChanged keep the references consistent when their targets are
 * removed or renamed. At runtime, doCreateVisual turns the configuration into a Scene, using
 * TaskResetAction for task-driven edit actions and CaptionBinding for the label.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;
import com.calnolio.common.ide.nodes.ui.layoutingrows.CaptionRowBuilder;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container.SceneLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.IDETaskUtil;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.DisabledConfigurationRowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.SceneVisualEditModeConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import ln.base_binding.ObservableValue;
import ln.base_binding.notnull.AbstractNotNullBinding;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Unknown;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;
import ln.ui_node.EnabledPolicy;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.action.ActionContext;
import ln.ui_visual.theater.Scene;
import ln.ui_visual.theater.stagebar.SceneAction;

import calnolio.api.dashboard.configuration.TextTypeConfiguration;
import calnolio.api.dashboard.context.ActivatableContext;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * Scene node that refers to other nodes: a content visual, tasks, and a field that holds the
 * data-changed flag.
 */
@SuppressWarnings("WeakerAccess")
public class SceneVisualNode
		extends AbstractStylableVisualNode<SceneLayoutConfiguration, DefaultCreationContext>
		implements SceneNode<SceneLayoutConfiguration>, ReferringNode
{
	//Properties
	public static final String PROPERTY_CONTENT = "scenePropertyContent";
	/**
	 * Property keys used both for persistence in the property map and for the edit-controller
	 * operations registered below.
	 */
	public static final String PROPERTY_ENTER_EDIT_ON_SHOW = "sceneVisualPropertyEnterEditOnShow";
	public static final String PROPERTY_HAS_EDIT_MODE = "sceneVisualPropertyHasEditMode";
	public static final String PROPERTY_ENTER_EDIT_MODE_TASK = "sceneVisualPropertyEnterEditModeTaskReference";
	public static final String PROPERTY_VALIDATE_TASK = "sceneVisualPropertyValidateTaskReference";
	public static final String PROPERTY_COMMIT_TASK = "sceneVisualPropertyCommitTaskReference";
	public static final String PROPERTY_ABORT_TASK = "sceneVisualPropertyAbortTaskReference";
	public static final String PROPERTY_DATA_CHANGED_NODE = "sceneVisualPropertyDataChangedNodeReference";
	public static final String PROPERTY_NAVIGATE_BACK_ON_COMMIT_OR_ABORT = "sceneVisualPropertyNavigateBackOnCommitOrAbort";

	/**
	 * Static row configuration shared by every instance and returned by getRowBuilderList; its
	 * order is the order of the rows handed to the user-interface tab.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(
			new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Inhalt:"),
					CONTENT_VISUAL_TYPES, PROPERTY_CONTENT, NodeReferencePanel.NodeReferencePanelMode.MANDATORY)),
			new DisabledConfigurationRowBuilder(),
			createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_SCENE),
			new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"),
					NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET,
					NodeReferencePanel.NodeReferencePanelMode.OPTIONAL)),
			new CaptionRowBuilder()
	);

	/**
	 * Must run before the edit controller can change this node's properties, because it registers
	 * the operations and tabs that the controller looks up.
	 */
	public static void initEditControllerProperties()
	{
		AbstractStylableVisualNode.initEditControllerProperties();
		// Each Bool key gets a getter and setter pair, and each reference key gets an accessor to
		// its NodeReference field; the lambdas cast the generic node, so these operations apply
		// only to SceneVisualNode instances.
		IDENodeEditController.registerPropertyChangeOperation(
				new DefaultPropertyChangeOperation<>(PROPERTY_HAS_EDIT_MODE, SceneVisualNode::hasEditMode, SceneVisualNode::setHasEditMode),
				new DefaultPropertyChangeOperation<>(PROPERTY_ENTER_EDIT_ON_SHOW, SceneVisualNode::isEnterEditModeOnShow, SceneVisualNode::setEnterEditOnShow),
				new DefaultPropertyChangeOperation<>(PROPERTY_NAVIGATE_BACK_ON_COMMIT_OR_ABORT, SceneVisualNode::isNavigateBackOnCommitOrAbort, SceneVisualNode::setNavigateBackOnCommitOrAbort),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_CONTENT, IDENode -> ((SceneVisualNode)IDENode).contentReference),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_ENTER_EDIT_MODE_TASK, IDENode -> ((SceneVisualNode)IDENode).enterEditModeTaskReference),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_VALIDATE_TASK, IDENode -> ((SceneVisualNode)IDENode).validateTaskReference),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_COMMIT_TASK, IDENode -> ((SceneVisualNode)IDENode).commitEditModeTaskReference),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_ABORT_TASK, IDENode -> ((SceneVisualNode)IDENode).abortEditModeTaskReference),
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_DATA_CHANGED_NODE, IDENode -> ((SceneVisualNode)IDENode).dataChangedNodeReference)
		);
		// Adds the property operations common to all SceneNode implementations after the ones
		// specific to this class.
		SceneNode.registerPropertyChangeOperations();
		// Registers three tabs for this node type: a row-builder tab titled "Benutzeroberfläche"
		// built from the node's own row builder list, the edit-mode configuration tab and the
		// description tab.
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SCENE_VISUAL_NODE,
				(context, model) -> new DefaultRowBuilderTab(context, model, UIText.DE("Benutzeroberfläche"), ((RowBuilderConfigIDENode) model.getCurrentNode()).getRowBuilderList()),
				SceneVisualEditModeConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO
		);
	}

	/**
	 * The mandatory content visual; validation reports an error while it is unset, and
	 * doCreateVisual places it inside the Scene.
	 */
	private final NodeReference<AbstractStylableVisualNode> contentReference = new NodeReference<>(this);
	/**
	 * Optional tasks tied to scene opening and closing; getOptionalTaskDelegate selects between
	 * them by TaskTiming.
	 */
	private final OptionalTaskDataContainerDelegate initSceneTaskDelegate = new OptionalTaskDataContainerDelegate(this, TaskTiming.INIT_SCENE);
	private final OptionalTaskDataContainerDelegate closeSceneTaskDelegate = new OptionalTaskDataContainerDelegate(this, TaskTiming.CLOSE_SCENE);

	/**
	 * Tasks run by the edit mode; in doCreateVisual, enter, commit and abort become scene actions
	 * when set, and validation checks all four when edit mode is on.
	 */
	private final NodeReference<TaskNode> enterEditModeTaskReference = new NodeReference<>(this);
	private final NodeReference<TaskNode> validateTaskReference = new NodeReference<>(this);
	private final NodeReference<TaskNode> commitEditModeTaskReference = new NodeReference<>(this);
	private final NodeReference<TaskNode> abortEditModeTaskReference = new NodeReference<>(this);

	/**
	 * Field whose Bool value signals unsaved changes; edit-mode actions reset it to FALSE.
	 */
	private final NodeReference<IDEFieldNode> dataChangedNodeReference = new NodeReference<>(this);

	/**
	 * Every flag starts FALSE for nodes created in the IDE; the import constructor replaces all
	 * three with values from the property map.
	 */
	private Bool enterEditOnShow = Bool.FALSE;
	private Bool navigateBackOnCommitOrAbort = Bool.FALSE;
	private Bool editModeEnabled = Bool.FALSE;

	public SceneVisualNode(IDEContext context, NewNodeConfigurationContainer config)
	{
		super(context, config, IDENode -> new SceneLayoutConfiguration((SceneVisualNode) IDENode));
		// Only nodes created in the IDE get setEnable(Bool.FALSE); the import constructor makes no
		// such call.
		setEnable(Bool.FALSE);
	}

	public SceneVisualNode(ImportHandler importHandler, Map<String, Data> propertyMap)
	{
		// The layout configuration factory receives the import handler and map, so the
		// configuration is also restored from the imported properties.
		super(importHandler, propertyMap, (idenode, importHandler1, stringDataMap) -> new SceneLayoutConfiguration((SceneVisualNode) idenode, importHandler1, stringDataMap));

		// Each reference and delegate is restored from the key under which
		// fillInAdditionalProperties stored it; renaming a key here without renaming it there
		// would drop that value on reload.
		contentReference.initByUUID(importHandler, propertyMap, PROPERTY_CONTENT, this);

		initSceneTaskDelegate.initializeFromPropertyMap(importHandler, this, propertyMap);
		closeSceneTaskDelegate.initializeFromPropertyMap(importHandler, this, propertyMap);

		enterEditModeTaskReference.initByUUID(importHandler, propertyMap, PROPERTY_ENTER_EDIT_MODE_TASK, this);
		validateTaskReference.initByUUID(importHandler, propertyMap, PROPERTY_VALIDATE_TASK, this);
		commitEditModeTaskReference.initByUUID(importHandler, propertyMap, PROPERTY_COMMIT_TASK, this);
		abortEditModeTaskReference.initByUUID(importHandler, propertyMap, PROPERTY_ABORT_TASK, this);
		dataChangedNodeReference.initByUUID(importHandler, propertyMap, PROPERTY_DATA_CHANGED_NODE, this);

		// The three Bool flags are read under the same keys that fillInAdditionalProperties writes
		// them to.
		enterEditOnShow = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_ENTER_EDIT_ON_SHOW);
		navigateBackOnCommitOrAbort = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_NAVIGATE_BACK_ON_COMMIT_OR_ABORT);
		editModeEnabled = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_HAS_EDIT_MODE);
	}

	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_SCENE_VISUAL_NODE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType()
	{
		return NodeClassType.SCENE;
	}

	@NotNull
	@Override
	public NodeClassSet getSupportedNodeClasses()
	{
		// Extends the superclass set with the three node classes that this node's references can
		// point to.
		return NodeClassSet.of(super.getSupportedNodeClasses(),
				AbstractStylableVisualNode.class,
				IDEFieldNode.class,
				TaskNode.class
		);
	}

	/**
	 * When any referenced node is deleted, every reference pointing to its data key is cleared by
	 * a property change with a null value, run as part of the current action; the checks are
	 * independent, so one deleted key can clear several references.
	 */
	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext)
	{
		super.nodeKilled(context, killContext);
		if (contentReference.pointsToNode(killContext.getDashboardDataKey()))
		{
			PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_CONTENT, null);
		}
		if (dataChangedNodeReference.pointsToNode(killContext.getDashboardDataKey()))
		{
			PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_DATA_CHANGED_NODE, null);
		}
		if (enterEditModeTaskReference.pointsToNode(killContext.getDashboardDataKey()))
		{
			PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ENTER_EDIT_MODE_TASK, null);
		}
		if (validateTaskReference.pointsToNode(killContext.getDashboardDataKey()))
		{
			PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_VALIDATE_TASK, null);
		}
		if (abortEditModeTaskReference.pointsToNode(killContext.getDashboardDataKey()))
		{
			PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ABORT_TASK, null);
		}
		if (commitEditModeTaskReference.pointsToNode(killContext.getDashboardDataKey()))
		{
			PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_COMMIT_TASK, null);
		}
	}

	/**
	 * When a referenced node's key changes, a NodeKeyUpdateAction is run for each reference still
	 * pointing to the old key, so the stored references follow the rename.
	 */
	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext)
	{
		super.nodeKeyChanged(context, keyChangeContext);
		if (contentReference.pointsToNode(keyChangeContext.getOldNodeKey()))
		{
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_CONTENT, keyChangeContext));
		}
		if (dataChangedNodeReference.pointsToNode(keyChangeContext.getOldNodeKey()))
		{
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_DATA_CHANGED_NODE, keyChangeContext));
		}
		if (enterEditModeTaskReference.pointsToNode(keyChangeContext.getOldNodeKey()))
		{
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_ENTER_EDIT_MODE_TASK, keyChangeContext));
		}
		if (validateTaskReference.pointsToNode(keyChangeContext.getOldNodeKey()))
		{
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_VALIDATE_TASK, keyChangeContext));
		}
		if (abortEditModeTaskReference.pointsToNode(keyChangeContext.getOldNodeKey()))
		{
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_ABORT_TASK, keyChangeContext));
		}
		if (commitEditModeTaskReference.pointsToNode(keyChangeContext.getOldNodeKey()))
		{
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_COMMIT_TASK, keyChangeContext));
		}
	}

	/**
	 * Changes in other nodes need no reaction here; only deletions and key changes affect this
	 * node's references.
	 */
	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event)
	{
		//Nichts zu tun
	}

	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList()
	{
		// Returns the shared static list, not a per-node copy.
		return rowBuilders;
	}

	@NotNull
	@Override
	public List<EnabledPolicy> getAvailableUsabilityTypes(NodeResolver resolver)
	{
		// Offers every EnabledPolicy constant, in declaration order.
		return Arrays.asList(EnabledPolicy.values());
	}

	public Bool hasEditMode()
	{
		return editModeEnabled;
	}

	/**
	 * Builds a fresh key from the data-changed reference on each call.
	 */
	public DashboardDataKey getDataChangedDashboardDataKey()
	{
		return dataChangedNodeReference.createDashboardDataKey();
	}

	public Bool isEnterEditModeOnShow()
	{
		return enterEditOnShow;
	}

	public Bool isNavigateBackOnCommitOrAbort()
	{
		return navigateBackOnCommitOrAbort;
	}

	/**
	 * Only INIT_SCENE and CLOSE_SCENE have delegates; any other timing throws
	 * IllegalArgumentException, so callers must restrict themselves to these two.
	 */
	@Override
	public OptionalTaskDataContainerDelegate getOptionalTaskDelegate(TaskTiming timing)
	{
		switch (timing)
		{
			case INIT_SCENE:
				return initSceneTaskDelegate;
			case CLOSE_SCENE:
				return closeSceneTaskDelegate;
			default:
				throw new IllegalArgumentException("unknown taskTiming: " + timing);
		}
	}

	public NodeReference<TaskNode> getEnterEditModeTaskReference()
	{
		return enterEditModeTaskReference;
	}

	public NodeReference<TaskNode> getValidateTaskReference()
	{
		return validateTaskReference;
	}

	public NodeReference<TaskNode> getCommitEditModeTaskReference()
	{
		return commitEditModeTaskReference;
	}

	public NodeReference<TaskNode> getAbortEditModeTaskReference()
	{
		return abortEditModeTaskReference;
	}

	@Override
	public Identifier getElementTypeIdentifier()
	{
		return StyleIdentifiers.ELEMENT_TYPE_SCENE;
	}

	@Override
	public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility()
	{
		// Allows only field-visual references to be pasted into this node.
		return EnumSet.of(PasteReferenceAction.NodeAccessType.FIELD_VISUAL);
	}

	/**
	 * Builds the Scene keyed by this node's data key identifier; the content may be null when
	 * createVisualOrNull yields nothing, and the label follows the caption configuration through
	 * CaptionBinding.
	 */
	@NotNull
	@Override
	protected ActivatableVisual doCreateVisual(DashboardContext context, NodeResolver nodeResolver, DefaultCreationContext additionalObjects)
	{
		final Scene scene = new Scene(getDashboardDataKeyAsIdentifier());
		scene.setHasEditMode(editModeEnabled.isTrue());
		scene.propContent().set(createVisualOrNull(contentReference, context, nodeResolver));
		scene.propLabel().bindTo(new CaptionBinding(context, getLayoutConfiguration(), this));
		// Without edit mode, the scene gets no data-changed binding and no enter, abort or commit
		// actions.
		if (editModeEnabled.isTrue())
		{
			// The scene's data-changed property is bound to the provider property of the
			// referenced field, so the scene reflects changes written to that field.
			final NotNullProperty connectedProperty = context.getDataProvider().getProperty(dataChangedNodeReference.createDashboardDataKey());
			scene.propDataChanged().bindTo(connectedProperty);
			// Fallback for any edit action without a task: it only resets the data-changed field
			// to FALSE and always reports success.
			final SceneAction resetAction = actionContext -> {
				context.getDataProvider().setValue(dataChangedNodeReference.createDashboardDataKey(), Bool.FALSE);
				return true;
			};
			// Example: if only the commit task is set, commit gets a TaskResetAction, while enter
			// and abort both get the shared resetAction.
			scene.propOnEnterEditModeAction().set(enterEditModeTaskReference.isSet() ? new TaskResetAction(context, dataChangedNodeReference, enterEditModeTaskReference) : resetAction);
			scene.propOnAbortAction().set(abortEditModeTaskReference.isSet() ? new TaskResetAction(context, dataChangedNodeReference, abortEditModeTaskReference) : resetAction);
			scene.propOnCommitAction().set(commitEditModeTaskReference.isSet() ? new TaskResetAction(context, dataChangedNodeReference, commitEditModeTaskReference) : resetAction);
		}
		return new ActivatableVisual(scene);
	}

	@Override
	protected void doKill(IDEContext context)
	{
		//Nichts zu tun
	}

	/**
	 * Every value the import constructor reads is written back under the same key, so export
	 * followed by import restores the node.
	 */
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> propertyMap)
	{
		super.fillInAdditionalProperties(propertyMap);
		contentReference.fillPropertiesMap(PROPERTY_CONTENT, propertyMap);

		initSceneTaskDelegate.fillPropertyMap(propertyMap);
		closeSceneTaskDelegate.fillPropertyMap(propertyMap);

		enterEditModeTaskReference.fillPropertiesMap(PROPERTY_ENTER_EDIT_MODE_TASK, propertyMap);
		validateTaskReference.fillPropertiesMap(PROPERTY_VALIDATE_TASK, propertyMap);
		commitEditModeTaskReference.fillPropertiesMap(PROPERTY_COMMIT_TASK, propertyMap);
		abortEditModeTaskReference.fillPropertiesMap(PROPERTY_ABORT_TASK, propertyMap);

		dataChangedNodeReference.fillPropertiesMap(PROPERTY_DATA_CHANGED_NODE, propertyMap);

		propertyMap.put(PROPERTY_ENTER_EDIT_ON_SHOW, enterEditOnShow);
		propertyMap.put(PROPERTY_NAVIGATE_BACK_ON_COMMIT_OR_ABORT, navigateBackOnCommitOrAbort);

		propertyMap.put(PROPERTY_HAS_EDIT_MODE, editModeEnabled);
	}

	/**
	 * A missing content is always an error; the data-changed field and task checks run only while
	 * edit mode is enabled.
	 */
	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager accessManager)
	{
		super.doValidate(result, accessManager);
		if (!contentReference.isSet())
		{
			result.error(UIText.DE("Bitte wählen Sie einen Inhalt!"));
		}
		if (editModeEnabled.isTrue())
		{
			final IDEFieldNode dataChangeField = dataChangedNodeReference.getNode(accessManager.getNodeResolver());
			// A missing field and a field that isn't a Bool field both lead to the same error,
			// whose %1 placeholder is filled with the formatted name of Bool.TYPE.
			if (dataChangeField == null || !IDESceneNode.isBoolField(dataChangeField, accessManager.getNodeResolver()))
			{
				result.error(formatter -> UIText.textDE("Bitte wählen Sie ein Feld vom Typ '%1', das den Zustand der Datenänderung anzeigt!").param("%1", formatter.formatToName(Bool.TYPE)).build());
			}
			// Each task is checked with its own label, so the messages show which edit action they
			// concern.
			IDESceneNode.validateTask(accessManager, result, enterEditModeTaskReference, UIText.DE("Bearbeiten:"));
			IDESceneNode.validateTask(accessManager, result, validateTaskReference, UIText.DE("Validieren:"));
			IDESceneNode.validateTask(accessManager, result, commitEditModeTaskReference, UIText.DE("Speichern:"));
			IDESceneNode.validateTask(accessManager, result, abortEditModeTaskReference, UIText.DE("Abbrechen:"));
		}
	}

	/**
	 * Switching edit mode off also clears every dependent setting through its own property change,
	 * so no task, field or flag remains that applies only to edit mode.
	 */
	private void setHasEditMode(IDEContext context, Bool hasEditMode)
	{
		// Setting the current value again returns before anything changes, so no property change
		// actions are issued.
		if (editModeEnabled.equals(hasEditMode))
		{
			return;
		}
		editModeEnabled = hasEditMode;
		// Example: going from TRUE to FALSE with a commit task set and enterEditOnShow TRUE issues
		// two changes, clearing the commit reference and setting enterEditOnShow to FALSE; going
		// from FALSE to TRUE only stores the new value.
		if (hasEditMode.isFalse())
		{
			if (enterEditModeTaskReference.isSet())
			{
				PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ENTER_EDIT_MODE_TASK, null);
			}
			if (commitEditModeTaskReference.isSet())
			{
				PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_COMMIT_TASK, null);
			}
			if (validateTaskReference.isSet())
			{
				PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_VALIDATE_TASK, null);
			}
			if (abortEditModeTaskReference.isSet())
			{
				PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ABORT_TASK, null);
			}
			if (dataChangedNodeReference.isSet())
			{
				PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_DATA_CHANGED_NODE, null);
			}
			if (enterEditOnShow.isTrue())
			{
				PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ENTER_EDIT_ON_SHOW, Bool.FALSE);
			}
			if (navigateBackOnCommitOrAbort.isTrue())
			{
				PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_NAVIGATE_BACK_ON_COMMIT_OR_ABORT, Bool.FALSE);
			}
		}
	}

	private void setEnterEditOnShow(IDEContext context, Bool enterEditOnShow)
	{
		this.enterEditOnShow = enterEditOnShow;
	}

	private void setNavigateBackOnCommitOrAbort(IDEContext context, Bool navigateBackOnCommitOrAbort)
	{
		this.navigateBackOnCommitOrAbort = navigateBackOnCommitOrAbort;
	}

	/**
	 * Scene action that runs a referenced task and resets the data-changed field when the task
	 * succeeds.
	 */
	private static class TaskResetAction implements SceneAction
	{
		TaskResetAction(DashboardContext context, NodeReference<IDEFieldNode> dataChangedNode, NodeReference<TaskNode> referencedTask)
		{
			this.context = context;
			// The data key is created once here, so the action keeps using the key that was
			// current when the visual was built.
			this.dataKey = dataChangedNode.createDashboardDataKey();
			this.taskReference = referencedTask;
		}

		private final DashboardContext context;
		private final DashboardDataKey dataKey;
		private final NodeReference<TaskNode> taskReference;

		@Override
		public boolean execute(ActionContext actionContext)
		{
			// The task is run with an empty input map.
			Map<Name, Data> results = IDETaskUtil.executeTask(taskReference, context, Collections.emptyMap(), false);
			// A task that returns no results counts as success: the field is reset to FALSE and
			// the action reports true.
			if (results.isEmpty())
			{
				context.getDataProvider().setValue(dataKey, Bool.FALSE);
				return true;
			}
			// At most one result is expected; if assertions are enabled, a task returning more
			// results fails here.
			assert results.size() == 1;
			final Data result = results.values().iterator().next();
			// Only a result equal to Bool.TRUE counts as success; any other value, including a
			// non-Bool, leaves the field unchanged and makes the action report false.
			final boolean success = Bool.TRUE.equals(result);
			if (success)
			{
				context.getDataProvider().setValue(dataKey, Bool.FALSE);
			}
			return success;
		}
	}

	/**
	 * Computes the scene label from the node's caption configuration.
	 */
	private static class CaptionBinding extends AbstractNotNullBinding<Data>
	{
		private final ActivatableContext context;
		private final AbstractIDENode node;
		private final TextTypeConfiguration captionConfiguration;

		public CaptionBinding(ActivatableContext context, AbstractLayoutConfiguration configuration, AbstractIDENode node)
		{
			// The binding is created with no observable dependencies.
			super(new ObservableValue[0]);
			this.context = context;
			this.node = node;
			// The caption configuration object is taken once from the layout configuration;
			// compute reads its current settings on each call.
			this.captionConfiguration = configuration.getCaptionConfiguration();
		}

		@NotNull
		@Override
		protected Data compute()
		{
			// NO_TEXT yields Name.NIL, REFERENCE reads the referenced value from the data
			// provider, and any text type not listed yields Unknown.NIL.
			switch (captionConfiguration.getSelectedTextType())
			{
				case ELEMENT_NAME:
					return node.getNodeName();
				case INDIVIDUAL:
					return captionConfiguration.getIndividualText();
				case NO_TEXT:
					return Name.NIL;
				case REFERENCE:
					return context.getDataProvider().getValue(captionConfiguration.getTextReferenceKey());
				default:
					return Unknown.NIL;
			}
		}
	}
}
