/*
 * Models one style element selector in the IDE: an element-type identifier, lists of state and tag
 * identifiers, and references to the visual nodes the selector applies to. The same four property
 * keys link the row builders that edit the node, the change operations registered in
 * initEditControllerProperties, the import constructor and fillInAdditionalProperties, so a
 * persisted map is read back under the keys it was written with. As a node listener it drops a
 * reference when the referenced node is killed and rewrites references when a node key changes.
 * Validation checks each resolved visual against the selector's element type, and
 * toSingleElementSelector turns the stored identifiers into a selector for a given StyleWorld.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultDataListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.ListRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.sections.style.NodeReferenceListRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.constraints.ValueListDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;
import ln.ui_style.stylesheet.rules.SingleElementSelector;
import ln.ui_style.styleworld.StyleWorld;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class ElementSelectorNode extends AbstractIDENode implements RowBuilderConfigIDENode, IDENodeListener {

    /**
     * Each key names a persisted map entry as well as the edited property; changing a key's text
     * means maps saved under the old text are no longer read for that property.
     */
    private static final String ELEMENT_TYPE_KEY = "elementSelectorElementType";
    private static final String STATES_KEY = "elementSelectorStates";
    private static final String TAGS_KEY = "elementSelectorTags";
    private static final String NODES_TO_STYLE_KEY = "elementSelectorNodesToStyleList";

    /**
     * Built once when the class loads, so StyleService must already answer at that point, and the
     * set of element-type choices is fixed from the style world at that moment. The state and tag
     * choices are passed as suppliers that build their lists only when called; their display
     * functions use toString for values that are not Identifiers.
     */
    private static final List<RowBuilder> ROW_BUILDERS = Arrays.asList(
            new PanelDataRowBuilder<>(UIText.DE("Elementtyp:"),
                    UserDefinedDataType.valueOf(Identifier.TYPE,
                            new ValueListDataConstraint(
                                    ISet.ofAll(StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getElementTypeIdentifiers()),
                                    ValueListDataConstraint.createTranslationMap(
                                            StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getElementTypeIdentifiers(),
                                            id -> StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getElementType(id).getUIName()))),
                    ELEMENT_TYPE_KEY),
            new ListRowBuilder<>(UIText.DE("States:"), UIText.DE("States"), STATES_KEY,
                    () -> IteratorUtil.buildList(StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getStateIdentifiers().iterator()),
                    o -> o instanceof Identifier ? StyleRuleHelper.getStateDisplayName((Identifier) o) : o.toString()),
            new ListRowBuilder<>(UIText.DE("Tags:"), UIText.DE("Tags"), TAGS_KEY,
                    () -> IteratorUtil.buildList(StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getTagIdentifiers().iterator()),
                    o -> o instanceof Identifier ? StyleRuleHelper.getElementTagDisplayName((Identifier) o) : o.toString()),
            new NodeReferenceListRowBuilder<>(UIText.DE("Knoten:"), NODES_TO_STYLE_KEY, UIText.DE("Visuals"), VisualIDENode.ALL_VISUAL_TYPES, NodeClassSet.WILD_CARD)
    );

    /**
     * Plain lists keep insertion order and accept repeats; toSingleElementSelector collects them
     * into sets, where repeats collapse.
     */
    private final List<Identifier> states = new ArrayList<>();
    private final List<Identifier> tags = new ArrayList<>();
    private final List<NodeReferenceComplexProperty<VisualIDENode>> nodesToStyle = new ArrayList<>();
    /**
     * New nodes start at Identifier.NIL; imported nodes take the value stored under
     * ELEMENT_TYPE_KEY.
     */
    private Identifier elementType;

    public ElementSelectorNode(IDEContext ideContext, NewNodeConfigurationContainer newNodeConfiguration) {
        super(ideContext, newNodeConfiguration);
        this.elementType = Identifier.NIL;
    }

    public ElementSelectorNode(ImportHandler importHandler, Map<String, Data> persistentRepresentation) {
        super(importHandler, persistentRepresentation);

        elementType = PropertyData.get(Identifier.TYPE, persistentRepresentation, ELEMENT_TYPE_KEY);
        states.addAll(PropertyMapDataUtil.fromReadableDataList(PropertyData.getReadableDataList(persistentRepresentation, STATES_KEY)));
        tags.addAll(PropertyMapDataUtil.fromReadableDataList(PropertyData.getReadableDataList(persistentRepresentation, TAGS_KEY)));
        {
            // A missing nodes-to-style entry defaults to GENERIC_NIL instead of failing. Each
            // element must be a ReadableDataMap, the shape fillInAdditionalProperties writes; any
            // other element type throws ClassCastException at the cast below.
            ReadableDataList nodesToStyleList = PropertyData.getReadableDataListOrDefault(persistentRepresentation, NODES_TO_STYLE_KEY, ReadableDataList.GENERIC_NIL());
            Iterator iterator = nodesToStyleList.iterator();
            while (iterator.hasNext()) {
                ReadableDataMap dataMap = (ReadableDataMap) iterator.next();
                nodesToStyle.add(new NodeReferenceComplexProperty<>(importHandler, this, dataMap));
            }
        }
    }

    public static void initEditControllerProperties() {
        // Operations are registered under the same keys the row builders use. The states and tags
        // operations receive the node's live lists, so edits change these fields directly, while
        // the element type goes through the getter and the private setter.
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultDataListPropertyChangeOperation<>(STATES_KEY, node -> ((ElementSelectorNode) node).states),
                new DefaultDataListPropertyChangeOperation<>(TAGS_KEY, node -> ((ElementSelectorNode) node).tags),
                new DefaultPropertyChangeOperation<>(ELEMENT_TYPE_KEY, ElementSelectorNode::getElementType, ElementSelectorNode::setElementType),
                new NodesToStyleListChangeOperation());
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_ELEMENT_SELECTOR, DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return ROW_BUILDERS;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_STYLE_ELEMENT_SELECTOR;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.ELEMENT_SELECTOR;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(VisualIDENode.class);
    }

    @Override
    public void nodeKilled(final IDEContext ideContext, IDENodeKillContext killContext) {
        for (NodeReferenceComplexProperty p : nodesToStyle) {
            // Only the first reference that points at the killed node is removed, because the loop
            // stops after issuing the action. The removal runs through the action handler instead
            // of editing nodesToStyle directly.
            if (p.pointsToNode(killContext.getDashboardDataKey())) {
                ideContext.getActionHandler()
                        .executeNowUndoAfterCurrentAction(
                                ideContext,
                                new RemoveComplexListRowAction(this, NODES_TO_STYLE_KEY, p));
                break;
            }
        }
    }

    @Override
    public void nodeKeyChanged(final IDEContext ideContext, IDENodeKeyChangeContext changeContext) {
        // Applies nodeKeyChanged to every stored reference and runs the resulting list change only
        // when it is not empty.
        ChangeComplexListRowAction.modifyComplexList(this, NODES_TO_STYLE_KEY, nodesToStyle,
                p -> p.nodeKeyChanged(changeContext))
                .executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeChanged(final IDEContext ideContext, @NotNull IDENode ideNode, PropertyChangeEvent changeEvent) {
    }

    @Override
    protected void doKill(IDEContext ideContext) {
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> map) {
        // Written under the same keys the import constructor reads. References are stored as their
        // persistent representations, which the import constructor reads back as ReadableDataMap
        // elements.
        map.put(ELEMENT_TYPE_KEY, elementType);
        map.put(STATES_KEY, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(states))));
        map.put(TAGS_KEY, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(tags))));
        map.put(NODES_TO_STYLE_KEY, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(nodesToStyle).map(NodeReferenceComplexProperty::getPersistentRepresentation))));

    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager) {
        for (NodeReferenceComplexProperty<VisualIDENode> p : nodesToStyle) {
            // References that do not resolve are skipped, so only visuals found by the access
            // manager's resolver are compared. For example, with element type A and references to
            // visuals of types A and B, one error is added and it names the B visual.
            VisualIDENode resolved = p.getNode(accessManager.getNodeResolver());
            if (resolved != null && !resolved.getElementTypeIdentifier().equals(elementType)) {
                validationResult.error(UIText.textDE("Das Visual '%1' hat einen anderen Elementtyp!").param("%1", resolved.getName()).build());
            }
        }

    }

    /**
     * Package-visible; it also serves as the read side of the element-type change operation.
     */
    Identifier getElementType() {
        return elementType;
    }

    SingleElementSelector toSingleElementSelector(StyleWorld world) {
        // Each identifier is looked up in the given world, and each visual reference becomes the
        // identifier of the dashboard data key it creates. Collecting into sets makes repeated
        // entries collapse.
        return new SingleElementSelector(
                world.getElementType(elementType),
                ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(states)
                        .map(world::getState)),
                ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(tags)
                        .map(world::getElementTag)),
                ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(nodesToStyle)
                        .map(p -> DashboardDataKey.toIdentifier(p.createDashboardDataKey())))
        );
    }

    private void setElementType(Identifier elementType) {
        this.elementType = elementType;
    }

    private List<NodeReferenceComplexProperty<VisualIDENode>> getNodesToStyle() {
        return nodesToStyle;
    }

    /**
     * Gives the edit controller the live nodesToStyle list under NODES_TO_STYLE_KEY, reached
     * through the private getter.
     */
    private static final class NodesToStyleListChangeOperation extends AbstractListPropertyChangeOperation<ElementSelectorNode, NodeReferenceComplexProperty<VisualIDENode>> {

        @Override
        public String getPropertyName() {
            return NODES_TO_STYLE_KEY;
        }

        @Override
        protected List<NodeReferenceComplexProperty<VisualIDENode>> getList(IDEContext ideContext, ElementSelectorNode ideNode) {
            return ideNode.getNodesToStyle();
        }
    }
}
