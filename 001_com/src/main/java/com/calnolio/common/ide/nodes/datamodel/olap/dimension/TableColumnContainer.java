/*
 * Keeps a reference to one table definition node plus a column name for one list property of an
 * attribute node, and keeps the two consistent with that table. The container is saved as a
 * wrapped property map and rebuilt through the object creator, which resolves the table again by
 * UUID. As a node listener it reacts to events on table definitions. If the table is deleted, the
 * row is cleared or removed. If the table's key changes, the reference is updated. If the table's
 * columns change, a column that no longer exists is reset. Changes made in response to events go
 * through list-row actions on the owning attribute instead of editing fields directly.
 */
package com.calnolio.common.ide.nodes.datamodel.olap.dimension;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for storing table columns in AttributeProperties
 */
public class TableColumnContainer implements ComplexProperty<ReadableDataMap<Text, Data>>, IDENodeListener {
    /**
     * Property key under which the table reference writes and reads its own entries in the
     * persistent map.
     */
    private static final String containerKey = "tableColumnContainer";
    private static final String columnKey = "tableColumn";
    private static final String listKeyProperty = "listKey";
    /**
     * Holds the table node; owned by this container and released in kill or cleared by
     * clearTableAndColumn.
     */
    private final NodeReference<TableDefinitionNode> tableReference;
    private final AttributeNode attributeNode;
    /**
     * Name of the attribute's list property that holds this container; every list action built in
     * the listener methods targets this property.
     */
    private final VarChar listKey;
    /**
     * Name.NIL means no column is chosen; nodeChanged relies on this to skip the column check.
     */
    private Name column;

    /**
     * Create an empty TableColumnContainer for the given list property of the given attribute
     *
     * @param attributeNode attribute node
     * @param listKey       name of the list property
     */
    public TableColumnContainer(AttributeNode attributeNode, String listKey) {
        this.attributeNode = attributeNode;
        this.tableReference = new NodeReference<>(attributeNode);
        this.listKey = VarChar.valueOf(listKey);
        // Starts with no column; the table reference is created but no node is set on it.
        this.column = Name.NIL;
    }

    public TableColumnContainer(AttributeNode attributeNode, NodeResolver nodeResolver, TableDefinitionNode tableDefinitionNode, String listKey, Name column) {
        this.attributeNode = attributeNode;
        this.tableReference = new NodeReference<>(attributeNode);
        // Binds the given table at once, passing this container along with the resolver.
        this.tableReference.setNewNode(tableDefinitionNode, nodeResolver, this);
        this.listKey = VarChar.valueOf(listKey);
        this.column = column;
    }

    /**
     * Restore a TableColumnContainer of the given attribute from its persistent representation
     *
     * @param attributeNode attribute node
     * @param importHandler used to resolve table references
     * @param representation data map with representations as extracted from {@link #getPersistentRepresentation()}
     * @param listKey       name of the list property; the value stored in the representation is used
     */
    TableColumnContainer(AttributeNode attributeNode, ImportHandler importHandler, ReadableDataMap<Text, Data> representation, String listKey) {
        // The representation is unwrapped first so column, list key and reference entries can all
        // be read by plain string keys.
        Map<String, Data> parameterMap = PropertyMapDataUtil.unwrapPropertyMap(representation);
        this.column = (Name) parameterMap.get(columnKey);
        this.tableReference = new NodeReference<>(attributeNode);

        // Resolves the table from the UUID entries that fillPropertiesMap wrote under
        // containerKey.
        this.tableReference.initByUUID(importHandler, parameterMap, containerKey, this);
        this.attributeNode = attributeNode;
        // The listKey argument is not used; the stored value wins, so a restored row always keeps
        // the list it was saved from.
        this.listKey = (VarChar) parameterMap.get(listKeyProperty);
    }

    private TableColumnContainer(TableColumnContainer other, NodeResolver nodeResolver, String listName) {
        // Resolves the other container's current table and binds it in a fresh reference, so the
        // two containers do not share a NodeReference.
        this(other.attributeNode, nodeResolver, other.getTableReference().getNode(nodeResolver), listName, other.column);
    }

    public static TableColumnContainer copy(TableColumnContainer other, NodeResolver nodeResolver) {
        // The copy stays in the same list property as the original.
        return new TableColumnContainer(other, nodeResolver, other.getListKey());
    }

    /**
     * Set the given table node
     *
     * @param table  table node or null
     * @param nodeResolver resolver
     * @return true if a change was applied
     */
    public boolean setTable(@Nullable TableDefinitionNode table, NodeResolver nodeResolver) {
        // Only a non-null table that equals the current node counts as no change. Passing null
        // always calls setNewNode and reports true, even when the reference is already empty.
        if (table != null) {
            TableDefinitionNode oldNode = tableReference.getNode(nodeResolver);
            if (oldNode != null && oldNode.equals(table)) {
                return false;
            }
        }
        tableReference.setNewNode(table, nodeResolver, this);
        return true;
    }

    public Name getColumn() {
        return column;
    }

    /**
     * Set the column name
     *
     * @param column column name
     * @return true if a change was applied
     */
    public boolean setColumn(Name column) {
        // Returns false if the new name equals the current one, so callers can skip firing a
        // change; otherwise it stores the name and returns true.
        if (this.column.equals(column)) {
            return false;
        } else {
            this.column = column;
            return true;
        }
    }

    /**
     * Builds the ASSL form only when the table resolves and a non-empty column is set; otherwise
     * it returns null. The table is looked up in globalTables by the node's toString().
     */
    public ASSLAttribute.TableColumnContainer convertToASSLContainer(Map<String, SQLTable> globalTables, NodeResolver nodeResolver) {
        final TableDefinitionNode tableNode = this.getTableReference().getNode(nodeResolver);
        if (tableNode != null && !StringUtil.isEmpty(this.column.stringValue())) {
            final SQLTable globalTable = globalTables.get(tableNode.toString());
            return new ASSLAttribute.TableColumnContainer(globalTable, globalTable.getColumn(column.toString()));
        }
        return null;
    }

    public NodeReference<TableDefinitionNode> getTableReference() {
        return tableReference;
    }

    /**
     * Return a data map with the following entries: Content key {@link #columnKey} with column value and content
     * key {@link #listKeyProperty} with listKey value plus the map generated by {@link NodeReference#fillPropertiesMap(String, Map)}
     * with {@link #tableReference}
     */
    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        // The reference's entries go in first. columnKey and listKeyProperty are put afterwards,
        // so if the keys clash these two values win.
        Map<String, Data> map = new HashMap<>();
        this.tableReference.fillPropertiesMap(containerKey, map);
        map.put(columnKey, column);
        map.put(listKeyProperty, listKey);
        return PropertyMapDataUtil.wrapPropertyMap(map);
    }

    @Override
    @NotNull
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Points to createFromRepresentation, which needs the owning node to be an AttributeNode.
        return TableColumnContainer::createFromRepresentation;
    }

    @Override
    public void kill(IDEContext ideContext) {
        // Releases the table reference through the IDE's node resolver when the container itself
        // is discarded.
        this.tableReference.kill(ideContext.getExternalAccessManager().getNodeResolver());
    }

    public String getListKey() {
        return listKey.stringValue();
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        // Only reacts when the deleted node is this container's table. A row in the "nameColumn"
        // list is kept but emptied, with both table and column cleared. A row in any other list is
        // removed.
        if (this.tableReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            if (this.listKey.stringValue().equals("nameColumn")) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new ChangeComplexListRowAction<>(attributeNode, this.listKey.stringValue(), this, TableColumnContainer::clearTableAndColumn));
            } else {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new RemoveComplexListRowAction(attributeNode, this.listKey.stringValue(), this), true);
            }
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // The action's function updates the key on the row object it receives, not on this
        // instance. It uses the resolver of the context passed to that function.
        if (this.tableReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeAction(context, new ChangeComplexListRowAction<>(attributeNode, this.listKey.stringValue(), this, (c, row) -> {
                ((TableColumnContainer) row).tableReference.updateNodeKey(c.getExternalAccessManager().getNodeResolver(), keyChangeContext);
                return row;
            }));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
        // Validation of the attribute is scheduled for every change event, even when the changed
        // node is not this container's table.
        context.getNodeManager().scheduleValidation(attributeNode);
        if (this.tableReference.pointsToNode(node)) {
            // Announces a change of the list property with a null old value and the attribute's
            // dependant columns as the new value.
            attributeNode.firePropertyChangeEvent(context, this.listKey.stringValue(), null, attributeNode.getDependantColumns(listKey));
            TableDefinitionNode tableNode = (TableDefinitionNode) node;
            // Example: if the container holds column "ID" and the table no longer lists "ID" in
            // its column metadata, the column is reset to Name.NIL through a row action while the
            // table stays set.
            if (!column.isNIL() && !tableNode.getColumnMetaData().containsColumn(Name.valueOf(column))) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new ChangeComplexListRowAction<>(attributeNode, this.listKey.stringValue(), this, TableColumnContainer::clearColumn));
            }
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Limits the events this listener receives to table definition nodes, which is why
        // nodeChanged can cast the node.
        return NodeClassSet.of(TableDefinitionNode.class);
    }

    private static TableColumnContainer createFromRepresentation(IDEContext context, IDENode owner, ReadableDataMap<Text, Data> representation) {
        // Builds a partial import handler over the project root node for resolving the table UUID.
        // Try-with-resources closes it as soon as the container is built.
        try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver())) {
            // The list key is read under "listKey", the same key as listKeyProperty, and the owner
            // is cast to AttributeNode.
            return new TableColumnContainer((AttributeNode) owner, importHandler, representation, ((VarChar) representation.get(Text.valueOf("listKey"))).stringValue());
        }
    }

    /**
     * Row transformer for ChangeComplexListRowAction; it changes the given container in place and
     * returns it, leaving the table untouched.
     */
    private static TableColumnContainer clearColumn(IDEContext ctx, TableColumnContainer container) {
        container.column = Name.NIL;
        return container;
    }

    /**
     * Row transformer used when the table is deleted from the "nameColumn" list; it empties both
     * the column and the table reference.
     */
    private static TableColumnContainer clearTableAndColumn(IDEContext ctx, TableColumnContainer container) {
        container.column = Name.NIL;
        container.tableReference.clear(ctx.getExternalAccessManager().getNodeResolver());
        return container;
    }
}
