package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.CachedNodeResolver;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.KillAwareNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Collections;
import java.util.Objects;

import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.Nullable;

/**
 * IDEAction to add a new node to the project.
 */
public class CreateNodeAction extends AbstractIDEAction {
	/**
	 * Creates a new action.
	 * @param parentKey the key of the parent node
	 * @param metaInfo the meta info of the new node
	 * @param configContainer the configuration container providing all necessary properties
	 * @param focusNewNode set to true if the newly created node will be opened and focused
	 * @param closeLibraryPerspective set to true if the library perspective will be closed along with successfully executing this action
	 */
	public CreateNodeAction(DashboardDataKey parentKey, IDENodeMetaInfo metaInfo, NewNodeConfigurationContainer configContainer, boolean focusNewNode, boolean closeLibraryPerspective) {
		// Shorthand that uses DefaultNodeCreator, with no origin node and the node appended last.
		this(parentKey, new DefaultNodeCreator(metaInfo, configContainer), focusNewNode, closeLibraryPerspective);
	}

	/**
	 * Creates a new action building its node by the given creator.
	 * @param parentKey the parent node key
	 * @param nodeCreator the node creator
	 * @param focusNewNode set to true if the newly created node will be opened and focused
	 * @param closeLibraryPerspective set to true if the library perspective will be closed along with successfully executing this action
	 */
	public CreateNodeAction(DashboardDataKey parentKey, NodeCreator nodeCreator, boolean focusNewNode, boolean closeLibraryPerspective) {
		this(parentKey, nodeCreator, focusNewNode, closeLibraryPerspective, SingleDimensionDashboardDataKey.EMPTY, IDENode.Orientation.LAST);
	}

	private CreateNodeAction(DashboardDataKey parentKey, NodeCreator nodeCreator, boolean focusNewNode,
							 boolean closeLibraryPerspective, DashboardDataKey originNodeKey, IDENode.Orientation orientation) {
		setDebugString(String.format("CREATE '%s'", nodeCreator.getDebugNodeName()));
		this.parentKey = parentKey;
		this.nodeCreator = nodeCreator;
		this.focusNewNode = focusNewNode;
		this.closeLibraryPerspective = closeLibraryPerspective;
		this.originKey = originNodeKey;
		this.orientation = orientation;
	}

	// Docu inherited
	@Override
	public void execute(IDEContext context) {
		// The node is created before the parent check, so a missing parent still leaves the
		// creator's side effects, for example the paste mapping.
		createdNode = nodeCreator.createNewNode(context);

		// Check for parent existence
		AbstractIDENode parentNode = findIDENode(context, parentKey);
		if (parentNode == null) {
			throw new IllegalStateException("Parent node with key " + parentKey + " does not exist!");
		}

		// Look up origin node, if origin key is set
		AbstractIDENode originNode = null;
		// The EMPTY key means there is no origin node; addChild then receives null and places the
		// node according to orientation.
		if(originKey != null && !originKey.isEmpty()) {
			originNode = findIDENode(context, originKey);
		}

		// Add created node as child to parent
		parentNode.obtainLock(context);
		try {
			parentNode.addChild(context, createdNode, originNode, orientation);
			nodeCreator.finalizeCreation(context, createdNode);
		} finally {
			parentNode.releaseLock();
		}

		// Finish creation
		finishCreation(context);
	}

	@Override
	// Docu inherited
	public void prepareUndo(IDEContext context) {
		// Throws if the created node can no longer be found under the key derived from the
		// creator.
		Objects.requireNonNull(getCreatedNode(context)).setLifeCycleState(IDENode.NodeLifeCycleState.KILLING_IN_PROGRESS);
	}

	@Override
	// Docu inherited
	public void undo(IDEContext context) {
		AbstractIDENode createdNode = Objects.requireNonNull(getCreatedNode(context));

		// When the node being removed is the current one, focus first moves to an older sibling or
		// the parent so the panel does not keep pointing at a dead node.
		if (createdNode.equals(context.getIDEPanel().propCurrentNode().get())) {
			IDENode nodeToFocusLater = IDENodeHelper.getOlderSiblingOrParent(Collections.singletonList(createdNode));
			assert nodeToFocusLater != null;
			context.getIDEPanel().propCurrentNode().set(nodeToFocusLater);
		}

		context.getNodeManager().markNode(createdNode, NodeManager.NodeState.NONE);
		if (createdNode instanceof KillAwareNode) {
			((KillAwareNode) createdNode).prepareKill(context);
		}

		createdNode.kill(context);
		createdNode.setLifeCycleState(IDENode.NodeLifeCycleState.DEAD);

		// Validate after this operation
		context.getActionHandler().dispatchOrPool(context.getModelManager().getProjectContentUpdater());
	}

	/**
	 * Returns the node which has been created by this action.
	 * @return the created node
	 */
	@Nullable
	public AbstractIDENode getCreatedNode(IDEContext context) {
		// The node is looked up again by key, not taken from the field, so it works for undo on a
		// node that has been rebuilt. This requires the creator to return the same key every time.
		return (findIDENode(context, nodeCreator.createNodeKey(context, parentKey)));
	}

	/*
	 *	Schedules focusing and validation of the created node.
	 * 	The created node is also added to a caching node resolver so that it can be found
	 * 	before the scheduled commands have run.
	 */
	private void finishCreation(IDEContext context) {
		// The UI and validation work is deferred; the cache entry below is added right away so the
		// new node can be resolved before these deferred steps run.
		context.getActionHandler().invokeLater(() -> {
			if (closeLibraryPerspective) {
				context.getIDEPanel().closeLibraryPerspective();
			}
			if (focusNewNode) {
				LNSwingUtilities.invokeLater(() -> {
					context.getIDEPanel().propCurrentNode().set(createdNode);
					context.getIDEPanel().focusExplorerPerspective();
				});
			}
			context.getNodeManager().scheduleValidation(createdNode);

			// Validate after this operation
			context.getActionHandler().dispatchOrPool(context.getModelManager().getProjectContentUpdater());
		});
		NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();
		if(resolver instanceof CachedNodeResolver) {
			((CachedNodeResolver) resolver).addCacheEntry(createdNode);
		}
	}

	private final DashboardDataKey parentKey;
	private AbstractIDENode createdNode;
	private final NodeCreator nodeCreator;
	private final boolean focusNewNode;
	private final boolean closeLibraryPerspective;
	private final DashboardDataKey originKey;
	private final IDENode.Orientation orientation;


	/**
	 * Creates the node of a CreateNodeAction and determines its key.
	 */
	public interface NodeCreator{
		AbstractIDENode createNewNode(IDEContext context);
		void finalizeCreation(IDEContext context, AbstractIDENode createdNode);
		UUID getNodeID(IDEContext context);
		Text getDebugNodeName();

		DashboardDataKey createNodeKey(IDEContext context, DashboardDataKey parentKey);
	}

	/**
	 * NodeCreator based on a meta info and a configuration container.
	 */
	public static class DefaultNodeCreator implements NodeCreator {

		public DefaultNodeCreator(IDENodeMetaInfo metaInfo, NewNodeConfigurationContainer configContainer) {
			this.metaInfo = metaInfo;
			this.configContainer = configContainer;
		}

		/**
		 * For subclasses only: metaInfo and configContainer are null here, so subclasses must
		 * override every method that uses them.
		 */
		protected DefaultNodeCreator() {
			metaInfo = null;
			configContainer = null;
		}

		@Override
		public AbstractIDENode createNewNode(IDEContext context) {
			return metaInfo.createNewNode(context, configContainer);
		}

		@Override
		public void finalizeCreation(IDEContext context, AbstractIDENode createdNode) {
			createdNode.finalizeCreation(context);
			configContainer.nodeCreated(context, createdNode);
		}

		@Override
		public UUID getNodeID(IDEContext context) {
			return configContainer.getUUID(context);
		}

		@Override
		public DashboardDataKey createNodeKey(IDEContext context, DashboardDataKey parentKey) {
			UUID nodeID = getNodeID(context);
			// A module node uses its own uuid as module uuid.
			return metaInfo.getNodeID().equals(IDENodeMetaInfo.NODE_ID_MODULE_NODE)
					? new SingleDimensionDashboardDataKey(nodeID, nodeID)
					: new SingleDimensionDashboardDataKey(parentKey.getModuleUUID(), nodeID);
		}

		@Override
		public Text getDebugNodeName() {
			return configContainer.getName().format(BaseLocaleManager.getDataFormatContext());
		}

		protected NewNodeConfigurationContainer getConfigurationContainer() {
			return configContainer;
		}

		private final IDENodeMetaInfo metaInfo;
		private final NewNodeConfigurationContainer configContainer;
	}

    /**
     * Builder for Create node action
     */
    public static class Builder {

        private DashboardDataKey originNodeKey = SingleDimensionDashboardDataKey.EMPTY;

        private IDENode.Orientation orientation = IDENode.Orientation.LAST;

        public Builder setParentKey(DashboardDataKey parentKey) {
            this.parentKey = parentKey;
            return this;
        }

        public Builder setNodeMetaInfo(IDENodeMetaInfo metaInfo) {
            this.metaInfo = metaInfo;
            return this;
        }

        public Builder setConfigurationContainer(
                NewNodeConfigurationContainer configurationContainer) {
            this.configContainer = configurationContainer;
            return this;
        }

        public Builder setFocusNewNode(boolean focusNewNode) {
            this.focusNewNode = focusNewNode;
            return this;
        }

        public Builder setCloseLibraryPerspective(boolean closeLibraryPerspective) {
            this.closeLibraryPerspective = closeLibraryPerspective;
            return this;
        }

        public Builder setOriginNodeKey(DashboardDataKey originNodeKey) {
            this.originNodeKey = originNodeKey;
            return this;
        }

        public Builder setOrientation(IDENode.Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setNodeCreator(NodeCreator nodeCreator) {
            this.nodeCreator = nodeCreator;
            return this;
        }

        public CreateNodeAction build() {
            // An explicit creator takes precedence, and metaInfo and configContainer are then
            // ignored.
            if (nodeCreator == null) {
                nodeCreator = new DefaultNodeCreator(metaInfo, configContainer);
            }
            return new CreateNodeAction(
                    parentKey,
                    nodeCreator,
                    focusNewNode,
                    closeLibraryPerspective,
                    originNodeKey,
                    orientation
            );
        }

        private DashboardDataKey parentKey;
        private IDENodeMetaInfo metaInfo;
        private NewNodeConfigurationContainer configContainer;
        private boolean focusNewNode;
        private boolean closeLibraryPerspective;
        private CreateNodeAction.NodeCreator nodeCreator;
    }
}
