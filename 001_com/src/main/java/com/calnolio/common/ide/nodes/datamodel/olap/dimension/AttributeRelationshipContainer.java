/*
 * Holds one related-attribute entry of an attribute node: a reference to another attribute node
 * plus a relationship name, kept as a row of the owner's "attributeRelations" complex list. A
 * container is built in one of three ways: fresh from a node, from a persisted data map through an
 * import handler, or as a copy. toDataMap and fromPropertyMap convert to and from the persisted
 * form under the ATTRIBUTE and RELATIONSHIPNAME keys. As a node listener, the container removes
 * its row when the referenced node is killed and rewrites the stored key when that node is
 * rekeyed. Any reported node change schedules validation of the owner.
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
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Contains both the attribute reference and the relationship name for a related attribute.
 */
public class AttributeRelationshipContainer implements ComplexProperty<ReadableDataMap<Text, Data>>, IDENodeListener {
    /**
     * Keys of the persisted property map: toDataMap writes both, and the import constructor reads
     * them back, so changing a value breaks reading maps written with the old key.
     */
    public static final String ATTRIBUTE = "attributeColumnContainer";
    public static final String RELATIONSHIPNAME = "relationShipColumn";

    /**
     * Starts as NIL and is reset to NIL by setAttribute whenever the new reference no longer
     * resolves to a node.
     */
    private Name relationshipName = Name.NIL;
    private NodeReference<AttributeNode> attributeReference;
    private AttributeNode ownerNode;

    /**
     * Creates a new container with the given value for the attribute.
     *
     * @param ownerNode    the node that owns the container
     * @param nodeResolver the resolver to use during the creation of the container
     * @param newNode      the new attribute for the container
     */
    public AttributeRelationshipContainer(AttributeNode ownerNode, NodeResolver nodeResolver, AttributeNode newNode) {
        this.ownerNode = ownerNode;
        // The reference is created against the owner and is handed this container, which
        // implements IDENodeListener, together with the resolver.
        attributeReference = new NodeReference<>(ownerNode);
        attributeReference.setNewNode(newNode, nodeResolver, this);
    }

    protected AttributeRelationshipContainer(AttributeNode ownerNode, ImportHandler handler, ReadableDataMap<Text, Data> map) {
        // The persisted map is unwrapped to a plain map; the relationship name is cast straight
        // from it with no default applied.
        Map propertyMap = PropertyMapDataUtil.unwrapPropertyMap(map);
        this.relationshipName = (Name) propertyMap.get(RELATIONSHIPNAME);
        attributeReference = new NodeReference<>(ownerNode);
        // The attribute reference is rebuilt from the UUID stored under ATTRIBUTE and resolved
        // through the import handler rather than a node resolver.
        attributeReference.initByUUID(handler, propertyMap, ATTRIBUTE, this);
        this.ownerNode = ownerNode;
    }

    private AttributeRelationshipContainer(AttributeRelationshipContainer copy, NodeResolver nodeResolver) {
        // A copy takes the owner, the resolved attribute and the relationship name.
        this(copy.ownerNode, nodeResolver, copy.getAttribute(nodeResolver));
        this.relationshipName = copy.relationshipName;
    }

    /**
     * The copy gets a fresh reference, set to whatever node the original resolves to with the
     * given resolver, plus the original's relationship name.
     */
    public static AttributeRelationshipContainer copy(AttributeRelationshipContainer original, NodeResolver resolver) {
        return new AttributeRelationshipContainer(original, resolver);
    }

    public AttributeNode getAttribute(NodeResolver resolver) {
        return attributeReference.getNode(resolver);
    }

    public boolean setAttribute(AttributeNode newAttribute, NodeResolver nodeResolver) {
        // A node may not relate to itself: passing the owner returns false and leaves both the
        // reference and the name unchanged.
        if (Util.equals(this.ownerNode, newAttribute)) {
            return false;
        }

        attributeReference.setNewNode(newAttribute, nodeResolver, this);
        // If the new attribute does not resolve, for example because null was passed, the
        // relationship name is cleared as well, so no name is kept without an attribute.
        if (attributeReference.getNode(nodeResolver) == null) {
            relationshipName = Name.NIL;
        }
        return true;
    }

    public Name getRelationshipName() {
        return relationshipName;
    }

    public boolean setRelationshipName(Name relationshipName) {
        // Returns false for an unchanged name so callers can tell a no-op apart; equals is called
        // on the current value, which starts as Name.NIL.
        if (this.relationshipName.equals(relationshipName)) {
            return false;
        }
        this.relationshipName = relationshipName;
        return true;
    }

    @Override
    public void kill(IDEContext context) {
        attributeReference.kill(context.getExternalAccessManager().getNodeResolver());
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Rebuilds a container from the map produced by getPersistentRepresentation, using the
        // node it is given as the owner.
        return AttributeRelationshipContainer::fromPropertyMap;
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        return toDataMap();
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKilledContext) {
        // Reacts only when the killed node is the referenced one: this row is then removed from
        // the owner's attributeRelations list through the action handler.
        if (attributeReference.pointsToNode(nodeKilledContext.getDashboardDataKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new RemoveComplexListRowAction(
                    ownerNode,
                    "attributeRelations",
                    this
            ), true);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // When the referenced node's key changes, the row is replaced through a
        // ChangeComplexListRowAction whose function updates the stored key on the container it
        // receives and returns that container.
        if (attributeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new ChangeComplexListRowAction(
                    ownerNode,
                    "attributeRelations",
                    this,
                    (changeContext, container) -> {
                        ((AttributeRelationshipContainer) container).attributeReference.updateNodeKey(changeContext.getExternalAccessManager().getNodeResolver(), keyChangeContext);
                        return container;
                    }
            ));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode ideNode, PropertyChangeEvent propertyChangeEvent) {
        // Any change of a listened node re-validates the owner, because the owner's validation
        // covers its relationship rows.
        context.getNodeManager().scheduleValidation(ownerNode);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(AttributeNode.class);
    }

    protected ReadableDataMap<Text, Data> toDataMap() {
        Map propertyMap = new HashMap<>();
        attributeReference.fillPropertiesMap(ATTRIBUTE, propertyMap);
        // The name is stored as is, including NIL, next to the reference properties written just
        // above.
        propertyMap.put(RELATIONSHIPNAME, relationshipName);
        return PropertyMapDataUtil.wrapPropertyMap(propertyMap);
    }

    private static AttributeRelationshipContainer fromPropertyMap(IDEContext context, IDENode node, ReadableDataMap<Text, Data> map) {
        // The partial import handler is opened in try-with-resources over the project root node,
        // so it is closed once the container has been built.
        try (PartialImportHandler handler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver())) {
            return new AttributeRelationshipContainer((AttributeNode) node, handler, map);
        }
    }
}
