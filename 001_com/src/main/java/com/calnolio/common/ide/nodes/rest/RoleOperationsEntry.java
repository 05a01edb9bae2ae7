/*
 * Represents one row of a resource node's roles-and-operations list: a reference to a role node
 * plus create, read, update and delete flags. A row is built new with all flags false, copied with
 * a node resolver, or restored from the wrapped property map that getPersistentRepresentation
 * writes. As a listener limited to role nodes, the row removes itself when its role is killed and
 * moves its reference when the role's key changes. Both happen through list actions on the owning
 * resource node, handed to the action handler.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_util.Util;

import calnolio.api.rest.contract.OperationType;

import org.jetbrains.annotations.NotNull;

public class RoleOperationsEntry implements ComplexProperty<ReadableDataMap<Text, Data>>, IDENodeListener {

    public static final String PROPERTY_ROLE = "propRoleKey";
    public static final String PROPERTY_CREATE = "propCreateKey";
    public static final String PROPERTY_READ = "propReadKey";
    public static final String PROPERTY_UPDATE = "propUpdateKey";
    public static final String PROPERTY_DELETE = "propDeleteKey";

    private static final NodeClassSet supportedNodeClasses = NodeClassSet.of(RoleIDENode.class);

    /**
     * Created with the owning resource node and pointed at the role in every constructor.
     */
    private final NodeReference<RoleIDENode> roleReference;
    private final AbstractRoleOperationsResourceNode resourceNode;
    /**
     * Flags restored from an import are null when their key is missing from the map.
     */
    private Bool createValue;
    private Bool readValue;
    private Bool updateValue;
    private Bool deleteValue;

    /**
     * Resolves the role through the given resolver and builds a fresh reference for it, so the
     * copy doesn't share the original's NodeReference. The resource node and the flag objects are
     * carried over as they are.
     */
    public static RoleOperationsEntry copy(RoleOperationsEntry entry,
                                           NodeResolver nodeResolver) {

        return new RoleOperationsEntry(entry.resourceNode,
                                       nodeResolver,
                                       entry.roleReference.getNode(nodeResolver),
                                       entry.createValue,
                                       entry.readValue,
                                       entry.updateValue,
                                       entry.deleteValue);
    }

    public RoleOperationsEntry(AbstractRoleOperationsResourceNode resourceNode,
                               NodeResolver nodeResolver,
                               RoleIDENode role) {
        // A new row grants no operations: all four flags start as FALSE.
        this(resourceNode, nodeResolver, role, Bool.FALSE, Bool.FALSE, Bool.FALSE, Bool.FALSE);
    }

    public RoleOperationsEntry(AbstractRoleOperationsResourceNode resourceNode,
                               NodeResolver nodeResolver,
                               RoleIDENode role,
                               Bool createValue,
                               Bool readValue,
                               Bool updateValue,
                               Bool deleteValue) {

        this.resourceNode = resourceNode;
        roleReference = new NodeReference<>(this.resourceNode);
        // Binds the reference to the role and passes this entry along with it; this is the same
        // entry whose listener methods react to that role.
        roleReference.setNewNode(role, nodeResolver, this);
        this.createValue = createValue;
        this.readValue = readValue;
        this.updateValue = updateValue;
        this.deleteValue = deleteValue;
    }

    public RoleOperationsEntry(AbstractRoleOperationsResourceNode resourceNode,
                               ImportHandler importHandler,
                               ReadableDataMap<Text, Data> persistentRepresentation) {

        final Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(persistentRepresentation);
        this.resourceNode = resourceNode;
        this.roleReference = new NodeReference<>(this.resourceNode);
        // Restores the role reference from the value stored under PROPERTY_ROLE, looked up through
        // the import handler.
        this.roleReference.initByUUID(importHandler, propertyMap, PROPERTY_ROLE, this);
        this.createValue = (Bool)propertyMap.get(PROPERTY_CREATE);
        this.readValue = (Bool)propertyMap.get(PROPERTY_READ);
        this.updateValue = (Bool)propertyMap.get(PROPERTY_UPDATE);
        this.deleteValue = (Bool)propertyMap.get(PROPERTY_DELETE);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {

        // Reacts only when the killed node is this row's role; kills of other role nodes leave the
        // row untouched.
        if (roleReference.pointsToNode(killContext.getDashboardDataKey())) {

            // node behind the reference was killed -> remove entry from list
            context.getActionHandler()
                   .executeNowUndoAfterCurrentAction(context, new RemoveComplexListRowAction(resourceNode,
                                                                                             "propRolesAndOperationsList",
                                                                                             this), true);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext) {

        // Matches on the old key, because at this point the reference still holds it.
        if (roleReference.pointsToNode(changeContext.getOldNodeKey())) {

            // internal state of this entry changes but the property of our resource node
            // changes
            // too -> fire specific complex list row change action that updates the node
            // key of the reference object
            context.getActionHandler()
                   .executeNowUndoAfterCurrentAction(context,
                                                     new ChangeComplexListRowAction(resourceNode,
                                                                                    "propRolesAndOperationsList",
                                                                                    this, (context1, oldValue) -> {

                        // The change action hands in the row's current value. Its reference is
                        // moved to the new key, and the same entry is returned as the row's new
                        // value.
                        RoleOperationsEntry entry = (RoleOperationsEntry)oldValue;
                        entry.roleReference.updateNodeKey(context1.getExternalAccessManager().getNodeResolver(), changeContext);

                        return entry;
                    }));
        }
    }

    /**
     * Property changes of the role don't affect the row; only its removal or a key change does.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClasses;
    }

    /**
     * Releases the role reference through the current node resolver when the row is killed.
     */
    @Override
    public void kill(IDEContext context) {
        roleReference.kill(context.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {

        final Map<String, Data> propertyMap = new HashMap<>();
        // The reference itself writes the role under PROPERTY_ROLE. The keys set here must stay in
        // line with the import constructor, which reads the same five keys.
        this.roleReference.fillPropertiesMap(PROPERTY_ROLE, propertyMap);
        propertyMap.put(PROPERTY_CREATE, this.createValue);
        propertyMap.put(PROPERTY_READ, this.readValue);
        propertyMap.put(PROPERTY_UPDATE, this.updateValue);
        propertyMap.put(PROPERTY_DELETE, this.deleteValue);

        return PropertyMapDataUtil.wrapPropertyMap(propertyMap);
    }

    @Override
    public
    @NotNull
    ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Rebuilds a row from persisted data. A partial import handler over the project root and
        // the node resolver is used for the role lookup, and try-with-resources closes it once the
        // row exists. The owner must be an AbstractRoleOperationsResourceNode, or the cast fails.
        return (context, owner, data) -> {
            try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode)context.getIDEPanel()
                                                                                                    .propRootNode()
                                                                                                    .get(),
                                                                               context.getExternalAccessManager()
                                                                                      .getNodeResolver())) {
                return new RoleOperationsEntry((AbstractRoleOperationsResourceNode)owner, importHandler, data);
            }
        };
    }

    //-----------------------------------------------------------------------
    // Public / protected methods
    //-----------------------------------------------------------------------

    public NodeReference<RoleIDENode> getRoleReference() {
        return roleReference;
    }

    public Bool getOperationValue(OperationType operationType) {

        // Any OperationType other than the four CRUD values ends in an IllegalStateException.
        switch (operationType) {
            case CREATE:
                return createValue;
            case READ:
                return readValue;
            case UPDATE:
                return updateValue;
            case DELETE:
                return deleteValue;
            default:
                throw new IllegalStateException("snh - unsupported operation type: " + operationType + "!");
        }
    }

    /**
     * Stores the new flag only when it differs from the current one, and reports whether it did.
     * For example, setting READ from FALSE to TRUE returns true, and setting TRUE again returns
     * false. Other operation types change nothing and return false.
     */
    public boolean setOperationValue(OperationType operationType, Bool newValue) {

        boolean changePerformed = false;
        switch (operationType) {
            case CREATE:
                if (!Util.equals(createValue, newValue)) {
                    createValue = newValue;
                    changePerformed = true;
                }
                break;
            case READ:
                if (!Util.equals(readValue, newValue)) {
                    readValue = newValue;
                    changePerformed = true;
                }
                break;
            case UPDATE:
                if (!Util.equals(updateValue, newValue)) {
                    updateValue = newValue;
                    changePerformed = true;
                }
                break;
            case DELETE:
                if (!Util.equals(deleteValue, newValue)) {
                    deleteValue = newValue;
                    changePerformed = true;
                }
                break;
            default:
                break;
        }

        return changePerformed;
    }
}
