package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeReferenceContainer;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.nodes.util.NodeClassSet;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A NodeReference is an indirect link to a Node residing in the same project as the referencing node.
 * <p>
 * It is used for links between nodes of the same project. The referenced node itself is only known via its key. So
 * clients always need a NodeResolver instance from which they can load node instances for a given key.
 */
public class NodeReference<T extends IDENode> implements IDENodeListener
{
	/**
	 * The node owning this NodeReference.
	 */
	@Nullable
	private final AbstractIDENode owner;

	/**
	 * We can add multiple listeners to this NodeReference which will be called if the referenced node changes.
	 */
	@NotNull
	private final List<IDENodeListener> listeners = new ArrayList<>();

	/**
	 * This key identifies the node referenced by this NodeReference. It may be SingleDimensionDashboardDataKey.EMPTY if
	 * this NodeReference is unset.
	 */
	@NotNull
	private DashboardDataKey dataKey = SingleDimensionDashboardDataKey.EMPTY;

	/**
	 * The NodeID of the referenced IDENode.
	 */
	private NodeID nodeMetaInfoID = null;

	/**
	 * The merged set of the NodeClasses supported by the registered listeners.
	 */
	@Nullable
	private NodeClassSet supportedNodeClasses;

	/**
	 * Caches the reference to the node found at {@link #dataKey}. It is transient and must not be stored outside of
	 * this class.
	 */
	@Nullable
	private transient T node;

	/**
	 * Defines whether the visibility of the referenced node should be validated or not.
	 */
	private final boolean validateVisibility;

	/**
	 * Constructs a new NodeReference.
	 *
	 * @param owner The owner node associated with this NodeReference.
	 */
	public NodeReference(@Nullable AbstractIDENode owner) {
		// Visibility validation is on by default; use the two-argument constructor to turn it off.
		this(owner, true);
	}

	/**
	 * Constructs a new NodeReference.
	 *
	 * @param owner The owner node associated with this NodeReference.
	 * @param validateVisibility Defines whether the visibility of the referenced node should be validated or not.
	 */
	public NodeReference(@Nullable AbstractIDENode owner, boolean validateVisibility) {
		this.owner = owner;
		// A reference without an owner is never registered anywhere, and getNode can never resolve
		// it because the project node comes from the owner.
		if (owner != null) {
			owner.registerReference(this);
		}
		this.validateVisibility = validateVisibility;
	}

	/**
	 * Returns the currently referenced node or null, if the node could not be found.
	 *
	 * @return The currently referenced node or null, if the node could not be found.
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public T getNode(@NotNull NodeResolver nodeResolver)
	{
		// Re-get the node using our NodeResolver, if the cache is cleared
		if (node == null && isSet()) {
			if (owner != null) {
				// The resolved node is cached until clearNode, nodeKilled or a reset clears it, so
				// later calls do not hit the resolver again.
				node = nodeResolver.findNode(owner.getProjectNode(), dataKey);
			}
		}
		return node;
	}

	/**
	 * Updates this NodeReference to the given node. If the given node is different to the previous node, we clear all
	 * listeners and set the new node. To set this NodeReference to null, just call this method with null.
	 *
	 * @param node The new node.
	 * @param nodeResolver The NodeResolver.
	 * @param listener The listener to add.
	 * @param listeners Further listeners to add.
	 * @return true, if the reference was changed, false, if the given node was already referenced by this
	 * NodeReference.
	 */
	public boolean setNewNode(@Nullable T node, NodeResolver nodeResolver, IDENodeListener listener, IDENodeListener... listeners)
	{
		// Pointing at a different node means first dropping our listener registration on the old
		// node, then caching the new key, then registering fresh listeners. Doing these in another
		// order would leave this reference listening on the old node.
		if (!this.pointsToNode(node)) {
			// Passing false keeps the key state, because cacheNode overwrites it on the next line
			// anyway.
			this.clearReference(nodeResolver, false);
			this.cacheNode(node);
			this.registerListeners(listener, listeners);
			return true;
		}
		else {
			// Same target, so this only fills an empty cache; listeners are added only when the
			// cache was empty.
			this.assignNode(node, listener, listeners);
			return false;
		}
	}

	/**
	 * Clears this NodeReference and resets its state.
	 */
	public void clear(NodeResolver nodeResolver) {
		this.clearReference(nodeResolver, true);
	}

	/**
	 * Cleans up this NodeReference.
	 */
	public void kill(NodeResolver nodeResolver)
	{
		// clear needs the owner's project to resolve and deregister from the referenced node, so
		// it must run before the owner drops this reference.
		this.clear(nodeResolver);

		// Make sure this NodeReference is not registered anymore
		if (owner != null)
			owner.deregisterReference(this);
	}

	/**
	 * Updates the nodeKey of this NodeReference and tries to find the node with the new nodeKey.
	 *
	 * @param nodeResolver       The NodeResolver to use.
	 * @param keyChangeContext   The IDENodeKeyChangeContext.
	 */
	public void updateNodeKey(NodeResolver nodeResolver, IDENodeKeyChangeContext keyChangeContext)
	{
		if (!isSet()) throw new IllegalStateException("NodeReference not set, no update possible!");
		// Accepting the new key as well lets a repeated update for the same rename pass.
		if (!pointsToNode(keyChangeContext.getOldNodeKey()) && !pointsToNode(keyChangeContext.getNewNodeKey()))
			throw new IllegalStateException("NodeReference did not point to " + keyChangeContext.getOldNodeKey());
		assert owner != null;

		// Update the DataKey and the nodeMetaInfoID
		this.setNodeKey(keyChangeContext.getNodeMetaInfoID(), keyChangeContext.getNewNodeKey());

		// Find the new referenced node and re-register ourselves
		IDENode newReferencedNode = nodeResolver.findNode(owner.getProjectNode(), dataKey);
		if (newReferencedNode == null)
			throw new IllegalArgumentException("No node found for key " + dataKey);

		// The check keeps this reference from being registered twice on the same node.
		if (!((AbstractIDENode) newReferencedNode).isListenedBy(this))
			((AbstractIDENode) newReferencedNode).registerIDENodeListener(this);
	}

	/**
	 * Checks whether this NodeReference points to the given node or not.
	 *
	 * @param node The node to check.
	 * @return true if this NodeReference points to the given node, false otherwise.
	 */
	public boolean pointsToNode(IDENode node)
	{
		// A null node counts as a match only when the reference is unset, so setNewNode(null, ...)
		// on an unset reference does no work.
		if (node == null) {
			return !isSet();
		}
		else {
			// The UUID check is a cheaper first test; the full key comparison decides.
			if (!dataKey.getNodeUUID().equals(node.getUUID()))
				return false;
			if (!dataKey.equals(node.createDashboardDataKey()))
				return false;
			return true;
		}
	}
	
	public boolean pointsToNode(NodeReference reference) {
		return dataKey.equals(reference.dataKey);
	}

	public boolean pointsToNode(DashboardDataKey nodeKey) {
		return dataKey.equals(nodeKey);
	}

	/**
	 * This methods checks, if this NodeReference is set to a node.
	 *
	 * @return true if this NodeReference is set to a node, false otherwise.
	 */
	public boolean isSet() {
		// The reference counts as set exactly when the key's node UUID is not NIL. The project
		// UUID is ignored here.
		return !dataKey.getNodeUUID().isNIL();
	}

	/**
	 * Checks, if this NodeReference is an internal reference. This is true, if this NodeReference is set.
	 *
	 * @return true, if this NodeReference points to an internal node, false otherwise.
	 */
	public boolean isInternalReference() {
		return isSet();
	}

	/**
	 * Checks, if this NodeReference points to an external node. This is never the case here.
	 *
	 * @return always false.
	 */
	public boolean isExternalReference() {
		return false;
	}

	/**
	 * Returns the nodeUUID of the node referenced by this NodeReference. If no node is referenced, the NIL UUID is
	 * returned.
	 *
	 * @return The nodeUUID of the node referenced by this NodeReference.
	 */
	@NotNull
	public UUID getNodeID() {
		return dataKey.getNodeUUID();
	}

	public NodeID getNodeMetaInfoID() {
		return nodeMetaInfoID;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext)
	{
		// Notify the active listeners, then clear the cached node
		ArrayList<IDENodeListener> listenerClone = new ArrayList<>(listeners);
		listenerClone.stream()
				.filter(IDENodeListener::isActive)
				.forEach(iDENodeListener -> iDENodeListener.nodeKilled(context, killContext));
		// Only the cache is dropped; the key stays, so isSet remains true and isNodeAlive can
		// report the dead node.
		node = null;
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext)
	{
		ArrayList<IDENodeListener> listenerClone = new ArrayList<>(listeners);
		listenerClone.stream()
				.filter(IDENodeListener::isActive)
				.filter(keyChangeContext::markListener)
				.forEach(iDENodeListener -> iDENodeListener.nodeKeyChanged(context, keyChangeContext));

        // Mark this node to be re-validated, because the key of one of your dependencies changed.
        context.getNodeManager().scheduleValidation(getOwner());
	}
	
	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event)
	{
		ArrayList<IDENodeListener> listenerClone = new ArrayList<>(listeners);
		listenerClone.stream()
			.filter(IDENodeListener::isActive)
			.forEach(iDENodeListener -> iDENodeListener.nodeChanged(context, node, event));

        // Mark this node to be re-validated, if the changed property is validation relevant.
        if (IDENodeEditController.getPropertyChangeOperation(event.getPropertyName()).isValidationRelevantProperty())
            context.getNodeManager().scheduleValidation(getOwner());
	}

	@Override
	@Nullable
	public NodeClassSet getSupportedNodeClasses() {
		return this.supportedNodeClasses;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@NotNull
	public DashboardDataKey createDashboardDataKey() {
		return dataKey;
	}

	public void fillPropertiesMap(String identizier, Map<String, Data> propertyValues) {
		// The keys written here, "<identizier>.nodeID", ".projectID" and ".nodeMetaInfoID", must
		// match those read in initByUUID.
		propertyValues.put(identizier + ".nodeID", dataKey.getNodeUUID());
		propertyValues.put(identizier + ".projectID", dataKey.getModuleUUID());
		if (nodeMetaInfoID != null)
			nodeMetaInfoID.fillPropertiesMap(propertyValues, identizier + ".nodeMetaInfoID");
	}

	/**
	 * Initializes this NodeReference using the given UUID.
	 *
	 * @param importHandler The ImportHandler to use.
	 * @param propertyValues The map containing the property values stored during the {@link #fillPropertiesMap(String,
	 * Map)} method.
	 * @param identizier The name identifying the properties which were stored during the {@link
	 * #fillPropertiesMap(String, Map)} method.
	 * @param nodeListener The listener to add to the NodeReference.
	 * @param nodeListeners Further listeners to add to the NodeReference.
	 */
	public void initByUUID(ImportHandler importHandler, Map<String, Data> propertyValues, String identizier,
			IDENodeListener nodeListener, IDENodeListener... nodeListeners)
	{
		this.initByUUID(importHandler, propertyValues, identizier, context -> {
			// The missing-node handler reports a kill to the listeners only when a node key was
			// actually loaded.
			if (this.isSet()) {
				final IDENodeKillContext killContext = new IDENodeKillContext(this);
				nodeListener.nodeKilled(context, killContext);
				for (IDENodeListener listener : nodeListeners) {
					listener.nodeKilled(context, killContext);
				}
			}
		}, nodeListener, nodeListeners);
	}

	/**
	 * Initializes this NodeReference using the given UUID.
	 *
	 * @param importHandler The ImportHandler to use to resolve the node reference after import.
	 * @param propertyValues The map containing the property values stored during the {@link #fillPropertiesMap(String,
	 * Map)} method.
	 * @param identizier The name identifying the properties which were stored during the {@link
	 * #fillPropertiesMap(String, Map)} method.
	 * @param nodeListener The listener to add to the NodeReference.
	 * @param furtherNodeListeners Further listeners to add to the NodeReference.
	 */
	@SuppressWarnings("unchecked")
	public void initByUUID(ImportHandler importHandler, Map<String, Data> propertyValues, String identizier,
			Consumer<IDEContext> missingNodeHandler, IDENodeListener nodeListener, IDENodeListener... furtherNodeListeners)
	{
		// Get the UUIDs from the property values map
		final UUID newProjectID = AbstractIDENode.loadProperty(UUID.TYPE, propertyValues, identizier + ".projectID");
		final UUID newNodeID = AbstractIDENode.loadProperty(UUID.TYPE, propertyValues, identizier + ".nodeID");

		// Assign the new IDs
		this.dataKey = new SingleDimensionDashboardDataKey(newProjectID, newNodeID);
		this.nodeMetaInfoID = IDENodeHelper.initByPropertiesMap(propertyValues, identizier + ".nodeMetaInfoID");

		// Load the new referenced node and register-/notify the listeners
		if (!newNodeID.isNIL()) {
			importHandler.addReferenceSetter(new SingleDimensionDashboardDataKey(newProjectID, newNodeID), new ImportHandler.ReferenceSetter<T>()
			{
				@Override
				public void setReference(T node)
				{
					NodeReference.this.setNodeAndListeners(node, nodeListener, furtherNodeListeners);
				}
				@Override
				public void nodeNotFound(IDEContext context)
				{
					// A null context skips the missing-node handler, but the listeners are still
					// registered, without a node.
					if (context != null) {
						missingNodeHandler.accept(context);
					}
					NodeReference.this.registerListeners(nodeListener, furtherNodeListeners);
				}
			});
		}
	}

	public NodeReferenceContainer getContainer() {
		// The container is built from the module UUID and the node UUID.
		return new NodeReferenceContainer(dataKey.getModuleUUID(), dataKey.getNodeUUID());
	}

	/**
	 * Returns the owner node associated with this NodeReference.
	 *
	 * @return The owner node associated with this NodeReference.
	 */
	@Nullable
	public IDENode getOwner() {
		return this.owner;
	}

	/**
	 * Compares this NodeReference to another NodeReference object without considering the IDENodeListener objects
	 * registered at the references.
	 *
	 * @param other The other NodeReference to compare to.
	 * @return true, if the given object is the same as this object or contains exactly the same properties.
	 */
	public boolean equalsContent(Object other)
	{
		if (this == other) return true;
		if (!(other instanceof NodeReference)) return false;
		final NodeReference that = (NodeReference) other;
		if (!Util.equals(nodeMetaInfoID, that.nodeMetaInfoID))
			return false;
		// The cached node takes part in the comparison, so two references to the same key can
		// differ only because one has resolved its node.
		if (node != null ? !node.equals(that.node) : that.node != null)
			return false;
		if (!dataKey.equals(that.dataKey))
			return false;
		if (owner != null ? !owner.equals(that.owner) : that.owner != null)
			return false;
		return true;
	}

	public boolean isValidateVisibility() {
		return validateVisibility;
	}

	boolean isNodeAlive(NodeResolver nodeResolver) {
		if (isSet()) {
			// An unset reference counts as alive, because there is nothing that could be dead.
			final IDENode resultNode = this.node != null ? this.node : this.getNode(nodeResolver);
			if (resultNode != null)
				return resultNode.getLifeCycleState().isAlive();
			else
				return false;
		}
		else {
			return true;
		}
	}

	void clearNode() {
		this.node = null;
	}

	/**
	 * Sets the given node and registers the given listeners.
	 *
	 * @param newReference The new node to assign.
	 * @param listener The listener.
	 * @param listeners Further optional listeners.
	 */
	@SuppressWarnings("unchecked")
	private void setNodeAndListeners(T newReference, IDENodeListener listener, IDENodeListener... listeners)
	{
		if (!pointsToNode(newReference)) {
			this.cacheNode(newReference);
			this.registerListeners(listener, listeners);
		}
		else {
			assignNode(newReference, listener, listeners);
		}
	}

	/**
	 * Assigns the given node to this reference, if the node is not null, the cached node is currently not set and this
	 * is an internal reference. In that case the given listeners are registered as well.
	 *
	 * @param newReference The new node to assign.
	 * @param listener The listener.
	 * @param listeners Further optional listeners.
	 */
	@SuppressWarnings("unchecked")
	private void assignNode(T newReference, IDENodeListener listener, IDENodeListener[] listeners)
	{
		// This is a check for framework internals. In general, this may not occur for the client.
		assert pointsToNode(newReference);
		// The node is assigned only when the cache is empty; this is what keeps repeat calls from
		// registering the listeners twice.
		if (newReference != null && this.node == null && this.isInternalReference()) {
			this.node = newReference;
			this.nodeMetaInfoID = newReference.getNodeMetaInfoID();
			this.registerListeners(listener, listeners);
		}
	}

	/**
	 * Caches the given node and takes over its DashboardDataKey and NodeID.
	 *
	 * @param node The node to cache, may be null.
	 */
	private void cacheNode(T node)
	{
		this.node = node;
		if (node != null) {
			// The key and the meta-info ID are taken from the node, so the two stay consistent.
			this.setNodeKey(node.getNodeMetaInfoID(), node.createDashboardDataKey());
		}
		else {
			// Caching null resets the key to EMPTY, which makes isSet false.
			this.setNodeKey(null, SingleDimensionDashboardDataKey.EMPTY);
		}
	}

	private void setNodeKey(NodeID nodeMetaInfoID, DashboardDataKey dataKey) {
		this.nodeMetaInfoID = nodeMetaInfoID;
		this.dataKey = dataKey;
	}

	/**
	 * Deregisters this NodeReference from the referenced node and clears all listeners.
	 *
	 * @param resetState Indicates, if this NodeReference should be fully reset.
	 */
	private void clearReference(NodeResolver nodeResolver, boolean resetState)
	{
		if (this.isSet()) {
			// isInternalReference always equals isSet here, so the external branch is never taken
			// in this class.
			if (this.isInternalReference()) {
				// Find the node which is referenced
				final AbstractIDENode referencedNode = (AbstractIDENode) this.getNode(nodeResolver);

				// Remove ourself as listener from the corresponding node
				if (referencedNode != null)
					referencedNode.deregisterIDENodeListener(this);
				else
					Logger.info("WARNING", TextBlock.safeValueOf("NodeReference of node " + this.owner + " was set but no node was found!"));
			}
			else if (this.isExternalReference() && this.owner != null) {
				this.owner.getProjectNode().getIDENodeChangeFacade().removeIDENodeListener(
						this.createDashboardDataKey(), this);
			}
		}

		// Clear all listeners
		listeners.clear();

		// Reset ourself
		if (resetState) {
			this.node = null;
			dataKey = SingleDimensionDashboardDataKey.EMPTY;
			// Merging an empty list gives a non-null empty class set, unlike the initial null.
			supportedNodeClasses = NodeClassSet.merge(Collections.emptyList());
			nodeMetaInfoID = null;
		}
	}

	private void registerListeners(IDENodeListener listener, IDENodeListener... listeners)
	{
		this.addListeners(listener, listeners);
		// Registration on the referenced node happens only when a node is cached; with only a key
		// set, just the local listener list grows.
		if (this.node != null && this.isInternalReference()) {
			// If we are an internal reference, we can register our listener directly at the referenced node
			((AbstractIDENode) this.node).registerIDENodeListener(this);
		}
		else if (this.isExternalReference()) {
			assert this.owner != null;
			this.owner.getProjectNode().getIDENodeChangeFacade().addIDENodeListener(this.createDashboardDataKey(), this);
		}
	}

	/**
	 * Adds all given listeners to this NodeReference. Furthermore, we create a merged NodeClassSet for the referenced
	 * node.
	 *
	 * @param listener The listener to add.
	 * @param listeners Further optional listeners to add.
	 */
	private void addListeners(IDENodeListener listener, IDENodeListener... listeners)
	{
		this.listeners.add(listener);
		Collections.addAll(this.listeners, listeners);
		// The supported classes are replaced by the merge of all listeners registered so far,
		// including those added by earlier calls.
		this.supportedNodeClasses = mergeNodeClasses(this.listeners);
	}

	private NodeClassSet mergeNodeClasses(List<IDENodeListener> listeners) {
		return NodeClassSet.merge(
				listeners.stream()
						.map(IDENodeListener::getSupportedNodeClasses)
						.collect(Collectors.toList()));
	}
}
