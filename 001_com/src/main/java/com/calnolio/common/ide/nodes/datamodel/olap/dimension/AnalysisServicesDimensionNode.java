/*
 * Models an OLAP dimension as a node in the IDE tree. The node holds a reference to a key element
 * attribute, ordered lists of attribute and attribute-hierarchy references, and settings for the
 * unknown member and the all member. It reads these from an import map and writes them to an
 * export map. It keeps the references in step when the referenced nodes are killed, re-keyed or
 * changed, validates the attribute structure, and builds an ASSLDimension from it. Edits by
 * property name go through the operations registered in initEditControllerProperties. On creation,
 * finalizeCreation queues an ElementAttributeCreator, which creates the key element attribute
 * child and then points KEY_ATTRIBUTE at it.
 */
package com.calnolio.common.ide.nodes.datamodel.olap.dimension;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.olap.dimension.AnalysisServicesDimensionConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.ASSLDimension;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnalysisServicesDimensionNode extends AbstractIDENode implements ActivatableIDENode, IDENodeListener {

    /**
     * These constants are both the keys in the import/export map and the property names used by
     * the change operations and property events. The activation flag instead uses the literal
     * "activated", which must stay identical in the import constructor and in
     * fillInAdditionalProperties.
     */
    public static final String KEY_ATTRIBUTE = "ASDimensionNodeKeyAttribute";
    public static final String UNKNOWN_MEMBER_VISIBLE = "ASDimensionNodeUnknownMemberVisible";
    public static final String UNKNOWN_MEMBER_NAME = "ASDimensionNodeUnknownMemberName";
    public static final String SET_ALL_MEMBER_NAME = "ASDimensionNodeSetAllMemberName";
    public static final String ALL_MEMBER_NAME = "ASDimensionNodeAllMemberName";
    public static final String ATTRIBUTE_LIST = "ASDimensionNodeAttributeList";
    public static final String ATTRIBUTE_HIERARCHIES = "ASDimensionNodeAttributeHierarchies";
    /**
     * Creates the element attribute child of a new dimension and makes it the dimension's key
     * attribute. It stores the dimension's DashboardDataKey, not the node itself, and each step
     * resolves the dimension again through the NodeResolver within the project.
     */
    public static class ElementAttributeCreator extends CreateNodeAction.DefaultNodeCreator {

        private final DashboardDataKey dimensionKey;

        public ElementAttributeCreator(Identifier nodeName, AnalysisServicesDimensionNode dimension) {
            super(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_ELEMENT_ATTRIBUTE_NODE), new NewNodeConfigurationContainer(
                    nodeName, IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_ELEMENT_ATTRIBUTE_NODE), dimension));

            this.dimensionKey = dimension.createDashboardDataKey();
        }

        @Override
        public AbstractIDENode createNewNode(IDEContext context) {
            // After the child exists, the dimension is scheduled for validation. doValidate
            // depends on the key attribute that this creation is about to set.
            AbstractIDENode createdNode = super.createNewNode(context);
            // The project here comes from the root node of the IDE panel and is cast to
            // ProjectNode. finalizeCreation instead takes it from the created node.
            ProjectNode project = (ProjectNode) context.getIDEPanel().propRootNode().get();
            context.getNodeManager().scheduleValidation(findDimensionNode(context, project));
            return createdNode;
        }

        @Override
        public void finalizeCreation(IDEContext context, AbstractIDENode createdNode) {
            ProjectNode project = createdNode.getProjectNode();
            // Sets KEY_ATTRIBUTE on the dimension to the newly created node. The setting is handed
            // to the action handler rather than applied directly, so it goes through
            // KeyAttributeOperation.
            context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                    new PropertyChangeAction(context, findDimensionNode(context, project), KEY_ATTRIBUTE, createdNode));
        }

        private IDENode findDimensionNode(IDEContext context, ProjectNode project) {
            IDEExternalAccessManager externalAccessManager = context.getExternalAccessManager();
            NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
            return nodeResolver.findNode(project, dimensionKey);
        }
    }

    /**
     * Owned by this node. Readers resolve it through a NodeResolver, and the result can be null;
     * doValidate checks for that.
     */
    private final NodeReference<ElementAttributeNode> keyAttribute = new NodeReference<>(this);
    /**
     * List order matters. getASSLDimension walks both lists in this order, and childAdded appends
     * each new row at the end.
     */
    private final List<NodeReferenceComplexProperty<AttributeNode>> attributes = new ArrayList<>();
    private final List<NodeReferenceComplexProperty<AttributeHierarchyNode>> attributeHierarchies = new ArrayList<>();

    /**
     * These defaults apply only to nodes created in the IDE. The import constructor overwrites all
     * five fields with plain casts, so an import map that lacks one of these keys leaves that
     * field null.
     */
    private Bool unknownMemberVisible = Bool.FALSE;
    private Text unknownMemberName = Text.NIL;
    private Bool setAllMemberName = Bool.FALSE;
    private Text allMemberName = Text.NIL;
    private Bool activated = Bool.TRUE;

    public AnalysisServicesDimensionNode(IDEContext context, NewNodeConfigurationContainer newNodeConfig) {
        super(context, newNodeConfig);
    }

    public AnalysisServicesDimensionNode(ImportHandler importHandler, Map<String, Data> importMap) {
        super(importHandler, importMap);

        // Each value is cast straight from the map, and no default is applied.
        this.unknownMemberVisible = (Bool) importMap.get(UNKNOWN_MEMBER_VISIBLE);
        this.unknownMemberName = (Text) importMap.get(UNKNOWN_MEMBER_NAME);
        this.setAllMemberName = (Bool) importMap.get(SET_ALL_MEMBER_NAME);
        this.allMemberName = (Text) importMap.get(ALL_MEMBER_NAME);
        this.activated = (Bool) importMap.get("activated");

        // Restores the key attribute reference from the UUID stored under KEY_ATTRIBUTE.
        keyAttribute.initByUUID(importHandler, importMap, KEY_ATTRIBUTE, this);

        // Each list entry is a map that becomes one NodeReferenceComplexProperty, and stored order
        // is kept. The same pattern restores the hierarchy list below.
        PropertyData.<ReadableDataMap<Text, Data>>getReadableDataList(importMap, ATTRIBUTE_LIST)
                .forEach(map -> attributes.add(new NodeReferenceComplexProperty<>(importHandler, this, map)));
        PropertyData.<ReadableDataMap<Text, Data>>getReadableDataList(importMap, ATTRIBUTE_HIERARCHIES)
                .forEach(map -> attributeHierarchies.add(new NodeReferenceComplexProperty<>(importHandler, this, map)));
    }

    /**
     * Checks that every attribute used by a hierarchy is also in this dimension's attribute list.
     * A hierarchy or attribute reference that does not resolve is skipped without an error.
     * Example: hierarchy H uses attributes A and B, and the dimension lists only A; this gives one
     * error naming B and H.
     */
    private void validateHierarchyAttributes(ValidationResult result, NodeResolver nodeResolver) {
        attributeHierarchies.stream().map(hierarchy -> hierarchy.getNode(nodeResolver)).filter(Objects::nonNull)
                .forEach(hierarchy -> hierarchy.getAttributesList().stream()
                        .map(attribute -> attribute.getAttributeNode(nodeResolver))
                        .filter(reference -> reference != null
                                && !attributes.stream().anyMatch(property -> property.pointsToNode(reference))).forEach(
                                reference -> result.error(UIText.textDE(
                                        "Das Attribut '%1' aus der Attributhierarchie '%2' gehört nicht zur Dimension!")
                                        .param("%1", reference.getName()).param("%2", hierarchy.getName()).build())));
    }

    /**
     * The same membership check, applied to attribute relations. For each resolvable listed
     * attribute, every resolvable relation target must be pointed to by some entry in attributes.
     * Example: A relates to C, and C is not listed; this gives one error naming A and C.
     */
    private void validateAttributeRelations(ValidationResult result, NodeResolver nodeResolver) {
        attributes.stream().map(attribute -> attribute.getNode(nodeResolver)).filter(Objects::nonNull)
                .forEach(attribute -> attribute.getAttributeRelations().stream()
                        .map(relation -> relation.getAttribute(nodeResolver))
                        .filter(relation -> relation != null
                                && !attributes.stream().anyMatch(property -> property.pointsToNode(relation)))
                        .forEach(relation -> result.error(UIText.textDE(
                                "Das Attribut '%1' steht in Beziehung zu dem Attribut '%2', das nicht zur Dimension gehört!")
                                .param("%1", attribute.getName()).param("%2", relation.getName()).build())));
    }

    /**
     * Registers the editor tabs for this node type and the operations through which changes by
     * property name reach this node's private setters. The two list properties use the default
     * list operation, wired to the getters that return the live list fields.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE,
                AnalysisServicesDimensionConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new KeyAttributeOperation(),
                new UnknownMemberVisibleOperation(), new UnknownMemberNameOperation(),
                new SetAllMemberNameOperation(), new AllMemberNameOperation(),
                new DefaultListPropertyChangeOperation<>(ATTRIBUTE_LIST,
                        AnalysisServicesDimensionNode::getAttributes),
                new DefaultListPropertyChangeOperation<>(ATTRIBUTE_HIERARCHIES,
                        AnalysisServicesDimensionNode::getAttributeHierarchies));

        // Adds the interface's operation for the activation flag.
        ActivatableIDENode.registerPropertyChangeOperation();
    }

    @Override
    public void setActivationFlag(IDEContext context, Bool activated) {
        // Assigns the flag directly. The context argument is not used, and no follow-up action is
        // triggered here.
        this.activated = activated;
    }

    @Override
    public Bool getActivationFlag() {
        return activated;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.DIMENSION_ELEMENT;
    }

    public Bool getUnknownMemberVisible() {
        return unknownMemberVisible;
    }

    public Text getUnknownMemberName() {
        return unknownMemberName;
    }

    public Bool getIsSetAllMemberName() {
        return setAllMemberName;
    }

    public Text getAllMemberName() {
        return allMemberName;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes this node.
     */
    public List<NodeReferenceComplexProperty<AttributeNode>> getAttributes() {
        return attributes;
    }

    public List<NodeReferenceComplexProperty<AttributeHierarchyNode>> getAttributeHierarchies() {
        return attributeHierarchies;
    }

    /**
     * Can return null. doValidate treats null as having no key attribute and skips the key-related
     * checks.
     */
    public ElementAttributeNode getKeyAttribute(NodeResolver nodeResolver) {
        return keyAttribute.getNode(nodeResolver);
    }

    /**
     * Builds the ASSL model in two passes over the resolved attributes. The first pass collects
     * every ASSL attribute by name. The second pass links sort attributes and relations by name
     * lookups. Hierarchies are built afterwards from the finished map. Every reference must
     * resolve, because nulls are not filtered here as they are in validation.
     */
    public ASSLDimension getASSLDimension(Map<String, SQLTable> tables, NodeResolver nodeResolver) {
        // Attributen sammeln
        List<AttributeNode> sortedAttributeList = attributes.stream()
                .map(attribute -> attribute.getNode(nodeResolver)).collect(Collectors.toList());

        // ASSL-Attribute nach Namen mappen
        Map<String, ASSLAttribute> attributesMappedByIdentifier = new LinkedHashMap<>();
        // This local shadows the field of the same name. The key used here is whichever ASSL
        // attribute reports usage KEY, not the field's reference.
        ASSLAttribute keyAttribute = null;
        for (AttributeNode attribute : sortedAttributeList) {
            // This local shadows the attributes field for the rest of the loop body.
            List<ASSLAttribute> attributes = attribute.getASSLAttributes(tables, nodeResolver);

            for (ASSLAttribute assl : attributes) {
                // If several ASSL attributes report KEY, the last one in list order wins.
                if (assl.getAttributeUsage() == ASSLAttribute.AttributeUsage.KEY) {
                    keyAttribute = assl;
                }
                // On a duplicate name the later ASSL attribute replaces the value, but the
                // LinkedHashMap keeps the key's first insertion position.
                attributesMappedByIdentifier.put(assl.getName(), assl);
            }
        }
        // Java assertions run only when enabled. Otherwise a null key is passed on to
        // ASSLDimension unchanged.
        assert keyAttribute != null : "no key attribute!";

        // AttributeRelations erstellen
        for (AttributeNode attribute : sortedAttributeList) {
            // The lookup relies on each node's toString matching the name of its ASSL attribute. A
            // mismatch yields null here.
            ASSLAttribute assl = attributesMappedByIdentifier.get(attribute.toString());

            // The sort attribute is found by the same name lookup and attached as the child index
            // attribute.
            if (attribute.isSortedByAttribute().booleanValue()) {
                ASSLAttribute sortAssl = attributesMappedByIdentifier.get(attribute.getSortAttribute(nodeResolver).toString());
                assl.setChildIndexAttribute(sortAssl);
            }

            // AttribbuteRelations
            for (AttributeRelationshipContainer relation : attribute.getAttributeRelations()) {
                // The relationship name is passed along as a plain string.
                ASSLAttribute related = attributesMappedByIdentifier.get(relation.getAttribute(nodeResolver).toString());
                assl.addAdditionalAttribute(related, relation.getRelationshipName().stringValue());
            }
        }

        // The raw list is sized to the number of hierarchies. It is filled in the order of
        // attributeHierarchies.
        ArrayList hierarchies = new ArrayList<>(attributeHierarchies.size());

        // Runs only after the map is complete and the relations are wired, because each hierarchy
        // is built from the map.
        attributeHierarchies.stream().map(attribute -> attribute.getNode(nodeResolver)).forEach(
                hierarchy -> hierarchies.add(hierarchy.getASSLHierarchy(attributesMappedByIdentifier, nodeResolver)));

        // The dimension is named by this node's toString. The attributes are passed in the map's
        // insertion order.
        return new ASSLDimension(toString(), keyAttribute, attributesMappedByIdentifier.values(), hierarchies,
                unknownMemberVisible.booleanValue(), unknownMemberName.stringValue(), setAllMemberName.booleanValue(),
                allMemberName.stringValue());
    }

    /**
     * Called when a node this one references is killed. The key element attribute may not be
     * deleted, so that case throws. Otherwise every attribute or hierarchy row that points to the
     * killed node gets a removal action. All removals are gathered into one compound action, which
     * runs only if it holds at least one action.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        if (keyAttribute.pointsToNode(killContext.getDashboardDataKey())) {
            throw new AssertionError("AttributeElement can not be killed");
        }

        CompoundAction action = new CompoundAction();

        attributes.stream().filter(property -> property.pointsToNode(killContext.getDashboardDataKey())).forEach(
                property -> action.addAction(new RemoveComplexListRowAction<>(this, ATTRIBUTE_LIST, property)));
        attributeHierarchies.stream().filter(property -> property.pointsToNode(killContext.getDashboardDataKey()))
                .forEach(property -> action.addAction(
                        new RemoveComplexListRowAction<>(this, ATTRIBUTE_HIERARCHIES, property)));

        if (!action.isEmpty()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // The key reference is updated through an action only when it pointed to the old key.
        if (keyAttribute.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction(this, KEY_ATTRIBUTE, keyChangeContext));
        }
        // Each row updates its own reference, and modifyComplexList gathers the resulting row
        // changes. Nothing runs if no row referred to the old key.
        ChangeComplexListRowAction.modifyComplexList(this, ATTRIBUTE_LIST, attributes,
                attribute -> attribute.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(context);
        ChangeComplexListRowAction.modifyComplexList(this, ATTRIBUTE_HIERARCHIES, attributeHierarchies,
                hierarchy -> hierarchy.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(context);
    }

    /**
     * Re-fires this node's property events so views show the changed referenced node. Only the key
     * attribute and the attribute list are checked; hierarchy rows are not.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent evt) {
        if (keyAttribute.pointsToNode(changedNode)) {
            // refresh gui
            firePropertyChangeEvent(context, KEY_ATTRIBUTE, null,
                    getKeyAttribute(context.getExternalAccessManager().getNodeResolver()));
        }
        if (attributes.stream().anyMatch(property -> property.pointsToNode(changedNode))) {
            // refresh gui
            firePropertyChangeEvent(context, ATTRIBUTE_LIST, null, attributes);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Lists the child node classes this dimension accepts.
        return NodeClassSet.of(ElementAttributeNode.class, AttributeNode.class, AttributeHierarchyNode.class);
    }

    @Override
    public void finalizeCreation(IDEContext context) {
        // The base work runs first. Then the key element attribute child is queued, named after
        // this dimension.
        super.finalizeCreation(context);

        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                new CreateNodeAction(createDashboardDataKey(),
                        new ElementAttributeCreator(getNodeName(), this), false, false));
    }

    /**
     * Writes the same keys that the import constructor reads, so the two must stay in step.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> exportMap) {
        exportMap.put(UNKNOWN_MEMBER_VISIBLE, unknownMemberVisible);
        exportMap.put(UNKNOWN_MEMBER_NAME, unknownMemberName);
        exportMap.put(SET_ALL_MEMBER_NAME, setAllMemberName);
        exportMap.put(ALL_MEMBER_NAME, allMemberName);
        exportMap.put("activated", activated);

        keyAttribute.fillPropertiesMap(KEY_ATTRIBUTE, exportMap);

        // Each row is exported as its persistent representation, in list order.
        exportMap.put(ATTRIBUTE_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(attributes)
                .map(NodeReferenceComplexProperty::getPersistentRepresentation))));
        exportMap.put(ATTRIBUTE_HIERARCHIES, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge
                .asYdkObjectIterable(attributeHierarchies).map(NodeReferenceComplexProperty::getPersistentRepresentation))));
    }

    /**
     * A new attribute or hierarchy child gets a row appended at the current end of the matching
     * list, through an action. With a null context, or while a paste is in progress, only the base
     * behaviour runs.
     */
    @Override
    protected void childAdded(@Nullable IDEContext context, AbstractIDENode node) {
        super.childAdded(context, node);

        if (context != null && !isPasteInProgress()) {
            if (node instanceof AttributeNode) {
                context.getActionHandler()
                        .executeNowUndoAfterCurrentAction(context,
                                new AddComplexListRowAction(this, ATTRIBUTE_LIST,
                                        new NodeReferenceComplexProperty<AttributeNode>(this, (AttributeNode) node,
                                                context.getExternalAccessManager().getNodeResolver()),
                                        attributes.size()),
                        true);
            }

            if (node instanceof AttributeHierarchyNode) {
                context.getActionHandler()
                        .executeNowUndoAfterCurrentAction(context,
                                new AddComplexListRowAction(this, ATTRIBUTE_HIERARCHIES,
                                        new NodeReferenceComplexProperty<AttributeHierarchyNode>(this,
                                                (AttributeHierarchyNode) node,
                                                context.getExternalAccessManager().getNodeResolver()),
                                        attributeHierarchies.size()),
                                true);
            }
        }

    }

    /**
     * Killing this node needs no work beyond the base class.
     */
    @Override
    protected void doKill(IDEContext context) {
        // nothing to do
    }

    /**
     * Reports errors when a key attribute exists: redundant relations reachable from the key, and
     * listed attributes that cannot be reached from the key through relations. It then checks
     * hierarchy and relation membership, checks that the all-member name is filled in, and checks
     * the project language level.
     */
    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccess) {
        NodeResolver nodeResolver = externalAccess.getNodeResolver();
        ElementAttributeNode keyAttribute = getKeyAttribute(nodeResolver);
        if (keyAttribute != null) {
            // A fresh empty set is passed on every call, so no state carries over between
            // validations.
            for (AttributeNode attribute : getKeyAttribute(nodeResolver)
                    .getRedundantRelations(new HashSet<>(), nodeResolver)) {
                result.error(UIText
                        .textDE("Es gibt redundante Attributbeziehungen zwischen '%1' und '%2'!")
                        .param("%1", Text.safeValueOf(getKeyAttribute(nodeResolver).toString()))
                        .param("%2", Text.safeValueOf(attribute.toString())).build());
            }

            attributes.forEach(reference -> {
                AttributeNode attribute = reference.getNode(nodeResolver);
                if (attribute != null) {
                    // The key attribute itself is exempt. Every other resolvable listed attribute
                    // must be dependent on the key. Example: the key relates to A but not to B, so
                    // B gets an error.
                    if (!Util.equals(attribute, keyAttribute)
                            && !keyAttribute.isDependent(attribute, new HashSet<>(), true)) {
                        result.error(UIText
                                .textDE(
                                        "Das Attribut '%1' ist nicht über Attributbeziehungen vom Elementattribut aus erreichbar!")
                                .param("%1", attribute.getName()).build());
                    }
                }
            });
        }

        // check attribute relations within hierarchies - all attributes must be
        // inside the dimension
        validateHierarchyAttributes(result, nodeResolver);

        // check attribute relations within all attributes
        validateAttributeRelations(result, nodeResolver);

        // ALL-Membername must be filled
        if (setAllMemberName.isTrue() && StringUtil.isEmpty(allMemberName.toString())) {
            // Example: setAllMemberName is true and allMemberName is NIL or empty, which gives
            // this error.
            result.error(UIText.DE("Bitte geben Sie einen Namen für das All-Element an!"));
        }

        // Projects with a language level below V112 are marked as having an invalid version.
        if (getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0) {
            result.invalidVersion();
        }
    }

    /**
     * Turning visibility off also resets a non-NIL unknown member name to NIL. The reset runs as a
     * property change joined to the current action, so it goes through UnknownMemberNameOperation
     * instead of changing the field directly.
     */
    private void setUnknownMemberVisible(IDEContext context, Bool unknownMemberVisible) {
        this.unknownMemberVisible = unknownMemberVisible;
        if (unknownMemberVisible.isFalse() && !this.unknownMemberName.isNIL()) {
            PropertyChangeAction.executeWithCurrentAction(context, this, UNKNOWN_MEMBER_NAME, Text.NIL);
        }
    }

    private void setUnknownMemberName(Text unknownMemberName) {
        this.unknownMemberName = unknownMemberName;
    }

    /**
     * Same rule for the all member. Example: switching the flag to false while allMemberName holds
     * a name resets the name to NIL through ALL_MEMBER_NAME.
     */
    private void setSetAllMemberName(IDEContext context, Bool setAllMemberName) {
        this.setAllMemberName = setAllMemberName;
        if (this.setAllMemberName.isFalse() && !this.allMemberName.isNIL()) {
            PropertyChangeAction.executeWithCurrentAction(context, this, ALL_MEMBER_NAME, Text.NIL);
        }
    }

    private void setAllMemberName(Text allMemberName) {
        this.allMemberName = allMemberName;
    }

    /**
     * Gives the generic reference operation access to the keyAttribute field. The nodeResolver
     * argument is not needed for that.
     */
    private static class KeyAttributeOperation
            extends AbstractNodeReferencePropertyChangeOperation<AnalysisServicesDimensionNode, ElementAttributeNode> {

        public KeyAttributeOperation() {
            super(KEY_ATTRIBUTE);
        }

        @Override
        public NodeReference<ElementAttributeNode> getNodeReference(NodeResolver nodeResolver,
                AnalysisServicesDimensionNode node) {
            return node.keyAttribute;
        }
    }

    /**
     * In this operation and the three below, doSetValue stores the value through the node's
     * setter. It reports a change when there was no old value or the value differs. Example: FALSE
     * replaced by FALSE reports false.
     */
    private static class UnknownMemberVisibleOperation
            extends AbstractPropertyChangeOperation<AnalysisServicesDimensionNode, Bool> {

        @Override
        public String getPropertyName() {
            return UNKNOWN_MEMBER_VISIBLE;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AnalysisServicesDimensionNode rootNode, Bool oldValue,
                Bool newValue) {
            // This setter can queue a follow-up change that resets the unknown member name.
            rootNode.setUnknownMemberVisible(context, newValue);
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public Bool getValue(IDEContext context, AnalysisServicesDimensionNode rootNode) {
            return rootNode.getUnknownMemberVisible();
        }

    }

    /**
     * Stores the value directly, with no follow-up action.
     */
    private static class UnknownMemberNameOperation
            extends AbstractPropertyChangeOperation<AnalysisServicesDimensionNode, Text> {

        @Override
        public String getPropertyName() {
            return UNKNOWN_MEMBER_NAME;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AnalysisServicesDimensionNode rootNode, Text oldValue,
                Text newValue) {
            rootNode.setUnknownMemberName(newValue);
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public Text getValue(IDEContext context, AnalysisServicesDimensionNode rootNode) {
            return rootNode.getUnknownMemberName();
        }

    }

    /**
     * The setter here can queue a reset of the all-member name.
     */
    private static class SetAllMemberNameOperation
            extends AbstractPropertyChangeOperation<AnalysisServicesDimensionNode, Bool> {

        @Override
        public String getPropertyName() {
            return SET_ALL_MEMBER_NAME;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AnalysisServicesDimensionNode rootNode, Bool oldValue,
                Bool newValue) {
            rootNode.setSetAllMemberName(context, newValue);
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public Bool getValue(IDEContext context, AnalysisServicesDimensionNode rootNode) {
            return rootNode.getIsSetAllMemberName();
        }

    }

    /**
     * Stores the value directly. doValidate checks it for emptiness while setAllMemberName is
     * true.
     */
    private static class AllMemberNameOperation
            extends AbstractPropertyChangeOperation<AnalysisServicesDimensionNode, Text> {

        @Override
        public String getPropertyName() {
            return ALL_MEMBER_NAME;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AnalysisServicesDimensionNode rootNode, Text oldValue,
                Text newValue) {
            rootNode.setAllMemberName(newValue);
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public Text getValue(IDEContext context, AnalysisServicesDimensionNode rootNode) {
            return rootNode.getAllMemberName();
        }

    }

}
