/*
 * Models a REST constant as a child of an enum node, holding one data value per data-structure
 * entry of that enum, keyed by the entry's UUID. The parent enum's entries decide which values
 * exist: getConstantValues pairs each entry with its stored value, and validation flags duplicate
 * names among sibling constants and missing values. The node listens to its enum parent, and when
 * the enum's field list changes, nodeChanged converts kept values to each entry's current data
 * type, fills new entries with NIL and drops values that no longer match a typed entry, all in one
 * compound action. Values are saved under PROPERTY_ENTRY_VALUES and restored by the import
 * constructor. The only operation is READ, with a container response and no request body.
 */
package com.calnolio.common.ide.nodes.rest.constant;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.LoyalNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.AbstractURIPathSegmentNode;
import com.calnolio.common.ide.nodes.rest.EnumDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.RQLEnumIDENode;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.operations.IDEReadOperation;
import com.calnolio.common.ide.operations.OperationContentProvider;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.DeviatingNameRowBuilder;
import com.calnolio.common.ide.sections.rest.URIOverviewDetailPanel;
import com.calnolio.common.ide.sections.rest.constant.ConstantListEditorRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.rest.contract.ConstantDefinition;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceRole;
import calnolio.api.rest.contract.content.ContainerResourceContentValueType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDE representation of a Constant
 */
public class RQLConstantIDENode extends AbstractURIPathSegmentNode implements ConstantDefinition,
                                                                              RowBuilderConfigIDENode,
                                                                              IDENodeListener,
                                                                              OperationContentProvider,
                                                                              NamespaceNode,
                                                                              LoyalNode
{

    /**
     * Key under which the per-entry values are saved and loaded, and the property name of the
     * change events fired whenever they or the parent's entries change.
     */
    public static final String PROPERTY_ENTRY_VALUES = "propConstantDataStructureEntries";

    /**
     * Appended to the enum parent's class name by getClassName; an enum class name X gives
     * XConstant.
     */
    public static final String CONTAINER_SUFFIX = "Constant";
    /**
     * One list shared by every instance and returned directly by getRowBuilderList; Arrays.asList
     * makes it fixed-size, so elements cannot be added or removed.
     */
    private static final List<RowBuilder> rowBuilders;
    /**
     * The single READ operation returned by getSupportedOperations and getOperation; it is built
     * with this node.
     */
    private final IDEReadOperation           readOperation = new IDEReadOperation(this);
    static
    {
        rowBuilders = Arrays.asList(DeviatingNameRowBuilder.ROW_BUILDER, ConstantListEditorRowBuilder.ROW_BUILDER);
    }


    /**
     * Maps an enum entry UUID to this constant's value for it. Keys may refer to entries that no
     * longer exist until nodeChanged reconciles them. Entries without a key read as the type's NIL
     * through getValue, but as null through getConstantValues.
     */
    private final @NotNull Map<UUID, Data> values = new HashMap<>();

    public RQLConstantIDENode(IDEContext ctx,
                              NewNodeConfigurationContainer newNodeConfigurationContainer)
    {
        super(ctx, newNodeConfigurationContainer);
    }

    public RQLConstantIDENode(ImportHandler importHandler,
                              Map<String, Data> propertyMap)
    {
        super(importHandler, propertyMap);
        
        // Reads the map that fillInAdditionalProperties wrote under the same key and copies each
        // pair into values; the cast to a UUID-keyed map is unchecked.
        ReadableDataMap<UUID, Data> deserializedValues = (ReadableDataMap<UUID, Data>) loadProperty(ReadableDataMap.TYPE,
                                                                                                    propertyMap,
                                                                                                    PROPERTY_ENTRY_VALUES);
        
        deserializedValues.forEach(it -> {
            //noinspection unchecked
            values.put(it.key(), it.value());
        });
    }

    /**
     * Runs the superclass registration first so the inherited properties are set up. It then
     * registers the tabs, the PROPERTY_ENTRY_VALUES change operation and the overview panel under
     * this node type's ID.
     */
    public static void initEditControllerProperties() {
        AbstractURIPathSegmentNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_CONSTANT_NODE, DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new DataStructureEntriesChangeOperation());
        IDENodeEditController.registerOverviewPanelMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_CONSTANT_NODE, URIOverviewDetailPanel.OVERVIEW_PANEL_META_INFO);
    }

    /**
     * Derived from the enum parent, so the name changes when the enum is renamed or the constant
     * moves to another enum.
     */
    public String getClassName()
    {
        return getEnumParent().getClassName() + CONTAINER_SUFFIX;
    }

    public String getExpandedJavaClassName()
    {
        return getClassName();
    }

    @Override
    public boolean isDynamic() {
        return true;
    }

    /**
     * Constants declare no roles, and the next method declares no granted operations for any role.
     */
    public RList<ResourceRole> getRoles()
    {
        return IList.of();
    }

    public RMap<String, Set<OperationType>> getGrantedOperationsForRole()
    {
        return IMap.of();
    }

    public List<? extends Operation> getSupportedOperations()
    {
        return Collections.singletonList(readOperation);
    }

    /**
     * Only READ is served; every other type yields null, so callers must handle a null result.
     */
    public Operation getOperation(OperationType type)
    {
        if (type == OperationType.READ)
        {
            return readOperation;
        }

        return null;
    }

    /**
     * True only for a READ request (forResponse false); hasContainer below follows the same rule.
     */
    public boolean isMessageSupported(OperationType type, boolean forResponse)
    {
        return type == OperationType.READ && !forResponse;
    }

    /**
     * Compares the segment string the root assigns to this node with s, exactly and
     * case-sensitively.
     */
    public boolean matchesSegment(ResourceDefinitionRoot root, String s)
    {
        return root.getURIPathSegment(this).stringValue().equals(s);
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_RQL_CONSTANT_NODE;
    }

    @Override
    public @NotNull NodeClassType getNodeClassType()
    {
        return NodeClassType.REST_CONSTANT;
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager manager)
    {
        super.doValidate(result, manager);

        // Walks every constant of the same enum, skipping this node itself. The first other
        // constant with an equal name adds one error and ends the loop, so several duplicates
        // still produce a single error.
        Iterator<ConstantDefinition> constantIter = getEnumParent().getConstants();
        while (constantIter.hasNext())
        {
            ConstantDefinition constant = constantIter.next();
            if (!constant.equals(this) && constant.getName().equals(getName()))
            {
                result.error(UIText.textDE("Der Elementname der Konstante muss innerhalb der Aufzählung '%1' eindeutig sein!").param("%1", this.getEnumParent().getNodeName()).build());
                break;
            }
        }

        // A value counts as missing when no value is stored for the entry, which gives null, or
        // when it is NIL. The first missing value adds one error and the loop stops.
        for (ConstantValueEntry value : getConstantValues())
        {
            if (value.getDataValue() == null || value.getDataValue().isNIL())
            {
                result.error(UIText.DE("Bitte geben Sie für jedes Feld einen Wert an!"));
                break;
            }
        }
    }

    @Override
    protected void doKill(IDEContext ctx) {}

    /**
     * Builds a new list in the enum's entry order, pairing each entry with its stored value or
     * null. The casts assume every entry of the enum is an EnumDataStructureEntry.
     */
    public List<? extends ConstantValueEntry> getConstantValues()
    {
        List<IDEConstantValueEntry> result = new ArrayList<>();
        for (DataStructureEntry oEntry : getEnumParent().getDataStructureEntries())
        {
            result.add(new IDEConstantValueEntry((EnumDataStructureEntry) oEntry, this.values.get(((EnumDataStructureEntry)oEntry).getUUID())));
        }

        return result;
    }

    /**
     * Same rule as isMessageSupported: only the READ request side has a container.
     */
    @Override
    public boolean hasContainer(OperationType type, boolean forResponse)
    {
        return type == OperationType.READ && !forResponse;
    }

    public boolean runInWriteTransaction()
    {
        return false;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap)
    {
        super.fillInAdditionalProperties(propertyMap);
        // Copies values into a linked map wrapped as a ReadableDataMap so it can be stored. The
        // entry order follows the HashMap's iteration order; the constructor reads this map back.
        ReadableDataMap<UUID, Data> storeableValues = ReadableDataMap.valueOf(ILinkedMap.ofAll(JdkCollectionBridge.asYdkObjectIterable(this.values.entrySet()).map(RMap.Entry::of)));
        propertyMap.put(PROPERTY_ENTRY_VALUES, storeableValues);
    }

    @Override
    protected void parentChanged(@Nullable IDEContext ctx, AbstractIDENode oldParent, AbstractIDENode newParent)
    {
        super.parentChanged(ctx, oldParent, newParent);
        // The listener moves from the old enum to the new one, so nodeChanged hears field-list
        // changes only from the current parent. When a context is given, both parents also get a
        // validation scheduled.
        if (oldParent != null)
        {
            assert oldParent instanceof RQLEnumIDENode;
            oldParent.deregisterIDENodeListener(this);
            if (ctx != null)
            {
                ctx.getNodeManager().scheduleValidation(oldParent);
            }
        }

        if (newParent != null)
        {
            assert newParent instanceof RQLEnumIDENode;
            newParent.registerIDENodeListener(this);
            if (ctx != null)
            {
                ctx.getNodeManager().scheduleValidation(newParent);
                // Tells PROPERTY_ENTRY_VALUES listeners, with null as the old value, that the
                // entries may differ now that the node sits under another enum. Without a context
                // no event is fired.
                firePropertyChangeEvent(ctx, PROPERTY_ENTRY_VALUES, null, getDataStructureEntries());
            }
        }
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList()
    {
        return rowBuilders;
    }

    /**
     * Kill and key-change notifications from the parent need no work here; the next method is
     * empty as well.
     */
    @Override
    public void nodeKilled(IDEContext ctx,
                           IDENodeKillContext killContext)
    {

    }

    @Override
    public void nodeKeyChanged(IDEContext ctx,
                               IDENodeKeyChangeContext keyChangeContext)
    {

    }

    @Override
    public void nodeChanged(IDEContext ctx, @NotNull IDENode changedNode, PropertyChangeEvent evt)
    {
        // Only a change of the enum's field list property triggers reconciliation. Every other
        // property change is ignored.
        if (evt.getPropertyName().equals("propEnumFieldList"))
        {
            assert changedNode instanceof RQLEnumIDENode;
            List<EnumDataStructureEntry> grandparentEntries = ((RQLEnumIDENode)changedNode).getDataStructureEntries();
            Set<UUID> seenUUIDs = new HashSet<>();
            CompoundAction complexChangeAction = new CompoundAction();
            for (EnumDataStructureEntry grandparentEntry : grandparentEntries)
            {
                // The content type depends on the current user mode. An entry whose type is null
                // gets no set action and is not marked seen, so any value stored for it is removed
                // below.
                DataTypeContentValueType grandParentContentValueType = grandparentEntry.getIDEContentValueType(ctx.getUserDefinedConfigurationManager().getUserMode());
                if (grandParentContentValueType != null)
                {
                    Data newValue;
                    // A stored value is converted to the entry's current data type, so a changed
                    // field type keeps a converted value. With no stored value the type's NIL is
                    // used. The conversion call is raw and unchecked.
                    if (this.values.containsKey(grandparentEntry.getUUID()))
                    {
                        //noinspection unchecked, rawtypes
                        newValue = grandParentContentValueType.getDataType().convert(this.values.get(grandparentEntry.getUUID()));
                    } else
                    {
                        newValue = grandParentContentValueType.getDataType().NIL();
                    }

                    // Each typed entry gets a set action even when its value would not change. For
                    // example, with entries A (typed) and B (untyped) and stored values for B and
                    // C, the actions set A to NIL and remove B and C.
                    complexChangeAction.addAction(new ValuePropertyChangeAction(this, grandparentEntry.getUUID(), newValue));

                    seenUUIDs.add(grandparentEntry.getUUID());
                }
            }

            // Every stored UUID not marked seen above gets a removal action, which covers both
            // deleted entries and untyped ones.
            this.values.keySet().stream().filter(it -> !seenUUIDs.contains(it)).forEach(it -> complexChangeAction.addAction(new ValuePropertyChangeAction(this, it)));

            // Empty only when the enum has no typed entries and no values are stored. Otherwise
            // all set and remove actions run through the action handler as one compound action.
            if (!complexChangeAction.isEmpty())
            {
                ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, complexChangeAction, true);
            }

            // Fired even when no action ran, so listeners see every field-list change.
            this.firePropertyChangeEvent(ctx, PROPERTY_ENTRY_VALUES, null, getEnumParent().getDataStructureEntries());
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        return NodeClassSet.of(RQLEnumIDENode.class);
    }

    /**
     * No operation takes a request body. Together with the two methods below, neither request nor
     * response is an array.
     */
    @Override
    public ContentValueType getRequestContentValueType()
    {
        return null;
    }

    @Override
    public boolean isRequestArray(OperationType type)
    {
        return false;
    }

    @Override
    public boolean isResponseArray(OperationType type)
    {
        return false;
    }

    @Override
    public ContentValueType getResponseContentValueType()
    {
        // Builds a new container type on each call from the node's current name and resource
        // description.
        return new ContainerResourceContentValueType(this, getName(), getResourceDescription(), false);
    }

    public String getContainerPath()
    {
        // Constants share the container path of their enum.
        return getEnumParent().getContainerPath();
    }

    public RQLEnumIDENode getEnumParent()
    {
        // Unchecked cast: a parent of another type raises ClassCastException, and a null parent is
        // returned as null.
        return (RQLEnumIDENode) getParent();
    }

    @Override
    public boolean isLoyalToParent(AbstractIDENode parent)
    {
        // Loyal only to its current parent. The next two methods make the node always loyal, with
        // that parent as the owner.
        return parent.equals(getParent());
    }

    @Override
    public boolean isLoyal()
    {
        return true;
    }

    @Override
    public @Nullable IDENode getLoyaltyOwner()
    {
        return getParent();
    }

    /**
     * Returns the stored value, or the entry type's NIL when none is stored. Returns Unknown.NIL
     * when the entry has no content type in this user mode, even if a value is stored.
     */
    public @NotNull Data getValue(EnumDataStructureEntry key, UserMode userMode) {
        DataTypeContentValueType valueType = key.getIDEContentValueType(userMode);
        if (valueType != null) {
            return values.getOrDefault(key.getUUID(), valueType.getDataType().NIL());
        }

        return Unknown.NIL;
    }

    /**
     * Writes directly into values, without an undoable action, change event or validation. The
     * type check runs only when assertions are enabled.
     */
    public void setValue(@NotNull EnumDataStructureEntry key, @NotNull Data value, UserMode userMode) {
        assert isValueTypeValid(key, value, userMode);
        values.put(key.getUUID(), value);
    }

    /**
     * Always returns true. The check is done by the inner assert, which fails with a message
     * naming the expected and actual type when the entry has no content type or the data types
     * differ.
     */
    private boolean isValueTypeValid(@NotNull EnumDataStructureEntry key, @NotNull Data value, UserMode userMode) {
        DataTypeContentValueType valueType = key.getIDEContentValueType(userMode);
        assert valueType != null && valueType.getDataType().equals(value.getDataType()) : ("Wrong data type for entry value. Expected was " + (valueType == null ? null : valueType.getDataType()) + ", but value had " + value.getDataType());

        return true;
    }

    /**
     * Makes PROPERTY_ENTRY_VALUES known to the edit controller as a read-only property. Reading
     * returns the enum parent's entries, while doSetValue always returns false and changes
     * nothing. The values themselves change only through ValuePropertyChangeAction or setValue.
     */
    private static class DataStructureEntriesChangeOperation extends AbstractPropertyChangeOperation<RQLConstantIDENode, List<EnumDataStructureEntry>>
    {

        @Override
        public List<EnumDataStructureEntry> getValue(IDEContext context, RQLConstantIDENode node)
        {
            return node.getEnumParent().getDataStructureEntries();
        }

        @Override
        protected boolean doSetValue(IDEContext context, RQLConstantIDENode node, List<EnumDataStructureEntry> oldValue, List<EnumDataStructureEntry> newValue)
        {
            return false;
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_ENTRY_VALUES;
        }
    }

    /**
     * Undoable action that sets or removes one value of a constant. It stores a dashboard key
     * instead of the node and looks the node up again on each execute and undo.
     */
    public static class ValuePropertyChangeAction extends AbstractIDEAction
    {

        private final DashboardDataKey dashboardKey;
        private final UUID uuid;
        private final boolean removeOnExecute;
        /**
         * Captured on every execute. Undo puts it back under the UUID, so a value that was absent
         * before comes back as Unknown.NIL.
         */
        private Data previousValue;
        private Data newValue;

        public ValuePropertyChangeAction(RQLConstantIDENode node, UUID uuid, @NotNull Data newValue)
        {
            this.dashboardKey = node.createDashboardDataKey();
            this.uuid = uuid;
            this.newValue = newValue;
            this.removeOnExecute = false;
            setDebugString("Setting value for " + uuid + " of " + node.getIdentifier() + " to " + newValue);
        }

        /**
         * Removal variant used by nodeChanged. newValue stays null and no debug string is set;
         * execute never reads newValue when removeOnExecute is true.
         */
        ValuePropertyChangeAction(RQLConstantIDENode node, UUID uuid)
        {
            this.dashboardKey = node.createDashboardDataKey();
            this.uuid = uuid;
            this.removeOnExecute = true;
        }

        @Override
        public void execute(IDEContext ctx)
        {
            RQLConstantIDENode editedNode = (RQLConstantIDENode) findIDENode(ctx, dashboardKey);
            assert editedNode != null;
            // The map is changed only while holding the node lock, and the finally block releases
            // it even if the change fails.
            editedNode.obtainLock(ctx);
            try
            {
                previousValue = editedNode.values.getOrDefault(uuid, Unknown.NIL);
                if (removeOnExecute)
                {
                    editedNode.values.remove(uuid);
                }
                else
                {
                    editedNode.values.put(uuid, newValue);
                }
            } finally
            {
                editedNode.releaseLock();
            }
            // Fired and validated after the lock is released, so listeners and validation see the
            // updated values.
            editedNode.firePropertyChangeEvent(ctx, PROPERTY_ENTRY_VALUES, null, editedNode.getEnumParent().getDataStructureEntries());
            ctx.getNodeManager().scheduleValidation(editedNode);
        }

        @Override
        public void undo(IDEContext ctx)
        {
            RQLConstantIDENode editedNode = (RQLConstantIDENode)findIDENode(ctx, dashboardKey);
            assert editedNode != null;
            editedNode.obtainLock(ctx);
            try
            {
                // Restores the value captured by the last execute, whether execute had set or
                // removed it.
                editedNode.values.put(uuid, previousValue);
            } finally
            {
                editedNode.releaseLock();
            }

            // Same event and validation as execute, so views and error markers follow the undo.
            editedNode.firePropertyChangeEvent(ctx, PROPERTY_ENTRY_VALUES, null, editedNode.getEnumParent().getDataStructureEntries());
            ctx.getNodeManager().scheduleValidation(editedNode);
        }
    }
}
