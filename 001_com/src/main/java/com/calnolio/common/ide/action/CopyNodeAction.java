/*
 * Pastes serialized node trees under a target node by turning every serialized node into a
 * CreateNodeAction of this compound action, with a parent's action added ahead of its children's.
 * Each copy gets a fresh UUID, and its key is computed up front so child actions can name a parent
 * that does not exist yet. During execute, a PasteImportHandler reached through a supplier
 * collects the created nodes and their locks, reference setters, original-to-new key mappings and
 * deferred finalizers. When the sub-actions are done, it resolves references against the pasted
 * copies first and the live project second, then runs the finalizers. Validation is paused during
 * both execute and undo.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.validation.Validatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

/**
 * CompoundAction to copy sub-trees of the project node.
 */
public class CopyNodeAction extends CompoundAction {

	/**
	 * Creates a new CopyNode action with the given specification.
	 * @param context the ide context
	 * @param nodesToPaste the nodes to paste
	 * @param targetNode the paste target
	 */
	public CopyNodeAction(IDEContext context, Iterable<IDESerializedTree> nodesToPaste, AbstractIDENode targetNode) {
		// Each tree is started at its root under the target's key, and copyNodeTree recurses
		// through the rest, so the whole action list is built here.
		nodesToPaste.forEach(tree -> copyNodeTree(context,
				tree.getRootID(),
				tree.getSerializedProperties(),
				targetNode.createDashboardDataKey()));
	}

    @Override
    public void execute(IDEContext context) {

        try {
            // Deactivate validation.
            context.getNodeManager().pauseValidation();
            // This must be set before super.execute, because each CopyNodeCreator fetches it
            // through getPasteHandler only when its CreateNodeAction runs; at construction it is
            // still null.
            pasteHandler = new PasteImportHandler(context);
            super.execute(context);
        } finally {
            // Reactivate validation.
            context.getNodeManager().resumeValidation();
            // This runs even if a sub-action threw, so locks taken in nodeCreated are released and
            // the finalizers registered so far still run.
            pasteHandler.importFinished();
            // The mapping is kept after the handler is dropped so getNodeMapping works once
            // execute returns; before the first execute it is null.
            nodeMapping = pasteHandler.getNodeMapping();
            pasteHandler = null;
        }
    }

    @Override
    public void undo(IDEContext context) {
        // Undo mirrors execute by pausing validation around the sub-actions' undo; no paste
        // handler is needed.
        try {
            context.getNodeManager().pauseValidation();
            super.undo(context);
        } finally {
            context.getNodeManager().resumeValidation();
        }
    }

    /**
     * Returns a mapping from original node UUIDs to their mapped DashboardDataKey.
     * @return a mapping from the uuids of the original nodes to the new nodes.
     */
	public Map<UUID, DashboardDataKey> getNodeMapping() {
		return nodeMapping;
	}

	/**
	 * Non-null only while execute is running.
	 */
	private PasteImportHandler pasteHandler;
	/**
	 * Maps each original elementID to the key of its copy; filled at the end of execute.
	 */
	private Map<UUID,DashboardDataKey> nodeMapping;

		/*
		 * Create actions to create the node and all its child nodes
		 */
	private void copyNodeTree(IDEContext context, UUID originID, Map<UUID,Map<String,Data>> copiedProperties, DashboardDataKey targetKey) {
		// originID must be a key of copiedProperties, and every UUID in its "childrenList" must be
		// a key there too.
		Map<String,Data> properties = copiedProperties.get(originID);
		CreateNodeAction.NodeCreator nodeCreator = new CopyNodeCreator(this::getPasteHandler, properties, targetKey);
		// The action is added before the recursion, so in the list a parent's CreateNodeAction
		// comes ahead of those of its children.
		addAction(new CreateNodeAction(targetKey, nodeCreator, false, false));

		// The creator's UUID is fixed, so this is the key the created node will get, and it
		// becomes the parent key of the children. Example: a non-module child copied under a node
		// of module M gets key (M, newUUID).
		DashboardDataKey createdKey = nodeCreator.createNodeKey(context, targetKey);
		ReadableDataList oldChildIDs = (ReadableDataList)properties.get("childrenList");
		for (Object data : oldChildIDs) {
			copyNodeTree(context, (UUID) data, copiedProperties, createdKey);
		}
	}

	private PasteImportHandler getPasteHandler() {
		return pasteHandler;
	}

	private static class CopyNodeCreator implements CreateNodeAction.NodeCreator {

		private final IDENodeMetaInfo metaInfo;
		private final Map<String,Data> properties = new HashMap<>();
		private final UUID nodeID;
		private final UUID originalNodeID;
		private final Supplier<PasteImportHandler> handlerSupplier;
		private final DashboardDataKey sourceKey ;

		private CopyNodeCreator(Supplier<PasteImportHandler> handlerSupplier, Map<String,Data> properties, DashboardDataKey sourceKey) {
			this.handlerSupplier = handlerSupplier;
			this.metaInfo = IDENodeMetaInfo.getNodeMetaInfo(IDENodeHelper.<UUID>initByPropertiesMap(properties,
					"metaInfoID"));
			// Generated once per creator, so construction, execution and CreateNodeAction's undo
			// lookup all compute the same key.
			this.nodeID = DataUtils.createUUID();
			this.originalNodeID = (UUID)properties.get("elementID");
			this.sourceKey = sourceKey;

			// The copy keeps every serialized property except that elementID is replaced by the
			// new UUID and moduleReadOnly is dropped.
			this.properties.putAll(properties);
			this.properties.put("elementID", nodeID);
			if(this.properties.containsKey("moduleReadOnly")) {
				this.properties.remove("moduleReadOnly");
			}
		}

		@Override
		public AbstractIDENode createNewNode(IDEContext context) {
			// Only set while CopyNodeAction.execute runs; outside that the supplier returns null.
			PasteImportHandler importer = handlerSupplier.get();

			AbstractIDENode createdNode =  metaInfo.createNewNode(importer, properties);
			// sourceKey is the parent key used in copyNodeTree, so the recorded key matches the
			// one the children were given as parent.
			importer.addNodeMapping(originalNodeID, createNodeKey(context, this.sourceKey));

			// Don't execute any aanl code during import
			createdNode.pasteInProgress(true);

			return createdNode;
		}

		/**
		 * CreateNodeAction calls this right after addChild while the parent is locked; here it
		 * only queues work on the handler.
		 */
		@Override
		public void finalizeCreation(IDEContext context, AbstractIDENode createdNode) {
			// Execute aanl: Deferred until the import has finished and references are mapped
			handlerSupplier.get().addFinalizer(() -> {
				// Uses sourceKey to determine paste context.
				createdNode.doNodePasted(null, context, PasteContext.createContextForCopy(context, sourceKey));
				// from now on we may again execute aanl
				createdNode.pasteInProgress(false);
				});
		}

		@Override
		public UUID getNodeID(IDEContext context) {
			return nodeID;
		}

		@Override
		public DashboardDataKey createNodeKey(IDEContext context, DashboardDataKey parentKey) {
			// Example: a module node with new UUID n gets key (n, n); any other node takes its
			// parent's module UUID.
			UUID nodeID = getNodeID(context);
			// A module node uses its own uuid as module uuid.
			return metaInfo.getNodeID().equals(IDENodeMetaInfo.NODE_ID_MODULE_NODE)
					? new SingleDimensionDashboardDataKey(nodeID, nodeID)
					: new SingleDimensionDashboardDataKey(parentKey.getModuleUUID(), nodeID);
		}

		@Override
		public Text getDebugNodeName() {
			// Used by CreateNodeAction's constructor to build its debug string from the copied
			// name property.
			return properties.get("name").format(BaseLocaleManager.getDataFormatContext());
		}
	}

	/**
	 * ImportHandler that resolves references between pasted nodes once the import has finished.
	 */
	public static class PasteImportHandler implements ImportHandler {

		/**
		 * Created only by CopyNodeAction.execute, once per execution.
		 */
		private PasteImportHandler(IDEContext context) {
			this.context = context;
		}

		@Override
		public void addReferenceSetter(DashboardDataKey node, ReferenceSetter referenceSetter) {
			// Setters are grouped by the key they refer to; adding the same setter twice for one
			// key keeps it once.
			referenceSetters.computeIfAbsent(node, key -> new HashSet<>()).add(referenceSetter);
		}

		@Override
		public void nodeCreated(AbstractIDENode node) {
			// Every node reported here stays locked until the finally block of importFinished.
			nodesByUUID.put(node.getUUID(), node);
			node.obtainLock(context);
		}

		@Override
		public void addFinalizer(Runnable runnable) {
			finalizers.add(runnable);
		}

		@Override
		public void importFinished() {
			// Search for nodes not yet mapped
			Function<DashboardDataKey, AbstractIDENode> cascadeAwarenodeFinder =
					key -> (AbstractIDENode) context.getExternalAccessManager().getNodeResolver().findNode((ProjectNode) context.getIDEPanel().propRootNode().get(), key);

			List<ReferenceSetter> leftoverSetters = new ArrayList<>();
			Map<AbstractIDENode, Set<ReferenceSetter>> nodesToReferenceSetters = new HashMap<>();
			try {
				// Map references to found nodes
				for (Map.Entry<DashboardDataKey, Set<ReferenceSetter>> entry : referenceSetters.entrySet()) {
					// The key points to an original that was pasted, so it is translated to its
					// copy. Example: a setter for original A copied as A' resolves to the A' node
					// from nodesByUUID; if A' was mapped but never reported through nodeCreated,
					// the setter is left over.
					if(nodeMapping.containsKey(entry.getKey().getNodeUUID())) {
						UUID baseNodeUuid = nodeMapping.get(entry.getKey().getNodeUUID()).getNodeUUID();
						if(nodesByUUID.containsKey(baseNodeUuid)) {
							nodesToReferenceSetters.put(nodesByUUID.get(baseNodeUuid), entry.getValue());
						} else {
							leftoverSetters.addAll(entry.getValue());
						}
					} else {
						// The key is not part of the paste, so it is looked up in the live project
						// starting from the root node; null means it cannot be resolved.
						AbstractIDENode searchedNode = cascadeAwarenodeFinder.apply(entry.getKey());
						if (searchedNode == null) {
							leftoverSetters.addAll(entry.getValue());
						} else {
							nodesToReferenceSetters.put(searchedNode, entry.getValue());
						}
					}
				}

				// References are set before the finalizers run, so each deferred doNodePasted sees
				// resolved references.
				for (Map.Entry<AbstractIDENode, Set<ReferenceSetter>> entry : nodesToReferenceSetters.entrySet()) {
					entry.getValue().forEach(refSetter -> refSetter.setReference(entry.getKey()));
				}

				// Notify all setters whose node was not found
				leftoverSetters.forEach(refSetter -> refSetter.nodeNotFound(context));

				// Run finalizers
				finalizers.stream().forEach(Runnable::run);
			} finally {
				// Locks are released even if a setter or finalizer throws.
				nodesByUUID.values().forEach(Validatable::releaseLock);
			}
		}

		public void addNodeMapping(UUID origin, DashboardDataKey target) {
			nodeMapping.put(origin, target);
		}

		public Map<UUID, DashboardDataKey> getNodeMapping() {
			// Read-only view of the live map, not a copy.
			return Collections.unmodifiableMap(nodeMapping);
		}

		/**
		 * Setters keyed by the node key they refer to, consumed in importFinished.
		 */
		private final Map<DashboardDataKey, Set<ReferenceSetter>> referenceSetters = new HashMap<>();
		/**
		 * Nodes reported through nodeCreated, keyed by UUID; they are the lock holders released at
		 * the end.
		 */
		private final Map<UUID, AbstractIDENode> nodesByUUID = new HashMap<>();
		/**
		 * Run in the order they were added.
		 */
		private final List<Runnable> finalizers = new ArrayList<>();
		private final Map<UUID,DashboardDataKey> nodeMapping = new HashMap<>();

		private final IDEContext context;
	}
}
