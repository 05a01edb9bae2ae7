/*
 * Defines the IDE node for a menu bar that holds an ordered list of references to menu button
 * nodes and can be styled through an optional element style sheet. Its children are read from the
 * property map on import and written back under the same key by fillInAdditionalProperties, so the
 * two must stay in step. initEditControllerProperties registers the list change operation and the
 * node's tabs with the edit controller, and must run before the editor can change the children or
 * show those tabs. The node can be configured and saved, but creating its visual always throws.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.menu;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.DisabledConfigurationRowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.menu.MenuBarConfigurationTab;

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
import ln.ui_node.styling.StyleIdentifiers;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class MenuBarVisualNode extends AbstractStylableVisualNode<DefaultLayoutConfiguration, DefaultCreationContext> {
    /**
     * Property key for the child references, read by loadChildren, written by
     * fillInAdditionalProperties and named by MenuBarChildrenOperation.
     */
    public static final String PROPERTY_MENU_BUTTON_CHILDREN_LIST = "menuButtonChildrenList";

    /**
     * Only menu button nodes may be placed into this node, as returned by getSupportedNodeClasses.
     */
    private static final NodeClassSet supportedNodeClasses = NodeClassSet.of(MenuButtonNode.class);

    /**
     * Ordered child references; saving keeps this order, and MenuBarChildrenOperation edits this
     * list directly.
     */
    private final List<NodeReferenceComplexProperty<MenuButtonNode>> menuButtonChildren = new ArrayList<>();

    /**
     * Shared by all instances: a DisabledConfigurationRowBuilder row and an optional reference to
     * an element style sheet stored under PROPERTY_ELEMENT_STYLE_SHEET.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            new DisabledConfigurationRowBuilder(),
            new NodeReferenceRowBuilder(
                    new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"),
                            NodeClassType.ELEMENT_STYLE_SHEET,
                            PROPERTY_ELEMENT_STYLE_SHEET,
                            NodeReferencePanel.NodeReferencePanelMode.OPTIONAL)
            )
    );

    public MenuBarVisualNode(IDEContext ctx, NewNodeConfigurationContainer cc) {
        super(ctx, cc, DefaultLayoutConfiguration::new);
    }

    /**
     * Imports a visual node from a property map.
     *
     * @param ih         the import handler
     * @param properties the properties map
     */
    public MenuBarVisualNode(ImportHandler ih, Map<String, Data> properties) {
        super(ih, properties, DefaultLayoutConfiguration::new);
        // The map must hold the children list, because a missing key makes loadChildren throw
        // NullPointerException when it iterates.
        this.loadChildren(ih, properties);
    }

    /**
     * Runs the superclass registration first, then adds the children operation and this node
     * type's tab list.
     */
    public static void initEditControllerProperties() {
        AbstractStylableVisualNode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(new MenuBarChildrenOperation());

        // The first tab casts the edited node to RowBuilderConfigIDENode and fills its rows from
        // getRowBuilderList, so the node under edit must implement that interface, as this class
        // does.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_MENU_BAR_VISUAL_NODE,
                (ctx, editModel) -> new DefaultRowBuilderTab(ctx, editModel, UIText.DE("Benutzeroberfl\u00e4che"), ((RowBuilderConfigIDENode) editModel.getCurrentNode()).getRowBuilderList()),
                MenuBarConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_MENU_BAR_VISUAL_NODE;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        // Styles are resolved as for a region element.
        return StyleIdentifiers.ELEMENT_TYPE_REGION;
    }

    @NotNull
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClasses;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(DashboardContext dashboardContext, NodeResolver nodeResolver, DefaultCreationContext defaultCreationContext) {
        // Always throws, so any dashboard build that reaches this node fails; the message points
        // users to MenuButtonNode.
        throw new UnsupportedOperationException("MenuBar doesn't exist anymore, use a MenuButton instead.");
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> fillTarget) {
        super.fillInAdditionalProperties(fillTarget);
        // Stores each child as its persistent representation in list order; loadChildren turns
        // these entries back into references.
        fillTarget.put(
                PROPERTY_MENU_BUTTON_CHILDREN_LIST,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(menuButtonChildren).map(NodeReferenceComplexProperty::getPersistentRepresentation)))
        );
    }

// ######## PRIVATE METHODS ########

    private void loadChildren(ImportHandler ih, Map<String, Data> properties) {
        // The raw cast assumes the stored value is a data list, and each entry must be a
        // ReadableDataMap as written by fillInAdditionalProperties, or the cast throws
        // ClassCastException.
        ReadableDataList<Data> childImports = (ReadableDataList) properties.get(PROPERTY_MENU_BUTTON_CHILDREN_LIST);
        for (Data child : childImports) {
            ReadableDataMap childPropMap = (ReadableDataMap) child;
            menuButtonChildren.add(new NodeReferenceComplexProperty<>(ih, this, childPropMap));
        }
    }

// ######## INNER CLASSES ########

    private static final class MenuBarChildrenOperation
            extends AbstractListPropertyChangeOperation<MenuBarVisualNode, NodeReferenceComplexProperty<MenuButtonNode>> {
        /**
         * Ties the generic list change operation to this key, so edits to menuButtonChildrenList
         * reach the list that getList returns.
         */
        @Override
        public String getPropertyName() {
            return PROPERTY_MENU_BUTTON_CHILDREN_LIST;
        }

        @Override
        protected List<NodeReferenceComplexProperty<MenuButtonNode>> getList(IDEContext context, MenuBarVisualNode node) {
            // Returns the live list, not a copy, so the operation's changes alter the node
            // directly.
            return node.menuButtonChildren;
        }
    }
}
