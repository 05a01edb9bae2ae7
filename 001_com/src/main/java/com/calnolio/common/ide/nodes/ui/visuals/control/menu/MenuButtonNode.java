/*
 * Defines a menu button node whose children, kept as an ordered list of node references, may be
 * buttons, separators, check boxes or further menu buttons, which allows nested submenus.
 * loadChildren reads the list on import, fillInAdditionalProperties saves it, and the IDE edits it
 * through a node list editor whose choices are filtered by a circle predicate that walks nested
 * menu buttons via MenuButtonCircleNode. As a node listener it keeps the list consistent: the
 * references to a killed node are removed in one compound action, and key changes are passed on to
 * every reference. createSubMenuItem turns the node into a titled submenu for a dashboard.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.menu;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.elements.IDECaptionOwnerNode;
import com.calnolio.common.ide.nodes.ui.visuals.VisualDashboardBuilder;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.control.ButtonVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.SeparatorVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.CheckBoxVisualNode;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.style.NodeReferenceListRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.util.circle.CircleNode;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.ui_node.control.menu.model.SubMenuItem;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MenuButtonNode extends AbstractIDENode
        implements DashboardElement<DefaultLayoutConfiguration>, IDENodeListener, IDECaptionOwnerNode, RowBuilderConfigIDENode {
    /**
     * Includes MenuButtonNode itself, which allows nesting and is why the editor needs a circle
     * check.
     */
    private static final NodeClassSet supportedNodeClasses = NodeClassSet.of(
            ButtonVisualNode.class, SeparatorVisualNode.class,
            CheckBoxVisualNode.class, MenuButtonNode.class);

    public static final String PROPERTY_MENU_ITEM_CHILDREN_LIST = "menuItemChildrenList";

    /**
     * Shared editor setup for the children list: it offers visual and menu node types, restricted
     * to supportedNodeClasses, and builds a predicate for each edited node through
     * createCirclePredicate.
     */
    private static final NodeListEditorModel.Builder<MenuButtonNode, VisualIDENode, NodeReferenceComplexProperty<VisualIDENode>> childEditorModel =
            NodeListEditorModel.<MenuButtonNode, VisualIDENode, NodeReferenceComplexProperty<VisualIDENode>>builder()
                    .masterColumnTitle(UIText.DE("Kinder:"))
                    .nodeClassTypes(NodeClassType.VISUAL, NodeClassType.MENU)
                    .nodeClasses(supportedNodeClasses)
                    .setPredicateConstructor(MenuButtonNode::createCirclePredicate)
                    .lock();

    /**
     * The node's single row: the children list editor bound to PROPERTY_MENU_ITEM_CHILDREN_LIST.
     */
    private static final List<RowBuilder> rowBuilders = Collections.singletonList(
            new NodeReferenceListRowBuilder<>(UIText.DE("Kinder:"), PROPERTY_MENU_ITEM_CHILDREN_LIST,
                    childEditorModel)
    );

    /**
     * Holds caption and layout settings; it is created empty for new nodes, restored from the
     * property map on import, and saved by fillInAdditionalProperties.
     */
    private final DefaultLayoutConfiguration layoutConfiguration;
    /**
     * Ordered child references; MenuItemChildrenOperation and the listener callbacks work on this
     * list in place.
     */
    private final List<NodeReferenceComplexProperty<IDENode>> menuItemChildren = new ArrayList<>();

    public MenuButtonNode(IDEContext ctx, NewNodeConfigurationContainer cc) {
        super(ctx, cc);
        layoutConfiguration = new DefaultLayoutConfiguration(this);
    }

    public MenuButtonNode(ImportHandler ih, Map<String, Data> properties) {
        super(ih, properties);
        layoutConfiguration = new DefaultLayoutConfiguration(this, ih, properties);
        // The map must hold the children list, because loadChildren throws NullPointerException
        // when it iterates a missing key.
        loadChildren(ih, properties);
    }

    /**
     * Must be called before the editor can change the children list of this node type; it
     * registers the list change operation together with the row-builder and description tabs.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerPropertyChangeOperation(new MenuItemChildrenOperation());

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_MENU_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_MENU_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.MENU;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClasses;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public void nodeKilled(IDEContext ctx, IDENodeKillContext killContext) {
        CompoundAction compound = new CompoundAction();

        for (NodeReferenceComplexProperty ref : menuItemChildren) {
            if (ref.pointsToNode(killContext.getDashboardDataKey())) {
                compound.addAction(new RemoveComplexListRowAction<>(this, PROPERTY_MENU_ITEM_CHILDREN_LIST, ref));
            }
        }

        // Nothing is executed when no reference matched, so the death of an unrelated node adds no
        // action.
        if (!compound.isEmpty()) {
            ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, compound);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext ctx, IDENodeKeyChangeContext keyChangeContext) {
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_MENU_ITEM_CHILDREN_LIST, menuItemChildren,
                ref -> ref.nodeKeyChanged(keyChangeContext))
                .executeIfNotEmpty(ctx);
    }

    @Override
    public void nodeChanged(IDEContext ctx, @NotNull IDENode node, PropertyChangeEvent evt) {
        //intentionally empty
    }

    @Override
    public void textTypeChanged(IDEContext ctx, TextType textType) {
        //intentionally empty
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    @NotNull
    public DashboardBuilder<? super DefaultLayoutConfiguration> getDashboardBuilder() {
        return new VisualDashboardBuilder<>();
    }

    @NotNull
    @Override
    public DefaultLayoutConfiguration getLayoutConfiguration() {
        return layoutConfiguration;
    }

    @Override
    @Nullable
    public DashboardElement getParentElement() {
        // Returns the parent only when it is a DashboardElement, otherwise null, so a menu button
        // under any other kind of node has no parent element.
        AbstractIDENode parent = getParent();
        return parent instanceof DashboardElement ? (DashboardElement) parent : null;
    }

    @NotNull
    @Override
    public Iterator<? extends DashboardElement> getDashboardChildrenIterator(DashboardPanel.DashboardPanelConfig config) {
        // Menu children are not exposed as dashboard children, because they live in
        // menuItemChildren, so a dashboard walk stops at this node.
        return Collections.emptyIterator();
    }

    /**
     * Builds the predicate the child editor uses to test candidate children against the edited
     * node, taking the resolver from the context and wrapping nodes in MenuButtonCircleNode so the
     * walk follows nested menu buttons; for example, when menu A already contains menu B, adding A
     * as a child of B would close a circle.
     */
    public static Predicate<IDENode> createCirclePredicate(IDEContext ctx, MenuButtonNode testingNode) {
        return new IDECirclePredicate<>(ctx.getExternalAccessManager().getNodeResolver(), testingNode, MenuButtonNode.class, MenuButtonNode.MenuButtonCircleNode::new);
    }

    @NotNull
    SubMenuItem createSubMenuItem(@NotNull DashboardContext dbCtx, @NotNull NodeResolver resolver) {
        Text subMenuName = DashboardUtil.getText(dbCtx, this.layoutConfiguration.getCaptionConfiguration(), dbCtx.getDataProvider(), this);
        SubMenuItem subMenu = new SubMenuItem(subMenuName);

        if (!this.menuItemChildren.isEmpty()) {
            SubMenuBuildContext buildContext = new SubMenuBuildContext(dbCtx, resolver);
        }

        return subMenu;
    }

    @Override
    protected void doKill(IDEContext ctx) {
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> fillTarget) {
        // Layout and caption settings go into the same map as the children, which is why the
        // import constructor reads both from one map.
        layoutConfiguration.fillPropertyMap(fillTarget);
        // Each child is saved as its persistent representation in list order, the form that
        // loadChildren reads back.
        fillTarget.put(
                PROPERTY_MENU_ITEM_CHILDREN_LIST,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(menuItemChildren).map(NodeReferenceComplexProperty::getPersistentRepresentation)))
        );
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
    }

// ######## PRIVATE METHODS ########

    private void loadChildren(ImportHandler ih, Map<String, Data> properties) {
        // Assumes a data list under the key; each entry must be a ReadableDataMap, or the cast
        // throws ClassCastException.
        ReadableDataList<Data> childImports = (ReadableDataList) properties.get(PROPERTY_MENU_ITEM_CHILDREN_LIST);
        for (Data child : childImports) {
            ReadableDataMap childPropMap = (ReadableDataMap) child;
            menuItemChildren.add(new NodeReferenceComplexProperty<>(ih, this, childPropMap));
        }
    }

// ######## INNER CLASSES ########

    private static final class MenuItemChildrenOperation
            extends AbstractListPropertyChangeOperation<MenuButtonNode, NodeReferenceComplexProperty<IDENode>> {
        /**
         * Ties the generic list change operation to the children key; getList hands back the live
         * list, so edits change the node directly.
         */
        @Override
        public String getPropertyName() {
            return PROPERTY_MENU_ITEM_CHILDREN_LIST;
        }

        @Override
        protected List<NodeReferenceComplexProperty<IDENode>> getList(IDEContext context, MenuButtonNode node) {
            return node.menuItemChildren;
        }
    }

    /**
     * Adapter that lets the circle check treat menu buttons as graph nodes.
     */
    private static class MenuButtonCircleNode extends AbstractIDECircleNode<MenuButtonNode> {
        protected MenuButtonCircleNode(NodeResolver nodeResolver, @NotNull MenuButtonNode innerNode) {
            super(nodeResolver, innerNode);
        }

        /**
         * Resolves each child reference and keeps only menu buttons, so the walk descends only
         * through nested menus and skips all other children.
         */
        public Iterator<? extends CircleNode> getDescendants() {
            return innerNode.menuItemChildren.stream()
                    .map(ref -> ref.getNode(nodeResolver))
                    .filter(MenuButtonNode.class::isInstance)
                    .map(child -> new MenuButtonCircleNode(nodeResolver, (MenuButtonNode) child))
                    .iterator();
        }
    }
}
