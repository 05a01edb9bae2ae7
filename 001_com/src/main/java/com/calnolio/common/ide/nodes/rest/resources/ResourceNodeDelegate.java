/*
 * Holds the resource-specific state of an IDE node and keeps the two-way link between a resource
 * and the RQL interfaces it implements consistent. That state is its content type, inheritance
 * flag, base interface references and sub resource references. Each base reference on this owner
 * is mirrored by a sub resource row on the referenced interface: onBaseResourceChanged and
 * nodePasted add or remove the owner there through undoable actions. Observer callbacks remove or
 * rewrite rows whose target was killed or rekeyed. Data-structure entries are handed to
 * DuplicateChecker and Java class names to JavaClassNameDelegate. The loading constructor reads
 * properties under the same keys that writeProperties writes.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.rest.IDEResourceContentType;
import com.calnolio.common.ide.nodes.rest.JavaClassNameDelegate;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntryUtil;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T must be both an AbstractIDENode and a ResourceNode, so the owner can fire property events and
 * can also be cast to ResourceNode when it registers itself at an interface.
 */
public class ResourceNodeDelegate<T extends AbstractIDENode & ResourceNode<?>> implements IDENodeObserver {

	/**
	 * These four node kinds count as RQL nodes for sub resource rows; base rows only ever react to
	 * the interface kind.
	 */
	private static final Collection<NodeID> rqlNodeIds;

	static {
		rqlNodeIds = Collections.unmodifiableCollection(Arrays.asList(
			IDENodeMetaInfo.NODE_ID_RQL_SINGLETON,
			IDENodeMetaInfo.NODE_ID_RQL_INTERFACE_NODE,
			IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE,
			IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE
		));
	}

	/**
	 * Every row action built here targets this owner together with one of the property keys, so
	 * the owner's listeners see each list change.
	 */
	private final T owner;

	/**
	 * After loading, this is derived from whether any base references exist rather than read from
	 * the properties.
	 */
	private Bool inheritsBaseResources;
	private Bool dataStructureEnabled;
	/**
	 * New nodes start as data structures; the loading path replaces this with the stored value.
	 */
	private IDEResourceContentType contentType = IDEResourceContentType.DATA_STRUCTURE;
	/**
	 * RQL interfaces this resource implements; each one is expected to list the owner in its own
	 * subResourceRefs.
	 */
	private final List<NodeReferenceComplexProperty<RQLInterfaceNode>> baseResourceRefs;
	/**
	 * Resources that implement this owner, kept up to date by the addSubResource and
	 * removeSubResource calls coming from those resources' delegates.
	 */
	private final List<NodeReferenceComplexProperty<ResourceNode>> subResourceRefs;
	private DuplicateChecker<T> dataStructureDelegate;
	private JavaClassNameDelegate<T> javaClassNameDelegate;

	/**
	 * Constructor for a freshly created node: both flags are FALSE and both reference lists start
	 * empty.
	 */
	public ResourceNodeDelegate(T owner) {
		this.baseResourceRefs = new ArrayList<>();
		this.subResourceRefs = new ArrayList<>();
		this.owner = owner;
		this.inheritsBaseResources = Bool.FALSE;
		this.dataStructureEnabled = Bool.FALSE;
		this.javaClassNameDelegate = new JavaClassNameDelegate<>(owner);
		this.dataStructureDelegate = new DuplicateChecker<>(owner);
	}

	/**
	 * The lists are created before loadProperties runs because that method appends the stored
	 * references to them; every other field is set inside loadProperties.
	 */
	public ResourceNodeDelegate(T owner, ImportHandler importHandler, Map<String, Data> properties) {
		this.baseResourceRefs = new ArrayList<>();
		this.subResourceRefs = new ArrayList<>();
		this.owner = owner;
		this.loadProperties(owner, importHandler, properties);
	}

	/**
	 * Reacts only when a node that this owner lists as a sub resource changes its own sub resource
	 * list. The event is re-fired on the owner with a null old value and the live list, so this
	 * owner's listeners also learn of the change.
	 */
	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
		// Re-fire the sub resource list change when a referenced sub resource changed its sub resource list
		if (event.getPropertyName().equals("propSubResourcesListKey") && this.getSubResourceRefs().stream().anyMatch(p -> p.pointsToNode(node)))
			owner.firePropertyChangeEvent(context, "propSubResourcesListKey", null, this.getSubResourceRefs());
	}

	/**
	 * Stale rows are removed by the killed node's key. Base rows are dropped only when an RQL
	 * interface dies, and sub rows for any of the four RQL kinds. The delegate is informed in
	 * every case.
	 */
	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		// Remove all base resource references to the killed node if it is an RQL interface
		if (killContext.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_RQL_INTERFACE_NODE))
			this.removeRowsPointingTo(context, killContext.getDashboardDataKey(), this.baseResourceRefs, "propBaseResourcesListKey", ResourceNodeActionFactory::createRemoveComplexListRowAction);
		// Remove all sub resource references if the sub resource is a RQLNode
		if (rqlNodeIds.contains(killContext.getNodeMetaInfoID()))
			this.removeRowsPointingTo(context, killContext.getDashboardDataKey(), this.subResourceRefs, "propSubResourcesListKey", RemoveComplexListRowAction::new);
		dataStructureDelegate.nodeKilled(context, killContext);
	}

	/**
	 * modifyComplexList applies the key update to each reference and executes the resulting action
	 * only when at least one row actually changed.
	 */
	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		// Adapt base resource references when their target changed its key
		if (keyChangeContext.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_RQL_INTERFACE_NODE))
			ChangeComplexListRowAction.modifyComplexList(owner, "propBaseResourcesListKey", baseResourceRefs, p -> p.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(context);
		// Adapt sub resource references when their target changed its key
		if (rqlNodeIds.contains(keyChangeContext.getNodeMetaInfoID()))
			ChangeComplexListRowAction.modifyComplexList(owner, "propSubResourcesListKey", subResourceRefs, p -> p.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(context);
		dataStructureDelegate.nodeKeyChanged(context, keyChangeContext);
	}

	/**
	 * Only copies are repaired; other pastes leave the references as they are.
	 */
	public void nodePasted(IDEContext context, PasteContext pasteContext) {
		NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();

		// A copy inherits the original's lists. Its sub resource rows point at nodes that
		// implement the original, and its base interfaces do not yet know the copy.
		if (pasteContext.isCopy()) {
			// Stale sub rows are collected into one batch with no undo and run after undo, before
			// the current action.
			CompoundAction builder = new CompoundAction(CompoundAction.UndoOrder.NO_UNDO);

			// add Remove RowActions to "builder" if there are sub resources pointing to this node but this node is not implementing them
			for (NodeReferenceComplexProperty<ResourceNode> prop : subResourceRefs) {
				ResourceNode<?> referencedEntry = prop.getNode(resolver);
				// A row is dropped when its target cannot be resolved or when the target does not
				// name this owner among its base interfaces.
				if (referencedEntry == null || referencedEntry.getBaseInterfaces().stream().noneMatch(p -> p.pointsToNode(owner)))
					builder.addAction(new RemoveComplexListRowAction<>(owner, "propSubResourcesListKey", prop));
			}

			if (!builder.isEmpty()) {
				context.getActionHandler().executeAfterUndoBeforeCurrentAction(context, builder);
			}

			// register this node as sub resource at base resources that do not list it yet
			for (NodeReferenceComplexProperty<RQLInterfaceNode> prop : baseResourceRefs) {
				RQLInterfaceNode referencedBaseResource = prop.getNode(resolver);
				// Registering happens only for interfaces that resolve and do not list the owner
				// yet, so pasting twice adds no duplicate rows.
				if (referencedBaseResource != null && referencedBaseResource.getSubResourceNodes().stream().noneMatch(p -> p.pointsToNode(owner))) {
					// addSubResource is private, but it can be called here on another delegate
					// instance because both belong to the same class.
					referencedBaseResource.getResourceNodeDelegate().addSubResource(context, (ResourceNode) owner);
				}
			}
		}
	}

	List<IDEResourceDataStructureEntry> getDataStructureEntries() {
		return dataStructureDelegate.getEntries();
	}

	IDEResourceContentType getContentType() {
		return contentType;
	}

	JavaClassNameDelegate<T> getJavaClassNameDelegate() {
		return javaClassNameDelegate;
	}

	Bool getDataStructureEnabled() {
		return dataStructureEnabled;
	}

	boolean isTable() {
		return contentType == IDEResourceContentType.TABLE;
	}

	Bool getInheritsBaseResources() {
		return inheritsBaseResources;
	}

	/**
	 * set whether or not this resource inherits base resources. If disabled, all base
	 * resource references are removed.
	 *
	 * @return true if the value changed else false.
	 */
	boolean setInheritsBaseResources(IDEContext context, Bool inherit) {
		// An unchanged value returns false and queues no actions.
		if (this.inheritsBaseResources == inherit)
			return false;
		this.inheritsBaseResources = inherit;

		if (this.inheritsBaseResources.isFalse()) {
			// Rows are removed from the last index down because each action runs at once and would
			// shift later rows. With three rows, indices 2, 1 and 0 are removed in turn.
			for (int i = baseResourceRefs.size()-1; i >= 0; i--) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context, ResourceNodeActionFactory.createRemoveComplexListRowAction(owner,
					"propBaseResourcesListKey", i));
			}
		}
		return true;
	}

	/**
	 * set whether the data structure content of this resource is enabled or not.
	 *
	 * @return true if the value changed else false.
	 */
	boolean setDataStructureEnabled(IDEContext context, Bool enable) {
		if (this.dataStructureEnabled.equals(enable))
			return false;

		this.dataStructureEnabled = enable;
		// if disable, remove all local data structure entries
		if (this.dataStructureEnabled.isFalse()) {
			// Disabling is only allowed when no entries are inherited; this is checked only when
			// assertions are enabled.
			assert !DataStructureEntryListUtil.containesInheritedDataStructureEntries(this.getDataStructureEntries()) : "content can not be disabled because of inherited data structure entries";
			// Local entries are removed back to front for the same index-shifting reason as the
			// base rows.
			for (int i = dataStructureDelegate.getEntries().size()-1; i >= 0; i--) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					IDEResourceDataStructureEntryActionFactory.createRemoveComplexListRowAction(owner, "propDataStructureEntryListKey", i));
			}
		}
		return true;
	}

	/**
	 * Only the field changes; the boolean lets the caller decide whether to fire a change event.
	 */
	boolean setContentType(IDEResourceContentType newValue) {
		if (this.contentType == newValue)
			return false;
		this.contentType = newValue;
		return true;
	}

	List<NodeReferenceComplexProperty<RQLInterfaceNode>> getBaseResourceRefs() {
		return this.baseResourceRefs;
	}

	void killReferences(IDEContext context) {
		dataStructureDelegate.kill(context);
		for (NodeReferenceComplexProperty baseResource : this.baseResourceRefs) {
			baseResource.kill(context);
		}
	}

	/**
	 * The two Bool flags are not written, because loading derives them from whether the base list
	 * and the entry list are non-empty.
	 */
	void writeProperties(Map<String, Data> properties) {
		// The content type is stored by enum constant name, and loadProperties reads it back with
		// valueOf, so renaming a constant breaks stored data.
		properties.put("propContentTypeKey", Name.valueOf(contentType.name()));
		properties.put("propBaseResourcesListKey", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(baseResourceRefs)
			.map(p -> p.getPersistentRepresentation()))));

		dataStructureDelegate.writeProperties(properties);

		javaClassNameDelegate.fillInAdditionalProperties(properties);

		// write sub resource references
		properties.put("propSubResourcesListKey", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(subResourceRefs)
			.map(e -> e.getPersistentRepresentation()))));
	}

	void validate(ValidationResult result, IDEExternalAccessManager exManager) {
		validateBaseResources(result, exManager);
		IDEDataStructureEntryUtil.validateDataStructureEntries(dataStructureDelegate.getEntries(), result, exManager);
		javaClassNameDelegate.doValidate(result, exManager);

	}

	boolean isDataStructureEntryCustomized(IDEContext context, IDEResourceDataStructureEntry dataStructureEntry) {
		return dataStructureDelegate.isEntryCustomized(context, dataStructureEntry);
	}

	void onDataStructureEntryChanged(IDEContext context, ResourceNode.ActionType type, UUID uuid, IDEResourceDataStructureEntry o) {
		dataStructureDelegate.entryChanged(context, type, uuid, o);
	}

	void checkDataStructureMerges(IDEContext context, IDEResourceDataStructureEntry entry) {
		dataStructureDelegate.checkForPossibleMerges(context, entry);
	}

	/**
	 * An empty oldNodeKey means there was no previous target. Otherwise the old interface is
	 * looked up from the project root and may still be null if it no longer exists.
	 */
	void onBaseResourceChanged(IDEContext context, ResourceNode.ActionType type, @NotNull DashboardDataKey oldNodeKey, @Nullable RQLInterfaceNode newNode) {

		RQLInterfaceNode oldNode = null;
		if (!oldNodeKey.isEmpty())
			oldNode = (RQLInterfaceNode) context.getExternalAccessManager().getNodeResolver()
				.findNode((ProjectNode) context.getIDEPanel().propRootNode().get(), oldNodeKey);

		// ADDED registers the owner at the new interface, CHANGED moves the registration from the
		// old interface to the new one, and REMOVED only unregisters.
		switch (type) {
			case ADDED:
				assert newNode != null : "snh - newNode must not be null!";
				newNode.getResourceNodeDelegate().addSubResource(context, (ResourceNode) owner);
				break;
			case CHANGED:
				if (oldNode != null) {
					oldNode.getResourceNodeDelegate().removeSubResource(context, (ResourceNode) owner);
				}
				assert newNode != null : "snh - newNode must not be null!";
				newNode.getResourceNodeDelegate().addSubResource(context, (ResourceNode) owner);
				break;
			case REMOVED:
				if (oldNode != null) {
					oldNode.getResourceNodeDelegate().removeSubResource(context, (ResourceNode) owner);
				}

				// can not inherit from base resources if those do not exist
				if (baseResourceRefs.size() == 0 && inheritsBaseResources.booleanValue()) {
					context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, owner,
						"propInheritsBaseResourcesKey", Bool.FALSE));
				}
				break;
		}

		// The data-structure delegate is informed after the sub resource links are adjusted, for
		// every action type.
		dataStructureDelegate.baseResourceChanged(context, type, oldNodeKey, newNode);
	}

	void onSubResourceChanged(IDEContext context, ResourceNode.ActionType type, ResourceNode referencedNode) {
		dataStructureDelegate.subResourceChanged(context, type, referencedNode);
	}

	List<NodeReferenceComplexProperty<ResourceNode>> getSubResourceRefs() {
		return subResourceRefs;
	}

	/**
	 * Base interfaces come first in the result, followed by the nodes referenced by the data
	 * structure.
	 */
	List<RQLSourceCodeNode> getSourceCodeNodes(NodeResolver resolver) {
		List<RQLSourceCodeNode> result = new ArrayList<>();

		// add base resources to result
		for (NodeReferenceComplexProperty<RQLInterfaceNode> prop : baseResourceRefs) {
			result.add(prop.getNode(resolver));
		}

		// add nodes referenced by the data structure to result
		result.addAll(dataStructureDelegate.getSourceCodeNodes(resolver));
		return result;
	}

	private void loadProperties(T owner, ImportHandler importHandler, Map<String, Data> properties) {
		// Each stored list entry is expected to be a map describing one reference.
		for (ReadableDataMap data : (ReadableDataList<ReadableDataMap>) properties
			.get("propBaseResourcesListKey")) {
			this.baseResourceRefs.add(new NodeReferenceComplexProperty<>(importHandler, owner, data));
		}

		// load sub resources
		for (ReadableDataMap data : (ReadableDataList<ReadableDataMap>) properties
			.get("propSubResourcesListKey")) {
			// Sub references are created with the same extra false argument that addSubResource
			// uses.
			this.subResourceRefs.add(new NodeReferenceComplexProperty<>(importHandler, owner, data, false));
		}
		this.inheritsBaseResources = this.baseResourceRefs.size() > 0 ? Bool.TRUE : Bool.FALSE;

		// valueOf throws IllegalArgumentException if the stored name matches no constant.
		this.contentType = IDEResourceContentType.valueOf(((Name) properties
			.get("propContentTypeKey")).stringValue());

		this.dataStructureDelegate = new DuplicateChecker<>(owner, importHandler, properties);
		this.dataStructureEnabled = dataStructureDelegate.getEntries().size() > 0 ? Bool.TRUE : Bool.FALSE;

		this.javaClassNameDelegate = new JavaClassNameDelegate<>(owner, properties);
	}

	/**
	 * Inheriting with no base reference yields a single error. Otherwise each base reference is
	 * checked in turn.
	 */
	private void validateBaseResources(ValidationResult result, IDEExternalAccessManager exManager) {
		if (inheritsBaseResources.isTrue() && baseResourceRefs.isEmpty()) {
			result.error(UIText.DE("Bitte w" + "\u00E4" + "hlen Sie ein RQL-Interface!"));
		} else {
			boolean keyInvalid = false;

			for (NodeReferenceComplexProperty<RQLInterfaceNode> baseResource : baseResourceRefs) {
				RQLInterfaceNode interfaceNode = baseResource.getNode(exManager.getNodeResolver());
				if (interfaceNode == null) {
					// Unresolvable references only set a flag, so at most one error is reported
					// for them after the loop.
					keyInvalid = true;
				} else {
					// The first interface whose content type differs yields one error and stops
					// the loop, so later references are not checked.
					if (interfaceNode.getContentType() != contentType) {
						result.error(
							UIText.DE("Das Format des Inhalts (Datenstruktur oder Tabelle) muss mit dem Format der verwendeten abstrakten Ressource(n) übereinstimmen!"));
						break;
					}

					// Each interface that does not list this owner among its implementers yields
					// its own error naming that interface.
					if (interfaceNode.getResourceNodeDelegate().getSubResourceRefs().stream().noneMatch(p -> p.pointsToNode(owner)))
						result.error(UIText.textDE("Das RQL-Interface '%1' führt diese Resource nicht als implementierende Resource!")
							.param("%1", interfaceNode.getName())
							.build());
				}
			}

			if (keyInvalid) {
				result.error(UIText.DE("Mindestens ein RQL-Interface kann nicht gefunden werden!"));
			}
		}
	}

	/**
	 * The new row is appended at the current list size, so the existing order is kept.
	 */
	private void addSubResource(IDEContext context, ResourceNode<?> subResource) {
		NodeReferenceComplexProperty<ResourceNode> newRef =
			new NodeReferenceComplexProperty<ResourceNode>(owner, subResource, context.getExternalAccessManager().getNodeResolver(), false)
				.setKillInvalid();
		context.getActionHandler().executeNowUndoAfterCurrentAction(context, new AddComplexListRowAction(owner,
			"propSubResourcesListKey", newRef, subResourceRefs.size()));
	}

	/**
	 * Only the first row pointing at the sub resource is removed, and the loop stops right after
	 * it.
	 */
	private void removeSubResource(IDEContext context, ResourceNode<?> subResource) {
		for (int i = 0; i < subResourceRefs.size(); i++) {
			if (subResourceRefs.get(i).pointsToNode(subResource)) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context, new RemoveComplexListRowAction(owner,
					"propSubResourcesListKey", i));
				break;
			}
		}
	}

	private <E extends ResourceNode> void removeRowsPointingTo(IDEContext context, DashboardDataKey key, List<NodeReferenceComplexProperty<E>> list, String propName, RowActionFactory actionCreator) {
		// Scanning backwards keeps the remaining indices valid while matching rows are removed
		// immediately; every match, not just the first, is removed.
		for (int i = list.size()-1; i >= 0; i--) {
			if (list.get(i).pointsToNode(key)) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context, actionCreator.create(owner, propName, i), true);
			}
		}
	}

	@FunctionalInterface
	private interface RowActionFactory {
		IDEAction create(IDENode owner, String propertyName, int rowIndex);
	}
}
