/*
 * Models one style rule in the IDE and turns it into an OuterRule for a style sheet. The rule
 * references one element selector node, an ordered chain of path selectors, a list of
 * property-assign nodes and a list of visual nodes to style. The two constructors create an empty
 * rule or restore one from a property map, and fillInAdditionalProperties writes back the same
 * keys that the import constructor reads. The edit controller reads and changes these properties
 * by name through the operations registered in initEditControllerProperties. As an
 * IDENodeListener, the node reacts to deleted or re-keyed nodes by running undoable actions that
 * drop or update its references to them.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultReadPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.style.NodeReferenceListRowBuilder;
import com.calnolio.common.ide.sections.style.PathSelectorRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;
import ln.ui_node.styling.UINodeStyleWorld;
import ln.ui_style.structure.ElementType;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.rules.ElementSelector;
import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.stylesheet.rules.PathSelector;
import ln.ui_style.styleworld.RuleBuilder;
import ln.ui_style.styleworld.StyleWorld;

import org.jetbrains.annotations.NotNull;

/**
 * Node that builds a {@link ln.ui_style.stylesheet.rules.OuterRule} from an {@link ElementSelector},
 * optional path selectors and the assigned style properties.
 */
public class StyleRuleNode extends AbstractIDENode implements RowBuilderConfigIDENode, StyleRuleElementTypeSupplier, IDENodeListener {

    /**
     * Derived, read-only property: it is never stored, its value comes from the referenced element
     * selector through getElementTypeIdentifier, and nodeKilled fires a change event for it when
     * that selector is removed.
     */
    public static final String PROPERTY_ELEMENT_TYPE = "styleRuleElementType";
    public static final String PROPERTY_ELEMENT_SELECTOR = "styleRuleElementSelector";
    public static final String PROPERTY_PROPERTY_ASSIGNS = "styleRulePropertyAssigns";
    public static final String PROPERTY_NODES_TO_STYLE = "styleRuleNodesToStyleList";
    public static final String PROPERTY_PATH_SELECTORS = "styleRulePathSelectors";

    /**
     * Shared by every instance. Each builder is bound to one of the property names above: the path
     * selectors, then the mandatory element selector reference, then the two reference lists.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            new PathSelectorRowBuilder(PROPERTY_PATH_SELECTORS),
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Elementselektor"), NodeClassType.ELEMENT_SELECTOR,
                    PROPERTY_ELEMENT_SELECTOR, NodeReferencePanel.NodeReferencePanelMode.MANDATORY)),
            new NodeReferenceListRowBuilder<StyleRuleNode, VisualIDENode>(UIText.DE("Knoten:"), PROPERTY_NODES_TO_STYLE, UIText.DE("Visuals"),
                    VisualIDENode.ALL_VISUAL_TYPES, NodeClassSet.WILD_CARD),
            new NodeReferenceListRowBuilder<StyleRuleNode, StylePropertyAssignNode>(UIText.DE("Properties:"), PROPERTY_PROPERTY_ASSIGNS, UIText.DE("Properties"),
                    NodeClassType.STYLE_PROPERTY_ASSIGN, NodeClassSet.of(StylePropertyAssignNode.class))
    );

    /**
     * Ordered chain in which order matters: createOuterRule treats index 0 as the root and places
     * the rule's own element selector after the last entry.
     */
    private final List<PathSelectorContainer> pathSelectors;
    private final NodeReference<ElementSelectorNode> elementSelectorReference;
    private final List<NodeReferenceComplexProperty<StylePropertyAssignNode>> propertyAssigns;
    private final List<NodeReferenceComplexProperty<VisualIDENode>> nodesToStyle;


    /**
     * Starts a new rule with an unset selector reference and empty lists.
     */
    public StyleRuleNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer);
        pathSelectors = new ArrayList<>();
        elementSelectorReference = new NodeReference<>(this);
        propertyAssigns = new ArrayList<>();
        nodesToStyle = new ArrayList<>();
    }

    /**
     * Restores a rule from its stored properties. A missing list key falls back to GENERIC_NIL and
     * so gives an empty list rather than a failure.
     */
    public StyleRuleNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);

        elementSelectorReference = new NodeReference<>(this);
        elementSelectorReference.initByUUID(importHandler, properties, PROPERTY_ELEMENT_SELECTOR, this);
        propertyAssigns = new ArrayList<>();
        PropertyData.loadReferenceComplexPropertyList(properties, PROPERTY_PROPERTY_ASSIGNS, propertyAssigns, importHandler, this);

        pathSelectors = new ArrayList<>();
        for (ReadableDataMap pathSelector : PropertyData.getReadableDataListOrDefault(properties, PROPERTY_PATH_SELECTORS, ReadableDataList.<ReadableDataMap>GENERIC_NIL())) {
            pathSelectors.add(new PathSelectorContainer(importHandler, this, PropertyMapDataUtil.unwrapPropertyMap(pathSelector)));
        }

        nodesToStyle = new ArrayList<>();
        for (ReadableDataMap readableDataMap : PropertyData.getReadableDataListOrDefault(properties, PROPERTY_NODES_TO_STYLE, ReadableDataList.<ReadableDataMap>GENERIC_NIL())) {
            nodesToStyle.add(new NodeReferenceComplexProperty<>(importHandler, this, readableDataMap));
        }
    }

    /**
     * Registers how the edit controller reads and changes each named property. The element
     * selector is handled as a node reference, the assigns and path selectors as plain lists, and
     * the element type as a read-only value computed from the selector. The nodes to style go
     * through the private nested operation. Also registers the row-builder tab and the description
     * tab for this node type.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerPropertyChangeOperation(
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_ELEMENT_SELECTOR, (StyleRuleNode t) -> t.elementSelectorReference),
                new DefaultListPropertyChangeOperation(PROPERTY_PROPERTY_ASSIGNS, t -> ((StyleRuleNode) t).propertyAssigns),
                new DefaultListPropertyChangeOperation(PROPERTY_PATH_SELECTORS, t -> ((StyleRuleNode) t).pathSelectors),
                new DefaultReadPropertyChangeOperation<>(PROPERTY_ELEMENT_TYPE,
                        (NodeResolver resolver, StyleRuleNode t) -> t.getElementTypeIdentifier(resolver)),
                new NodesToStyleListOperation()
        );
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_RULE,
                DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_STYLE_RULE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.NONE;
    }

    @Override
    protected void doKill(IDEContext ideContext) {
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {

        // Writes the same keys the import constructor reads, so a saved rule reloads with its
        // selector, assigns, path selectors and styled nodes; each list entry is stored as its
        // persistent representation.
        elementSelectorReference.fillPropertiesMap(PROPERTY_ELEMENT_SELECTOR, properties);

        PropertyData.fillReferenceComplexPropertyList(propertyAssigns, properties, PROPERTY_PROPERTY_ASSIGNS);

        properties.put(PROPERTY_PATH_SELECTORS, ReadableDataList.valueOf(
                IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(pathSelectors)
                        .map(PathSelectorContainer::getPersistentRepresentation))));

        properties.put(PROPERTY_NODES_TO_STYLE, ReadableDataList.valueOf(
                IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(nodesToStyle)
                        .map(NodeReferenceComplexProperty::getPersistentRepresentation))));
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // A selector reference that no longer resolves is reported the same way as an unset one.
        ElementSelectorNode elementSelectorNode = elementSelectorReference.getNode(externalAccessManager.getNodeResolver());
        if (elementSelectorNode == null) {
            validationResult.error(UIText.DE("Bitte w\u00e4hlen Sie einen Elementselektor!"));
        } else {
            Identifier elementTypeCompareIdentifier = elementSelectorNode.getElementType();
            // With a NIL element type no property check is done, so any assign passes. Otherwise
            // each resolvable assign must name a property the element type supports, and one error
            // is added per unsupported assign. Assigns that don't resolve are skipped here.
            if (!elementTypeCompareIdentifier.isNIL()) {
                UINodeStyleWorld styleWorld = (UINodeStyleWorld)StyleService.get().getUINodeStyleSheetManager().getStyleWorld();
                ElementType elementType = styleWorld.getElementType(elementTypeCompareIdentifier);
                for (NodeReferenceComplexProperty<StylePropertyAssignNode> propAssign : propertyAssigns) {
                    StylePropertyAssignNode propertyAssignNode = propAssign.getNode(externalAccessManager.getNodeResolver());
                    if (propertyAssignNode != null) {
                        if (!elementType.hasProperty(styleWorld.getProperty(propertyAssignNode.getPropertyIdentifier()))) {
                            validationResult.error(UIText.textDE("'%1' ist kein unterst\u00fctztes Property f\u00fcr den Elementtyp '%2'!")
                                    .param("%1", propertyAssignNode.getNodeName())
                                    .param("%2", elementTypeCompareIdentifier)
                                    .build());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
        // Stops after the first row that points to the killed node, so at most one styled-node row
        // is removed per kill. The removal goes through the action handler, so it can be undone.
        for (NodeReferenceComplexProperty<VisualIDENode> visualIDENodeNodeReferenceComplexProperty : nodesToStyle) {
            if (visualIDENodeNodeReferenceComplexProperty.pointsToNode(nodeKillContext.getDashboardDataKey())) {
                ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
                        new RemoveComplexListRowAction<>(this, PROPERTY_NODES_TO_STYLE, visualIDENodeNodeReferenceComplexProperty));
                break;
            }
        }
        // Clearing the selector also changes the derived element type, so a change event for that
        // property is fired as well, with NIL passed as both old and new value.
        if (elementSelectorReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_ELEMENT_SELECTOR, null);
            firePropertyChangeEvent(ideContext, PROPERTY_ELEMENT_TYPE, Identifier.NIL, Identifier.NIL);
        }
        // Each path selector works out for itself what the killed node means for it. A no-op
        // modifier leads to no action; otherwise one change action is run per affected row.
        for (PathSelectorContainer pathSelector : pathSelectors) {
            ComplexProperty.ObjectModifier modifier = pathSelector.nodeKilled(nodeKillContext);
            if (!modifier.isNoOp()) {
                ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
                        new ChangeComplexListRowAction(this, PROPERTY_PATH_SELECTORS, pathSelector, modifier));
            }
        }
        // Every assign that points to the killed node is removed through one compound action,
        // which runs only when it holds at least one removal.
        CompoundAction compoundAction = new CompoundAction();
        for (NodeReferenceComplexProperty<StylePropertyAssignNode> propAssign : propertyAssigns) {
            if (propAssign.pointsToNode(nodeKillContext.getDashboardDataKey())) {
                compoundAction.addAction(new RemoveComplexListRowAction<>(this, PROPERTY_PROPERTY_ASSIGNS, propAssign));
            }
        }
        if (!compoundAction.isEmpty()) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, compoundAction);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {

        // The selector reference and the entries of all three lists are moved from the old key to
        // the new one. For each list, modifyComplexList gathers the per-row changes and
        // executeIfNotEmpty runs them.
        if (elementSelectorReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
                    new NodeKeyUpdateAction(this, PROPERTY_ELEMENT_SELECTOR, nodeKeyChangeContext));
        }

        ChangeComplexListRowAction.modifyComplexList(
                this, PROPERTY_PROPERTY_ASSIGNS, propertyAssigns, (property -> property.nodeKeyChanged(nodeKeyChangeContext))
        ).executeIfNotEmpty(ideContext);

        ChangeComplexListRowAction.modifyComplexList(
                this, PROPERTY_PATH_SELECTORS, pathSelectors, (pathSelector -> pathSelector.nodeKeyChanged(nodeKeyChangeContext))
        ).executeIfNotEmpty(ideContext);

        ChangeComplexListRowAction.modifyComplexList(
                this, PROPERTY_NODES_TO_STYLE, nodesToStyle, (property -> property.nodeKeyChanged(nodeKeyChangeContext))
        ).executeIfNotEmpty(ideContext);
    }

    /**
     * Only kills and key changes affect the stored references, so other changes to referenced
     * nodes need no reaction here.
     */
    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
    }

    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public Identifier getElementTypeIdentifier(NodeResolver resolver) {
        // Backs the read-only element-type property; the result is NIL when no selector is set or
        // the reference no longer resolves.
        final ElementSelectorNode elementSelectorNode = elementSelectorReference.getNode(resolver);

        return elementSelectorNode == null ? Identifier.NIL : elementSelectorNode.getElementType();
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // The node classes this rule can reference: visuals to style, element selectors and
        // property assigns.
        return NodeClassSet.of(VisualIDENode.class, ElementSelectorNode.class, StylePropertyAssignNode.class);
    }

    /**
     * Builds the rule under an identifier made from this node's UUID. If the element selector does
     * not resolve, neither a selector nor any assign is added and an empty rule is returned.
     * Property assigns are added in list order, and unresolved ones are skipped.
     */
    OuterRule createOuterRule(StyleSheet styleSheet, StyleWorld styleWorld, NodeResolver nodeResolver) {
        RuleBuilder ruleBuilder = styleWorld.newRuleBuilder(styleSheet,
                (Identifier)Identifier.TYPE.convert(getUUID()));

        final ElementSelectorNode elementSelectorNode = elementSelectorReference.getNode(nodeResolver);
        if (elementSelectorNode != null) {
            // Without path selectors, the rule's own element selector stands alone.
            if (pathSelectors.isEmpty()) {
                ruleBuilder.addElementSelector(new ElementSelector(
                        elementSelectorNode.toSingleElementSelector(styleWorld)
                ));
            } else {
                // The first path selector is the root of the chain; each following selector is linked
                // by the path operation of its predecessor, and the rule's own selector comes last.
                IListBuilder<PathSelector> pathSelectorListBuilder = IListBuilder.of();
                // Example with path selectors P0, P1 and P2 and rule selector E. This step adds
                // (P2.op, E). The loop then inserts (P1.op, P2's selector) and (P0.op, P1's
                // selector) at the front. The result is [(P0.op, P1), (P1.op, P2), (P2.op, E)],
                // with P0's selector as the root. A single path selector P0 gives root P0 and the
                // list [(P0.op, E)].
                pathSelectorListBuilder.inject(
                        new PathSelector(
                                pathSelectors.get(pathSelectors.size() - 1).getPathOperation(),
                                elementSelectorNode.toSingleElementSelector(styleWorld)
                        ));

                for (int i = pathSelectors.size() - 1; i > 0; --i) {
                    pathSelectorListBuilder.injectAt(0,
                            new PathSelector(pathSelectors.get(i - 1).getPathOperation(),
                                    pathSelectors.get(i).getElementSelectorNode(nodeResolver).toSingleElementSelector(styleWorld)
                            ));
                }

                ruleBuilder.addElementSelector(new ElementSelector(
                        pathSelectors.get(0).getElementSelectorNode(nodeResolver).toSingleElementSelector(styleWorld),
                        pathSelectorListBuilder.build()));
            }

            for (NodeReferenceComplexProperty<StylePropertyAssignNode> propertyRef : propertyAssigns) {
                StylePropertyAssignNode propAssignNode = propertyRef.getNode(nodeResolver);
                if (propAssignNode == null) {
                    continue;
                }

                ruleBuilder.withPropertyAssignStatement(propAssignNode.createPropertyAssign(styleWorld, nodeResolver));
            }
        }
        return ruleBuilder.buildOuterRule();
    }

    /**
     * Gives the nested list operation access to the private field.
     */
    private List<NodeReferenceComplexProperty<VisualIDENode>> getNodesToStyle() {
        return nodesToStyle;
    }

    /**
     * Exposes nodesToStyle to the edit controller as a list property under
     * PROPERTY_NODES_TO_STYLE.
     */
    private static final class NodesToStyleListOperation
            extends AbstractListPropertyChangeOperation<StyleRuleNode, NodeReferenceComplexProperty<VisualIDENode>> {

        @Override
        public String getPropertyName() {
            return PROPERTY_NODES_TO_STYLE;
        }

        @Override
        protected List<NodeReferenceComplexProperty<VisualIDENode>> getList(IDEContext context, StyleRuleNode target) {
            return target.getNodesToStyle();
        }
    }
}
