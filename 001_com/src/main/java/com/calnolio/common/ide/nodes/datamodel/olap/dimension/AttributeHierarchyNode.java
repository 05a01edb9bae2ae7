/*
 * Keeps an ordered list of references to attribute nodes that together form one OLAP hierarchy,
 * plus an optional all-member name. The node is either created empty or rebuilt from an imported
 * data map, and fillInAdditionalProperties writes the same two keys back, so import and export
 * must agree on ATTRIBUTE_LIST and ALL_MEMBER_NAME. As a node listener it removes rows whose
 * attribute is killed, updates references whose node key changes, and reschedules validation when
 * a watched node changes. getASSLHierarchy then maps the list, in order, onto attributes generated
 * elsewhere.
 */
package com.calnolio.common.ide.nodes.datamodel.olap.dimension;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.olap.dimension.AttributeHierarchyConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.ASSLHierarchy;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeHierarchyNode extends AbstractIDENode implements IDENodeListener {
    /**
     * Returned by getSupportedNodeClasses; AttributeNode is the only class in the set.
     */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES =
        NodeClassSet.of(AttributeNode.class);
    /**
     * Serves both as the data-map key for the container list and as the property name used by
     * AttributeListChangeOperation and by the list-row actions in nodeKilled and nodeKeyChanged.
     */
    public static final String ATTRIBUTE_LIST = "attributeList";
    /**
     * Serves both as the data-map key for the all-member name and as the property name of
     * MemberNameChangeOperation.
     */
    public static final String ALL_MEMBER_NAME = "MemberName";

    /**
     * Order is meaningful: index 0 is the first level, which doValidate exempts from the
     * aggregatable check, and getASSLHierarchy keeps this order. getAttributesList hands out this
     * list itself, so callers work on the live list.
     */
    private final List<AttributeContainer> attributeContainers = new ArrayList<>();
    /**
     * Set to Text.NIL for new nodes. After import it holds whatever the map had under
     * ALL_MEMBER_NAME, which is null if the key is absent, hence the null check in
     * getASSLHierarchy.
     */
    private Text memberName;

    /**
     * Only assigns the field; no event is fired here. Edits go through MemberNameChangeOperation.
     */
    public void setAllMemberName(Text memberName) {
        this.memberName = memberName;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ATTRIBUTE_HIERACHY_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.ATTRIBUTE_HIERARCHY;
    }

    public AttributeHierarchyNode(IDEContext context, NewNodeConfigurationContainer configContainer) {
        super(context, configContainer);
        this.memberName = Text.NIL;
    }

    public AttributeHierarchyNode(ImportHandler importHandler, Map<String, Data> dataMap) {
        super(importHandler, dataMap);
        // Both casts assume the map's value types and throw ClassCastException on anything else. A
        // missing ATTRIBUTE_LIST leaves the hierarchy empty.
        this.memberName = (Text) dataMap.get(ALL_MEMBER_NAME);

        ReadableDataList dataList = (ReadableDataList) dataMap.get(ATTRIBUTE_LIST);
        if (dataList != null) {
            for (Object data : dataList) {
                // Each element is expected to be a ReadableDataMap in the shape
                // AttributeContainer.toDataMap writes.
                attributeContainers.add(new AttributeContainer(this, importHandler, (ReadableDataMap) data));
            }
        }
    }
    
    public List<AttributeContainer> getAttributesList() {
        return attributeContainers;
    }

    public Text getAllMemberName() {
        return Text.valueOf(memberName);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }
    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
        // All removals go into one compound action so they execute together, and executeIfNotEmpty
        // skips the action when no row pointed to the killed node.
        CompoundAction action = new CompoundAction();

        for (AttributeContainer container : attributeContainers) {
            if (container.nodeKilled(killContext).isKill()) {
                action.addAction(new RemoveComplexListRowAction<>(this, ATTRIBUTE_LIST, container));
            }
        }
        action.executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        // Only containers that point to the old key return a real modifier; all others return
        // noOp, so unaffected rows are left untouched.
        ChangeComplexListRowAction.modifyComplexList(this, ATTRIBUTE_LIST, attributeContainers, (container)
                -> container.nodeKeyChanged(keyChangeContext)
        ).executeIfNotEmpty(ideContext);
    }
    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode idenode, PropertyChangeEvent propertyChangeEvent) {
        // A change to a referenced attribute, such as its aggregatable or hierarchy-enabled flag,
        // can change this node's validation result, so validation is rescheduled.
        ideContext.getNodeManager().scheduleValidation(this);
    }

    @Override
    protected void doKill(IDEContext context) {}

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> dataMap) {
        dataMap.put(ALL_MEMBER_NAME, memberName);
        // Each container is serialized through toDataMap into a ReadableDataList, the structure
        // the import constructor reads back.
        dataMap.put(
            ATTRIBUTE_LIST,
            ReadableDataList.valueOf(IList.ofAll(
                JdkCollectionBridge.asYdkObjectIterable(attributeContainers).map(AttributeContainer::toDataMap)
            ))
        );
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        List<AttributeContainer> attributes = this.getAttributesList();
        StringBuilder notAggregatableNodes = new StringBuilder();
        StringBuilder attributesWithDisabledHierarchy = new StringBuilder();

        for (int i = 0; i < attributes.size(); i++) {
            // References that do not resolve return null and are skipped by both checks.
            AttributeNode attrNode = attributes.get(i).getAttributeNode(externalAccessManager.getNodeResolver());
            if (attrNode != null) {

                // Prüfe Aggregierbarkeit (außer bei der ersten Ebene)
                if (i > 0 && attrNode.isAggregatable().isFalse()) {
                    // A separator is added only before the second and later names. For example,
                    // non-aggregatable attributes at levels 2 and 3 give "L2, L3".
                    if (!notAggregatableNodes.toString().isEmpty()) {
                        notAggregatableNodes.append(", ");
                    }
                    notAggregatableNodes.append(attrNode.toString());
                }

                // Prüfe, ob Hierarchy aktiviert ist
                if (attrNode.getAttributeHierarchyEnabled().isFalse()) {
                    if (!attributesWithDisabledHierarchy.toString().isEmpty()) {
                        attributesWithDisabledHierarchy.append(", ");
                    }
                    attributesWithDisabledHierarchy.append(attrNode.toString());
                }
            }
        }

        // Fehler für nicht aggregierbare Attribute
        if (!notAggregatableNodes.toString().isEmpty()) {
            // One error lists every offending attribute instead of producing one error per
            // attribute.
            result.error(
                UIText.textDE("Attribute unterhalb der ersten Ebene müssen aggregierbar sein: %1")
                    .param("%1", Text.safeValueOf(notAggregatableNodes.toString()))
                    .build()
            );
        }

        // Fehler für deaktivierte Attribute
        if (!attributesWithDisabledHierarchy.toString().isEmpty()) {
            result.error(
                UIText.textDE("Alle Attribute einer Hierarchie müssen aktiviert sein: %1")
                    .param("%1", Text.safeValueOf(attributesWithDisabledHierarchy.toString()))
                    .build()
            );
        }

        // Prüft, ob das Sprachlevel des Projekts mindestens V112 ist.
        if (getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0) {
            // This check runs independently of the two attribute checks, so a node can report
            // errors from both.
            result.invalidVersion();
        }
    }

    /**
     * The hierarchy is built in list order. Each entry is looked up by AttributeNode.toString(),
     * so generatedAttributes must be keyed by that same string. A missing key puts null at that
     * position.
     */
    public ASSLHierarchy getASSLHierarchy(Map<String, ASSLAttribute> generatedAttributes, NodeResolver nodeResolver) {
        List<ASSLAttribute> gnrtdAttrs = new ArrayList<>(attributeContainers.size());

        for (AttributeContainer container : attributeContainers) {
            final AttributeNode attributeNode = container.attributeNodeReference.getNode(nodeResolver);
            assert attributeNode != null;
            ASSLAttribute gnrtdAttr = generatedAttributes.get(attributeNode.toString());

            gnrtdAttrs.add(gnrtdAttr);
        }
        // The hierarchy is named by this node's toString(). A blank or whitespace-only member name
        // becomes null through trimToNull.
        return new ASSLHierarchy(
            toString(),
            memberName == null ? null : StringUtil.trimToNull(memberName.toString()),
            gnrtdAttrs
        );
    }

    /**
     * Registers the configuration and description tabs for this node's meta-info ID, plus the two
     * property change operations through which edits to ATTRIBUTE_LIST and ALL_MEMBER_NAME reach
     * the node.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ATTRIBUTE_HIERACHY_NODE, 
            AttributeHierarchyConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new AttributeListChangeOperation(), new MemberNameChangeOperation());
    }

    /**
     * Binds the generic list-edit machinery to the live attribute container list of a hierarchy
     * node.
     */
    private static class AttributeListChangeOperation extends AbstractListPropertyChangeOperation<AttributeHierarchyNode, AttributeContainer> {

        @Override
        public String getPropertyName() {
            return ATTRIBUTE_LIST;
        }

        @Override
        protected List<AttributeContainer> getList(IDEContext context, AttributeHierarchyNode attributeHierarchy) {
            return attributeHierarchy.getAttributesList();
        }

        @Override
        protected void setList(IDEContext context, AttributeHierarchyNode attributeHierarchy, List<AttributeContainer> list) {
            // Delegates entirely to the base implementation.
            super.setList(context, attributeHierarchy, list);
        }
    }

    private static class MemberNameChangeOperation extends AbstractPropertyChangeOperation<AttributeHierarchyNode, Text> {

        @Override
        public String getPropertyName() {
            return ALL_MEMBER_NAME;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AttributeHierarchyNode attributeHierarchy, Text oldValue, Text newValue) {
            attributeHierarchy.setAllMemberName(newValue);
            // Reports a change when the old value was null or differs from the new one. The setter
            // runs either way.
            return (oldValue == null || !oldValue.equals(newValue));
        }

        @Override
        public Text getValue(IDEContext context, AttributeHierarchyNode attributeHierarchy) {
            return attributeHierarchy.getAllMemberName();
        }
    }

    /**
     * One level of the hierarchy: a reference, owned by the hierarchy node, to a single
     * AttributeNode. It is persisted as a wrapped property map with the single key ATTRIBUTE_NODE.
     */
    public static class AttributeContainer implements ComplexProperty<ReadableDataMap<Text, Data>>,
                                                        NodeDependentProperty<AttributeContainer> {

        public static final String ATTRIBUTE_NODE = "attributeIDENode";
        
        private final NodeReference<AttributeNode> attributeNodeReference;
        private final AttributeHierarchyNode hierarchyNode;

        public AttributeContainer(AttributeHierarchyNode attributeHierarchyNode, NodeResolver nodeResolver,
                                  AttributeNode attribute) {
            this.hierarchyNode = attributeHierarchyNode;
            // The reference is created with the hierarchy node as its owner before the target is
            // set.
            attributeNodeReference = new NodeReference<>(attributeHierarchyNode);
            this.attributeNodeReference.setNewNode(attribute, nodeResolver, attributeHierarchyNode);
        }

        protected AttributeContainer(AttributeHierarchyNode attributeHierarchyNode, ImportHandler importHandler,
                                  ReadableDataMap<Text, Data> attributeData) {
            Map<String, Data> dataMap = PropertyMapDataUtil.unwrapPropertyMap(attributeData);
            this.hierarchyNode = attributeHierarchyNode;
            attributeNodeReference = new NodeReference<>(attributeHierarchyNode);
            // Resolves the attribute from the UUID stored under ATTRIBUTE_NODE, using the import
            // handler.
            attributeNodeReference.initByUUID(importHandler, dataMap, ATTRIBUTE_NODE, attributeHierarchyNode);
        }

        /**
         * The copy resolves the source's current attribute and builds a fresh NodeReference to it,
         * so the two containers do not share reference state.
         */
        private AttributeContainer(AttributeContainer attributeContainer, NodeResolver nodeResolver) {
            this(attributeContainer.hierarchyNode, nodeResolver,
                    attributeContainer.getAttributeNode(nodeResolver));
        }

        public static AttributeContainer copy(AttributeContainer attributeContainer, NodeResolver nodeResolver) {
            return new AttributeContainer(attributeContainer, nodeResolver);
        }

        public boolean setAttributNodeReference(@Nullable AttributeNode attributeNode, NodeResolver nodeResolver, Int32 additionalIndex) {
            // Returns whatever setNewNode reports, with the hierarchy node passed as owner.
            return this.attributeNodeReference.setNewNode(attributeNode, nodeResolver, hierarchyNode);
        }

        public AttributeNode getAttributeNode(NodeResolver nodeResolver) {
            return attributeNodeReference.getNode(nodeResolver);
        }


        protected ReadableDataMap<Text, Data> toDataMap() {
            Map<String, Data> resultMap = new HashMap<>();

            // The key written here is the one the import-handler constructor reads through
            // initByUUID.
            attributeNodeReference.fillPropertiesMap(ATTRIBUTE_NODE, resultMap);

            return PropertyMapDataUtil.wrapPropertyMap(resultMap);
        }
        
        private static AttributeContainer createContainer(IDEContext context, IDENode node, ReadableDataMap<Text, Data> dataMap) {
            // A short-lived PartialImportHandler rooted at the project node is used to rebuild the
            // container, and try-with-resources closes it afterwards.
            try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(),
                                                                        context.getExternalAccessManager().getNodeResolver())) {
                return new AttributeContainer((AttributeHierarchyNode) node, importHandler, dataMap);
             }
        }

        @Override
        public ReadableDataMap<Text, Data> getPersistentRepresentation() {
            return toDataMap();
        }

        @Override
        public void kill(IDEContext context) {
            // Releases this row's reference when the row itself is removed.
            attributeNodeReference.kill(context.getExternalAccessManager().getNodeResolver());
        }

        @NotNull
        @Override
        public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
            return AttributeContainer::createContainer;
        }

        @NotNull
        @Override
        public ObjectModifier<AttributeContainer> nodeKilled(@NotNull IDENodeKillContext killContext) {
            // The row is killed only when its reference points to the dashboard data key of the
            // killed node.
            if (attributeNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
                return ObjectModifier.kill();
            } else {
                return ObjectModifier.noOp();
            }
        }

        @NotNull
        @Override
        public ObjectModifier<AttributeContainer> nodeChanged(@NotNull IDENode modifiedNode, PropertyChangeEvent evt) {
            // Changes to the attribute never alter the stored reference; revalidation is handled
            // by the node-level nodeChanged.
            return ObjectModifier.noOp();
        }

        @NotNull
        @Override
        public ObjectModifier<AttributeContainer> nodeKeyChanged(@NotNull IDENodeKeyChangeContext keyChangeContext) {
            if (attributeNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
                // The modifier updates the existing container's reference in place and returns
                // that same instance rather than a new container.
                return (modifierContext, previous) -> {
                    previous.attributeNodeReference.updateNodeKey(
                        modifierContext.getExternalAccessManager().getNodeResolver(),
                        keyChangeContext
                    );
                    return previous;
                };
            } else {
                return ObjectModifier.noOp();
            }
        }
    }
}
