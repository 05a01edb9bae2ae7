/*
 * Base node of the IDE tree. Each node has an identity UUID, a name, a visibility, a symbol, a row
 * format and a description, plus two ordered child lists (structure and content) that together
 * make up its children. A node is built either from a configuration container or from a loaded
 * property map, and getProperties writes the same keys back out. addChild and removeChild keep
 * parent links consistent, fire StructureChangeContext events that travel up through every
 * ancestor, and wire each child's subtree validation state into its parent's. Property edits are
 * applied by the change operations registered with IDENodeEditController, and a reentrant lock
 * keeps editing and validation of one node apart.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.NodeReferenceContainer;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.editor.develop.completion.AutoCompleteSupplierNode;
import com.calnolio.common.ide.editor.tree.core.DataSourceDependency;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisation;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.interfaces.ImplicitlyActivatableNode;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.nodes.references.IDENodeChangeSupport;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.ConcatenatedList;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.operations.OperationFilter;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.Validatable;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.GraphicsEnvironment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import ln.base_binding.InvalidationListener;
import ln.base_binding.ObservableValue;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.InvalidatableObject;
import ln.base_binding.object.ObservableObject;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.UUIDable;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two nodes are equal only when they have the same concrete class and the same UUID. The UUID also
 * serves as the DataSourceDependency key and as part of the dashboard data key.
 */
public abstract class AbstractIDENode implements IDENode, DataSourceDependency<UUID> {

    // Guards against parallel editing and validation of a node.
    private final ReentrantLock validationLock = new ReentrantLock();

    /**
     * Holds this node's property listeners, including the NodeReference objects of other nodes
     * that point here. getCurrentUsages and inUse derive their results from this set, and kill
     * shuts it down.
     */
    private final IDENodeChangeSupport           changeSupport   = new IDENodeChangeSupport(this, true);
    /**
     * The references this node owns to other nodes. The set is backed by a ConcurrentHashMap, so
     * validate and kill can iterate it while references are being registered or removed.
     */
    private final Set<NodeReference<?>>          nodeReferences  = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * A plain ArrayList: duplicates are kept. fireStructureChange notifies these listeners only
     * while the life-cycle state is alive.
     */
    private final List<Consumer<StructureChangeContext>> structureChangeListeners = new ArrayList<>();

    /**
     * Starts as an unknown result. SubTreeValidationState listens to it, so replacing the value
     * invalidates the subtree state.
     */
    private final NotNullProperty<ValidationResult> validationResult = new SimpleNotNullProperty<>(ValidationResult.createUnknown());
    /**
     * This field must stay declared after validationResult, because the constructor of
     * SubTreeValidationState registers itself on validationResult during field initialisation.
     */
    private final SubTreeValidationState subTreeValidationState = new SubTreeValidationState();

    private final UUID                         uuid;
    private       Identifier                   nodeName;
    private       AbstractIDENode              parent;
    /**
     * Children located at STRUCTURE go into projectChildren and children located at CONTENT go
     * into contentChildren; getMatchingChildList picks the list.
     */
    private final ObservableList<AbstractIDENode> projectChildren = FXCollections.observableArrayList();
    private final ObservableList<AbstractIDENode> contentChildren = FXCollections.observableArrayList();
    /**
     * A concatenated view with the structure children first and the content children after them.
     * sortChildren relies on this order when it computes the changed index range.
     */
    private final List<AbstractIDENode>          allChildren     = ConcatenatedList.of(projectChildren, contentChildren);
    private       Bool                         showChildrenInExplorer = Bool.TRUE;
    private       Visibility                   visibility;
    protected     Symbol                       symbol;
    protected     RowFormat rowFormatID;
    /**
     * Persisted form of the description. setDescription keeps it in step with the document, and
     * getProperties writes it under the key "description".
     */
    private       Binary                       descriptionBinary      = Binary.NIL;

    // Transient members
    private transient          MediaDocument        description   ;
    /**
     * Starts as LIVE. kill asserts that the state was set to KILLING_IN_PROGRESS before the call.
     */
    private transient NodeLifeCycleState lifeCycleState = NodeLifeCycleState.LIVE;
    private transient boolean             pasteInProgress = false;
    /**
     * Built lazily by createDashboardDataKey from the module UUID and the node UUID. It is reset
     * whenever the node changes parent, because the enclosing module may change with the parent.
     */
    private transient DashboardDataKey    dashboardDataKey;

    /**
     * Creates a new node from a configuration container. The UUID is resolved through the context,
     * UUID and name are asserted to be non-NIL, and the description starts as an empty document.
     */
    protected AbstractIDENode(IDEContext context, NewNodeConfigurationContainer nodeConfigurationContainer) {
        uuid = nodeConfigurationContainer.getUUID(context);
        assert !uuid.isNIL();
        nodeName = nodeConfigurationContainer.getName();
        assert !nodeName.isNIL();
        symbol = nodeConfigurationContainer.getSymbol();
        rowFormatID = nodeConfigurationContainer.getRowFormat();
        description = new MediaDocument();
        visibility = nodeConfigurationContainer.getVisibility();
    }

    /**
     * Restores a node from the map written by getProperties. importer.nodeCreated runs last, so
     * the importer only sees the node after every base field has been set.
     */
    protected AbstractIDENode(ImportHandler importer, Map<String, Data> properties) {
        uuid = loadProperty(UUID.TYPE, properties, "elementID");
        nodeName = loadProperty(Identifier.TYPE, properties, "name");
        showChildrenInExplorer = (Bool) properties.get("showChildrenInExplorer");
        visibility = PropertyData.getEnum(Visibility.class, Text.TYPE, properties, "visibility");

        // An integer "iconID" entry takes precedence: the symbol is built from it with
        // Symbol.valueOf. Only when that key is absent is the "symbol" entry read.
        if (properties.containsKey("iconID")) {
            symbol = Symbol.valueOf(((Int32) properties.get("iconID")).intValue());
        } else {
            symbol = loadProperty(Symbol.TYPE, properties, "symbol");
        }

        rowFormatID = (RowFormat) properties.get("resourceID");
        descriptionBinary = loadProperty(Binary.TYPE, properties, "description");
        description = PropertyData.toMediaDocument(descriptionBinary);
        importer.nodeCreated(this);
    }

    /**
     * Registers the base property names and their change operations with IDENodeEditController.
     * isReadOnlyProperty later looks operations up there by property name.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerProperty(
                new SimpleProperty("name"),
                new SimpleProperty("symbol"),
                new SimpleProperty("resourceID"),
                new SimpleProperty("visibility"),
                new SimpleProperty("description"),
                new SimpleProperty("childrenList")
        );

        IDENodeEditController.registerPropertyChangeOperation(
                new NameChangeOperation(),
                new SymbolChangeOperation(),
                new ResourceIdChangeOperation(),
                new VisibilityChangeOperation(),
                new DescriptionChangeOperation(),
                new ElementIdChangeOperation());
    }

    public static void noPropertyChangeInitNecessary(){
        // intentionally empty
    }

    @Deprecated
    public static <T extends Data> T loadProperty(DataType<T> type, Map<String, Data> propertyMap, String propertyName) {
        return PropertyData.get(type, propertyMap, propertyName);
    }

    @Override
    public final void obtainLock(IDEContext context) {
        if (GraphicsEnvironment.isHeadless() || !LNSwingUtilities.isEventDispatchThread() || validationLock.isHeldByCurrentThread() || !validationLock.isLocked())
            validationLock.lock();
        else {
            // Locking and immediately unlocking simply waits until the holder, such as a
            // validation run, releases the lock.
            Runnable runWaiting = () -> {
                validationLock.lock();
                validationLock.unlock();
            };

            // Shows a please-wait message naming the node while runWaiting blocks. The recursive
            // call then tries again, and if another thread took the lock in between, the wait
            // repeats.
            PleaseWaitFactory.showIfNecessary(
                    context,
                    UIText.textDE("Das Element '%1' wird gerade validiert. Während dieser Zeit können keine Änderungen gemacht werden.").param("%1", getNodeName()).build(),
                    runWaiting,
                    null
            );

            // lets retry to fetch the lock now
            obtainLock(context);
        }
    }

    @Override
    public final void releaseLock() {
        // Each obtainLock must be paired with exactly one call here on the same thread.
        // ReentrantLock throws IllegalMonitorStateException when a thread that does not own it
        // unlocks it.
        validationLock.unlock();
    }

    /**
     * returns the result of the last validation run.
     */
    @Override
    public NotNullProperty<ValidationResult> propNodeValidationResult() {
        return validationResult;
    }

    @Override
    public ObservableObject<IDENodeValidationState> getSubTreeValidationState() {
        return subTreeValidationState;
    }

    @SuppressWarnings({"java:S135", "java:S2259", "OptionalGetWithoutIsPresent"})
    private class SubTreeValidationState extends InvalidatableObject<IDENodeValidationState> implements InvalidationListener, Serializable {

        private SubTreeValidationState() {
            validationResult.addInvalidationListener(this);
        }

        // The set of children changed, so the cached worst state is marked invalid even before the
        // child reports anything.
        private void listenToSubTree(Validatable newChild) {
            newChild.getSubTreeValidationState().addInvalidationListener(this);
            markInvalid();
        }

        private void stopListeningToSubTree(Validatable removedChild) {
            removedChild.getSubTreeValidationState().removeInvalidationListener(this);
            markInvalid();
        }

        @Override
        protected IDENodeValidationState validateValue() {
            if (AbstractIDENode.this instanceof ActivatableIDENode) {
                if (!((ActivatableIDENode)AbstractIDENode.this).isActivated())
                    return IDENodeValidationState.VALID;
            }

            IDENodeValidationState resultState = validationResult.get().getValidationState();

            if (projectChildren.isEmpty() && contentChildren.isEmpty())
                return resultState;

            return childrenStream()
                    .parallel()
                    .map(Validatable::getSubTreeValidationState)
                    .map(ObservableObject::get)
                    .reduce(validationResult.get().getValidationState(), IDENodeValidationState::worstOf);
        }

        @Override
        public void invalidated(@NotNull ObservableValue value) {
            markInvalid();
        }
    }

    @Override
    public final @NotNull UUID getUUID() {
        return uuid;
    }

    @Override
    public boolean isWritable(IDEContext context) {
        // A null context counts as editable, because isReadOnlyIDEContext returns false for null.
        // A node outside any module is only restricted by the context.
        return !isReadOnlyIDEContext(context) && !isModuleReadOnly(context);
    }

    @Override
    public final AbstractIDENode getParent() {
        return parent;
    }

    @Override
    public @NotNull List<AbstractIDENode> getChildren() {
        return allChildren;
    }

    @Override
    public final ObservableList<AbstractIDENode> getProjectChildren() {
        return projectChildren;
    }

    @Override
    public final ObservableList<AbstractIDENode> getContentChildren() {
        return contentChildren;
    }

    @Override
    public final @NotNull NodeLocation getNodeLocation() {
        return IDENode.super.getNodeLocation();
    }

    /**
     * Returns the index within the child's own location list, not within getChildren. For example,
     * with two structure children, the first content child yields 0. A node that is not a child
     * yields -1.
     */
    public int getChildIndex(AbstractIDENode child) {
        List<AbstractIDENode> matchingChildList = getMatchingChildList(child.getNodeLocation());
        return matchingChildList.indexOf(child);
    }

    @Override
    public @NotNull Iterator<AbstractIDENode> getChildrenIterator() {
        // Iterates the structure children first, then the content children, matching the order of
        // getChildren.
        return new IteratorUtil.MultipleIterator<>(projectChildren.iterator(), contentChildren.iterator());
    }

    @Override
    public @NotNull Stream<AbstractIDENode> childrenStream() {
        return getChildren().stream();
    }

    @Override
    public IDERootNode getRootNode() {
        // Each call delegates to the parent. A node whose parent is null throws
        // IllegalStateException naming the node.
        if (parent != null)
            return parent.getRootNode();
        throw new IllegalStateException("Node '" + getNodeName().stringValue() + "' has no parent!");
    }

    //region writing and loading

    @Override
    public final Map<String, Data> getProperties() {
        // Most keys mirror what the import constructor reads back. "childrenList" and
        // "referencingNodesSet" are derived at write time and are not read by that constructor.
        // fillInAdditionalProperties runs last, so a subclass can add its own keys and can also
        // overwrite base keys.
        Map<String, Data> properties = new HashMap<>();
        getNodeMetaInfoID().fillPropertiesMap(properties, "metaInfoID");
        properties.put("elementID", uuid);
        properties.put("name", nodeName);
        properties.put("childrenList", getChildUUIDs());
        properties.put("referencingNodesSet", getReferencingNodeUUIDs());
        properties.put("showChildrenInExplorer", showChildrenInExplorer);
        properties.put("visibility", visibility.toTextData());
        properties.put("symbol", symbol);
        properties.put("resourceID", rowFormatID);
        properties.put("description", descriptionBinary);
        fillInAdditionalProperties(properties);
        return properties;
    }

    /**
     * Only references that are set contribute. Their containers are gathered in a HashSet, so
     * equal containers appear once.
     */
    public final Set<NodeReferenceContainer> getNodeReferences() {
        Set<NodeReferenceContainer> containers = new HashSet<>();
        for (NodeReference<?> nodeReference : nodeReferences) {
            if (nodeReference.isSet()) {
                containers.add(nodeReference.getContainer());
            }
        }
        return containers;
    }

    //endregion

    //region structure integrity

    public final void addChild(@Nullable IDEContext context, @NotNull AbstractIDENode newChild) {
        // Appends the child at the end of the list that matches its location.
        List<AbstractIDENode> matchingChildList = getMatchingChildList(newChild.getNodeLocation());
        addChild(context, newChild, matchingChildList.size());
    }

    public final void addChild(@Nullable IDEContext context, @NotNull AbstractIDENode newChild, AbstractIDENode relativePosNode, Orientation orientation) {
        List<AbstractIDENode> matchingChildList = getMatchingChildList(newChild.getNodeLocation());
        // For example, with the list [A,B,C] and relativePosNode B: BELOW gives index 2, and any
        // other non-FIRST/LAST orientation gives index 1. A relative node missing from the list,
        // or a null one with such an orientation, leaves the index at -1, and the clamp below
        // turns that into appending at the end.
        int newChildIndex = -1;
        if (orientation == Orientation.LAST)
            newChildIndex = matchingChildList.size();
        else if (orientation == Orientation.FIRST)
            newChildIndex = 0;
        else if (relativePosNode != null) {
            newChildIndex = matchingChildList.indexOf(relativePosNode);
            if (orientation == Orientation.BELOW) {
                newChildIndex++;
            }
        }
        if (newChildIndex < 0 || newChildIndex > matchingChildList.size())
            newChildIndex = matchingChildList.size();

        addChild(context, newChild, newChildIndex);
    }

    public final void addChild(@Nullable IDEContext context, @NotNull AbstractIDENode newChild, int childIndex) {
        // The old index is captured before removal so that the Remove event can report where the
        // child used to be.
        AbstractIDENode oldParent = newChild.getParent();
        int oldChildIndex = oldParent != null ? oldParent.getChildIndex(newChild) : -1;
        // fireChange is false, so the old parent fires no Remove event and the child gets no
        // parentChanged call for it. The move is reported below as one parentChanged call from old
        // to new parent, followed by a Remove event and an Add event. removeChild still
        // unsubscribes the old parent's subtree state.
        if (oldParent != null)
            oldParent.removeChild(context, newChild, this, false);

        // childIndex refers to the list after any removal. Moving A within the same parent from
        // [A,B,C] to index 2 removes it first to give [B,C], then inserts it to give [B,C,A]. An
        // index greater than the list size makes List.add throw IndexOutOfBoundsException.
        getMatchingChildList(newChild.getNodeLocation()).add(childIndex, newChild);
        newChild.dashboardDataKey = null;   // reset the structure-dependent cached key

        newChild.parent = this;
        newChild.parentChanged(context, oldParent, this);
        childAdded(context, newChild);

        if (oldParent != null) {
            // The Remove event carries the node's former index in the old parent.
            oldParent.fireStructureChange(context, new StructureChangeContext.Remove(context, oldParent, this, newChild, newChild.getNodeLocation(), oldChildIndex));
        }

        fireStructureChange(context, new StructureChangeContext.Add(context, oldParent, this, newChild, newChild.getNodeLocation(), childIndex));

        subTreeValidationState.listenToSubTree(newChild);
    }

    public final void removeChild(@Nullable IDEContext context, @NotNull AbstractIDENode child, @Nullable AbstractIDENode newParent, boolean fireChange) {
        // The index is taken before removal for childRemoved and for the event. If the node is not
        // in the list, the index is -1 and the list stays unchanged, but the parent link is still
        // cleared and the hooks still run.
        List<AbstractIDENode> matchingChildList = getMatchingChildList(child.getNodeLocation());
        int removeIndex = matchingChildList.indexOf(child);
        matchingChildList.remove(child);

        child.dashboardDataKey = null;      // reset the structure-dependent cached key
        child.parent = null;
        // childRemoved always runs, but the child's parentChanged hook and the Remove event depend
        // on fireChange. addChild passes false because it reports the move itself.
        if (fireChange)
            child.parentChanged(context, this, null);
        childRemoved(context, child, removeIndex);

        if (fireChange) {
            fireStructureChange(context, new StructureChangeContext.Remove(context, this, newParent, child, child.getNodeLocation(), removeIndex));
        }

        // The old parent stops listening in every case, including moves, because addChild
        // subscribes the new parent separately.
        subTreeValidationState.stopListeningToSubTree(child);
    }

    /**
     * Returns the live list, so changes made through it change the node without firing any events
     * or updating parent links. An unknown location throws IllegalStateException.
     */
    public List<AbstractIDENode> getMatchingChildList(@NotNull NodeLocation location) {
        switch (location) {
            case STRUCTURE: return projectChildren;
            case CONTENT: return contentChildren;
            default: throw new IllegalStateException("unknown location for child!");
        }
    }

    //endregion

    // region getter / setter / toString / naming
    @Override
    public @NotNull Identifier getNodeName() {
        return nodeName;
    }

    @Override
    public @NotNull Name getName() {
        // Converts the stored Identifier into a Name on every call.
        return Name.TYPE.convert(getNodeName());
    }

    @Override
    public Visibility getVisibility() {
        return visibility;
    }

    public final boolean isVisibilityChangeable() {
        // The answer comes from the meta information registered for this node's meta info ID, not
        // from the node itself.
        return IDENodeMetaInfo.getNodeMetaInfo(getNodeMetaInfoID()).isVisibilityChangeable();
    }

    public boolean hasDescription() {
        return !description.isEmpty();
    }

    public MediaDocument getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return nodeName.stringValue();
    }

    /**
     * Sets the description and updates its stored binary form.
     */
    protected void setDescription(MediaDocument description) {
        this.description = description;
        descriptionBinary = PropertyData.toBinary(description);
    }

    //endregion

    //region General Items

    @Override
    public int getRowFormatID() {
        // A node that no other node references is shown in the gray content format instead of its
        // stored format. inUse walks the listener set on every call.
        return inUse() ? rowFormatID.getRowFormatID() : RowFormat.FORMAT_CONTENT_GRAY.getRowFormatID();
    }

    @Override
    public @NotNull Symbol getSymbol() {
        // An unused node returns a disabled variant of its stored symbol.
        // SymbolChangeOperation.getValue reads the symbol through this method, so for an unused
        // node the value it reports is the disabled variant rather than the stored field.
        if (inUse()) {
            return symbol;
        }
        return Symbol.createDisabledSymbol(symbol);
    }

    public final boolean isPasteInProgress() {
        return pasteInProgress;
    }

    public final void pasteInProgress(boolean pasteInProgress) {
        this.pasteInProgress = pasteInProgress;
    }

    public final void setLifeCycleState(NodeLifeCycleState lifeCycleState) {
        this.lifeCycleState = lifeCycleState;
    }

    @Override
    public final NodeLifeCycleState getLifeCycleState() {
        return lifeCycleState;
    }

    //endregion

    /**
     * Kills this node: runs the subclass cleanup, clears its references and removes it from its parent.
     * The node must have no children and must be flagged for deletion first.
     */
    public final void kill(IDEContext context) {
        assert projectChildren.isEmpty() : "Delete children first!";
        assert contentChildren.isEmpty() : "Delete children first!";
        assert lifeCycleState == NodeLifeCycleState.KILLING_IN_PROGRESS : "Flag node for deletion first!";

        // An auto-complete supplier must be removed from the project's support while the node is
        // still attached, because getProjectNode walks the ancestors.
        if (this instanceof AutoCompleteSupplierNode)
            getProjectNode().getJavaEnvironment().getAutoCompletionSupport().removeAutoCompleteSupplier((AutoCompleteSupplierNode) this);

        // The resolver is fetched before doKill, so that later steps do not depend on what the
        // subclass cleanup changes.
        NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();

        // Perform subclass deletion logic
        doKill(context);

        // Clear all node references
        nodeReferences.forEach(ref -> ref.clear(resolver));

        // The key is computed while the parent link still exists. createDashboardDataKey needs the
        // module ancestor unless the key is already cached, and after removeChild there are no
        // ancestors left.
        DashboardDataKey dataKey = createDashboardDataKey();

        changeSupport.kill(context);

        // Disconnect from parent
        if (parent != null) {
            // A local copy is needed because removeChild sets this.parent to null, and the lock
            // must be released on the same node that was locked.
            AbstractIDENode parent = this.parent;
            // make sure no other thread modifies the parent at the same time
            parent.obtainLock(context);

            try {
                // fireChange is true, so the Remove event travels from the old parent up through
                // all of its ancestors.
                this.parent.removeChild(context, this, null, true);
            } finally {
                parent.releaseLock();
            }
        }

        // Delete cache entry, if supported by resolver
        if (resolver instanceof CachedNodeResolver) {
            ((CachedNodeResolver) resolver).removeCacheEntry(dataKey);
        }
    }

    //region equals / hashcode
    @Override
    public final boolean equals(Object o) {
        // Uses getClass instead of instanceof, so nodes of different subclasses are never equal
        // even when their UUIDs match. hashCode uses only the UUID, which keeps it consistent with
        // equals.
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        AbstractIDENode that = (AbstractIDENode) o;
        return uuid.equals(that.uuid);
    }

    @Override
    public final int hashCode() {
        return uuid.hashCode();
    }


    //endregion

    @SuppressWarnings("UnstableApiUsage")
    public final void sortChildren(IDEContext context, NodeLocation location, Comparator<? super AbstractIDENode> comparator) {
        List<AbstractIDENode> childList = getMatchingChildList(location);
        // A snapshot of the order before sorting. sortOrder[i] then holds the new index of the
        // element that was at index i. For example, [C,A,B] sorted by name becomes [A,B,C], which
        // gives sortOrder [2,0,1]. indexOf relies on UUID equality and runs once per element.
        AbstractIDENode[] oldMember = childList.toArray(new AbstractIDENode[0]);

        childList.sort(comparator);

        int[] sortOrder = new int[oldMember.length];
        for (int i = 0; i < oldMember.length; i++) {
            sortOrder[i] = childList.indexOf(oldMember[i]);
        }

        int startOfChangedParts;
        int endOfChangedParts;
        // The range is given in getChildren indices. Structure children start at 0, and content
        // children occupy the tail. With three structure children and two content children, a
        // content sort reports the range 3 to 5.
        if (location == NodeLocation.STRUCTURE) {
            startOfChangedParts = 0;
            endOfChangedParts = childList.size();
        } else {
            endOfChangedParts = getChildren().size();
            startOfChangedParts = endOfChangedParts - childList.size();
        }
        childrenSorted(context, location);
        fireStructureChange(context, new StructureChangeContext.Permutation(context, this, location, startOfChangedParts, endOfChangedParts, sortOrder));
    }

    public final void sortChildren(IDEContext context, NodeLocation location, List<AbstractIDENode> children) {
        List<AbstractIDENode> childList = getMatchingChildList(location);
        // Only the sizes are compared. A current child that is missing from the given list has
        // index -1 and therefore sorts first.
        if (childList.size() != children.size())
            throw new IllegalStateException("Members are not equal");
        sortChildren(context, location, Comparator.comparingInt(children::indexOf));
    }

    public final Bool isShowChildrenInProjectExplorer() {
        return showChildrenInExplorer;
    }

    public final void setShowChildrenInProjectExplorer(Bool showChildrenInExplorer) {
        this.showChildrenInExplorer = showChildrenInExplorer;
    }

    /**
     * Registers an NodeListener which is notified each time the properties of 'this' object change.
     *
     * @param iDENodeListener listener being notified about property changes.
     */
    public void registerIDENodeListener(IDENodeListener iDENodeListener) {
        changeSupport.addIDENodeListener(iDENodeListener);
    }

    /**
     * Removes an NodeListener from the list of listeners notified about property changes.
     *
     * @param iDENodeListener listener being deregistered.
     */
    public void deregisterIDENodeListener(IDENodeListener iDENodeListener) {
        changeSupport.removeIDENodeListener(iDENodeListener);
    }

    //region parents

    public final ProjectNode getProjectNode() {
        // Throws IllegalStateException naming the node and its class when no ProjectNode ancestor
        // is found. The module and package lookups below follow the same pattern.
        ProjectNode theProjectNode = getAncestorOfClass(ProjectNode.class);
        if (theProjectNode == null)
            throw new IllegalStateException(String.format("Node '%s' (%s) outside of project!", getNodeName(), getClass().getName()));
        return theProjectNode;
    }

    public final ModuleNode getModuleNode() {
        ModuleNode theModuleNode = getAncestorOfClass(ModuleNode.class);
        if (theModuleNode == null)
            throw new IllegalStateException(String.format("Node '%s' (%s) outside of module!", getNodeName(), getClass()
                    .getName()));
        return theModuleNode;
    }

    public final PackageNode getPackageNode() {
        PackageNode thePackageNode = getAncestorOfClass(PackageNode.class);
        if (thePackageNode == null)
            throw new IllegalStateException("Node '" + getNodeName().stringValue() + "' outside of package!");
        return thePackageNode;
    }

    @Override
    public final DashboardDataKey createDashboardDataKey() {
        // The key stays cached until addChild, removeChild or a paste into another module resets
        // it. Outside a module, building it throws from getModuleNode.
        if (dashboardDataKey == null)
            dashboardDataKey = new SingleDimensionDashboardDataKey(getModuleNodeID(), getUUID());

        return dashboardDataKey;
    }
    // endregion

    @Override
    public @NotNull UUID getDataSourceKey() {
        return getUUID();
    }

    //region validate
    @Override
    public final void validate(ValidationResult validationResult, IDEExternalAccessManager accessManager) {
        //Validate version
        IDEVersion effectiveVersion = getEffectiveLanguageLevel();
        IDEVersion leastAvailableVersion = getLeastAvailableVersion();
        if(effectiveVersion.ordinal() < leastAvailableVersion.ordinal())
            validationResult.invalidVersion();


        NodeResolver nodeResolver = accessManager.getNodeResolver();

        // A dead reference is reported as an error and skips the visibility check. Unset
        // references and references that do not ask for visibility validation are skipped
        // silently. doValidate runs after all of them.
        for (NodeReference nodeReference : nodeReferences) {
            if (!nodeReference.isNodeAlive(nodeResolver)) {
                validationResult.error(UIText.DE("Das verlinkte Element existiert nicht mehr."));
                continue;
            }

            if (!nodeReference.isSet() || !nodeReference.isValidateVisibility())
                continue;

            AbstractIDENode reference = (AbstractIDENode) nodeReference.getNode(accessManager.getNodeResolver());

            if (!IDENodeHelper.isVisible(this, reference)) {
                validationResult.error(UIText.textDE("Das verlinkte Element '%1' ist nicht sichtbar!").param("%1", reference.getNodeName()).build());
            }
        }

        doValidate(validationResult, accessManager);
    }
    //endregion

    @Override
    public boolean isValidationPossible() {
        // Validation needs a live node that sits somewhere below a ProjectNode.
        return lifeCycleState.isAlive() && hasAncestorOfClass(ProjectNode.class);
    }

    @Override
    public void addStructureChangeListener(Consumer<StructureChangeContext> listener) {
        // The list is not synchronised and accepts duplicates. Removal drops only one occurrence
        // of the listener.
        structureChangeListeners.add(listener);
    }

    @Override
    public void removeStructureChangeListener(Consumer<StructureChangeContext> listener) {
        structureChangeListeners.remove(listener);
    }

    /**
     * Called after this node has been pasted.
     */
    public final void doNodePasted(@Nullable AbstractIDENode oldParent, IDEContext context, PasteContext pasteContext) {
        // Each pasted node is scheduled for validation, and so is every node that currently
        // references it.
        nodePasted(context, pasteContext);

        // Initiate initial validation of the node
        context.getNodeManager().scheduleValidation(this);

        // Revalidate all nodes using this node
        getCurrentUsages().forEach(context.getNodeManager()::scheduleValidation);

        // update file path if necessary
        if (context.getEditorSynchronisation() != null && this instanceof FileSyncableIDENode) {
            // The editor synchronisation is told only about a real move to a different parent. A
            // copy or a paste under the same parent causes no nodeMoved call.
            if ((oldParent != null) && (oldParent != getParent())) {
                context.getEditorSynchronisation().nodeMoved(oldParent, (FileSyncableIDENode) this);
            }
        }

        // A copy, or a paste within the same module, keeps the dashboard key (module UUID, node
        // UUID) unchanged, so nothing more is needed.
        if (pasteContext.isCopy() || pasteContext.getOldParentNodeKey().getModuleUUID().equals(getModuleNodeID()))
            return;

        // When a node moves from module M1 to M2, the cached key is dropped so that it will be
        // rebuilt as (M2, uuid). The old key (M1, uuid) is reconstructed so that its cache entry
        // can be removed and listeners can be told about the key change.
        dashboardDataKey = null;
        DashboardDataKey oldKey = new SingleDimensionDashboardDataKey(pasteContext.getOldParentNodeKey().getModuleUUID(), getUUID());

        if (context.getExternalAccessManager().getNodeResolver() instanceof CachedNodeResolver)
            ((CachedNodeResolver)context.getExternalAccessManager().getNodeResolver()).removeCacheEntry(oldKey);

        changeSupport.nodeKeyChanged(context, oldKey);
    }

    public void finalizeCreation(IDEContext context) {
        // Tells the editor synchronisation about the new node, but only when the node is
        // file-syncable and a synchronisation exists.
        if (context.getEditorSynchronisation() != null && this instanceof FileSyncableIDENode) {
            context.getEditorSynchronisation().nodeCreated((FileSyncableIDENode) this);
        }
    }

    /**
     * Returns the nodes that currently reference this node.
     */
    public Collection<IDENode> getCurrentUsages() {
        // Collects the owners of the NodeReference listeners into a set, so an owner holding
        // several references to this node appears only once.
        return changeSupport.getListeners().stream().filter(changeListener -> changeListener instanceof NodeReference)
                .map(changeListener -> ((NodeReference) changeListener).getOwner())
                .collect(Collectors.toSet());
    }

    public boolean hasAncestorOfClass(Class<?> theClass) {
        return getAncestorOfClass(theClass) != null;
    }

    /**
     * The walk includes the given node itself, so a node counts as its own ancestor. A null
     * argument yields false.
     */
    public boolean isAncestorOf(AbstractIDENode node) {
        while (node != null) {
            if (node.equals(this))
                return true;
            node = node.getParent();
        }

        return false;
    }

    /**
     * Returns whether any node currently references this node.
     */
    public boolean inUse() {
        // default behavior
        return !getCurrentUsages().isEmpty();
    }

    /**
     * Looked up from the meta information registered for this node's class. Subclasses may
     * override it to change the minimum version checked by validate.
     */
    protected IDEVersion getLeastAvailableVersion(){
        // default behavior
        return IDENodeMetaInfo.getNodeMetaInfo(this).getLeastAvailableVersion();
    }

    public IDEVersion getEffectiveLanguageLevel(){
        return this.getModuleNode().getLanguageLevel();
    }

    @NotNull
    protected UUID getModuleNodeID() {
        return getModuleNode().getUUID();
    }

    protected boolean isReadOnlyProperty(String propertyName){
        // Decides through the change operation registered under the property name, so the name
        // must have been registered via initEditControllerProperties or a subclass equivalent.
        return IDENodeEditController.getPropertyChangeOperation(propertyName).isReadOnlyProperty();
    }

    /**
     * Subclass cleanup performed when this node is killed.
     */
    protected abstract void doKill(IDEContext context);

    protected abstract void fillInAdditionalProperties(Map<String, Data> properties);

    /**
     * Inheriting nodes must implement this function to validate their contents.
     */
    protected abstract void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager);

    @Override
    public void firePropertyChangeEvent(IDEContext context, String propertyName, Object oldValue, Object newValue) {
        // With assertions enabled, a change to a non-writable node fails unless the property is
        // marked read-only.
        assert isWritable(context) || isReadOnlyProperty(propertyName) : "Readonly node " + getNodeName().stringValue() + " was changed!";
        changeSupport.firePropertyChangeEvent(context, propertyName, oldValue, newValue);
    }

    protected void nodePasted(IDEContext context, PasteContext pasteContext) {}

    protected void parentChanged(@Nullable IDEContext context, AbstractIDENode oldParent, AbstractIDENode newParent) {}

    protected void childAdded(@Nullable IDEContext context, AbstractIDENode child) {}

    protected void childRemoved(@Nullable IDEContext context, AbstractIDENode child, int oldPosition) {}

    protected void childrenSorted(IDEContext context, NodeLocation location) {}

    protected void structureChanged(@Nullable IDEContext context, StructureChangeContext contextInfo) {}

    protected void nameChanged(@Nullable IDEContext context, Identifier oldName, Identifier newName) {}

    private void fireStructureChange(@Nullable IDEContext context, StructureChangeContext contextInfo) {
        // The subclass hook always runs. Listeners are notified only while the node is alive. The
        // event is then handed to each ancestor in turn, so every node up to the root sees every
        // structural change below it.
        structureChanged(context, contextInfo);
        if (lifeCycleState.isAlive()) {
            structureChangeListeners.forEach(listener -> listener.accept(contextInfo));
        }
        if (parent != null)
            parent.fireStructureChange(context, contextInfo);
    }

    private boolean isAwaitingActivation() {
        return this instanceof ImplicitlyActivatableNode && !((ImplicitlyActivatableNode)this).isActivated();
    }

    /**
     * Setting a NIL name is refused and reports no change.
     */
    private static class NameChangeOperation extends AbstractPropertyChangeOperation<AbstractIDENode, Identifier> implements OperationFilter {

        @Override
        public String getPropertyName() {
            return "name";
        }

        @Override
        public Identifier getValue(IDEContext context, AbstractIDENode element) {
            return element.getNodeName();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractIDENode element, Identifier oldValue, Identifier newValue) {
            if (newValue.isNIL())
                return false;

            // The name is assigned before the editor synchronisation is asked. If the
            // synchronisation refuses the rename, the old name is restored and no change is
            // reported.
            element.nodeName = newValue;
            boolean hasChanges = !oldValue.equals(newValue);

            if (hasChanges && element instanceof FileSyncableIDENode) {
                ExternalEditorSynchronisation editorSynchronisation = context.getEditorSynchronisation();
                if (editorSynchronisation != null) {
                    if (!editorSynchronisation.nodeRenamed((FileSyncableIDENode)element, oldValue)) {
                        element.nodeName = oldValue;
                        hasChanges = false;
                    }
                }
            }

            // nameChanged runs only when the name actually changed and the rename was not refused.
            if (hasChanges)
                element.nameChanged(context, oldValue, newValue);

            return hasChanges;
        }

        @Override
        public boolean test(IDENode element, Object value) {
            return element != null && element.testOperationFilter(getPropertyName(), value);
        }
    }

    private static class SymbolChangeOperation extends AbstractPropertyChangeOperation<AbstractIDENode, Symbol> {

        @Override
        public String getPropertyName() {
            return "symbol";
        }

        @Override
        public Symbol getValue(IDEContext context, AbstractIDENode element) {
            return element.getSymbol();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractIDENode element, Symbol oldValue, Symbol newValue) {
            element.symbol = newValue;
            return !Util.equals(oldValue, newValue);
        }
    }

    private static class ElementIdChangeOperation extends AbstractPropertyChangeOperation<AbstractIDENode, UUID> {

        @Override
        public String getPropertyName() {
            return "elementID";
        }

        @Override
        public UUID getValue(IDEContext context, AbstractIDENode element) {
            return element.getUUID();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractIDENode element, UUID oldValue, UUID newValue) {
            // The UUID defines node identity, equality and dashboard keys, so every attempt to set
            // it throws.
            throw new UnsupportedOperationException("IDENode UUID should not changed by operation!");
        }
    }

    private static class ResourceIdChangeOperation extends AbstractPropertyChangeOperation<AbstractIDENode, Integer> {

        @Override
        public String getPropertyName() {
            return "resourceID";
        }

        @Override
        public Integer getValue(IDEContext context, AbstractIDENode element) {
            // Reads the stored format directly. Unlike getRowFormatID, it does not substitute the
            // gray format for unused nodes.
            return element.rowFormatID.getRowFormatID();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractIDENode element, Integer oldValue, Integer newValue) {
            // The integer is converted back to a RowFormat with RowFormat.valueOf.
            element.rowFormatID = RowFormat.valueOf(newValue);
            return !oldValue.equals(newValue);
        }
    }

    private static class VisibilityChangeOperation extends AbstractPropertyChangeOperation<AbstractIDENode, Visibility> {

        @Override
        public String getPropertyName() {
            return "visibility";
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractIDENode element, Visibility oldValue, Visibility newValue) {
            element.visibility = newValue;
            // Compared by identity, which suits the enum read through PropertyData.getEnum.
            return newValue != oldValue;
        }

        @Override
        public Visibility getValue(IDEContext context, AbstractIDENode element) {
            return element.getVisibility();
        }
    }

    private static class DescriptionChangeOperation extends AbstractPropertyChangeOperation<AbstractIDENode, MediaDocument> {

        @Override
        public String getPropertyName() {
            return "description";
        }

        @Override
        public MediaDocument getValue(IDEContext context, AbstractIDENode element) {
            return element.getDescription();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractIDENode element, MediaDocument oldValue, MediaDocument newValue) {
            // setDescription is used so that the binary form is updated along with the document.
            element.setDescription(newValue);
            return !Util.equals(oldValue, newValue);
        }

        @Override
        public boolean isValidationRelevantProperty() {
            return false;
        }
    }

    /**
     * Package-private. The entries of this set are what getNodeReferences, validate and kill
     * iterate over.
     */
    void registerReference(NodeReference<?> nodeReference) {
        nodeReferences.add(nodeReference);
    }

    void deregisterReference(NodeReference<?> nodeReference) {
        nodeReferences.remove(nodeReference);
    }

    boolean isListenedBy(NodeReference<?> nodeReference) {
        return changeSupport.hasListener(nodeReference);
    }

    protected boolean isReadOnlyIDEContext(IDEContext context) {
        // Only a non-null context that is not editable counts as read-only.
        return context != null && !context.isEditable();
    }

    private ReadableDataList<UUID> getChildUUIDs() {
        // Lists the UUIDs of the structure children first, then those of the content children, in
        // the same order as getChildren.
        return ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(projectChildren)
                .followedBy(JdkCollectionBridge.asYdkObjectIterable(contentChildren))
                .map(ChildNode -> ChildNode.uuid)
        ));
    }

    private ReadableDataSet<UUID> getReferencingNodeUUIDs() {
        // Collects the UUIDs of the nodes returned by getCurrentUsages into a set.
        return ReadableDataSet.valueOf(ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(getCurrentUsages())
                .map(UUIDable::getUUID)
        ));
    }

    private boolean isModuleReadOnly(IDEContext context) {
        // A node with no module ancestor is never considered read-only on account of its module.
        ModuleNode module = getAncestorOfClass(ModuleNode.class);
        return module != null && !module.isWritable(context);
    }
}
