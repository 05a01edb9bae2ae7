/*
 * Models a dashboard menu element in the IDE that may contain layoutable nodes. It has its own
 * text row for the menu label and uses a MenuBuilder for the dashboard. Validation walks the
 * menu's dashboard children and reports each field view whose field is not of type Bool. The same
 * Bool check is available through the static isBoolField method.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.MenuNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.layoutingrows.TextRowBuilder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.MenuBuilder;
import calnolio.api.dashboard.configuration.MenuConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public class IDEMenuNode
        extends AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuConfiguration.MenuLookAndFeelType, IDEMenuNode> {

    /**
     * Text row with its own property keys for text type, individual text and text reference; only
     * the three listed text types can be chosen.
     */
    private static final RowBuilder menuTextRowBuilder =
            new TextRowBuilder("keyMenuTextType",
                               "keyMenuIndividualText",
                               "keyMenuTextReference",
                               Arrays.asList(TextType.ELEMENT_NAME,
                                             TextType.INDIVIDUAL,
                                             TextType.REFERENCE));

    /**
     * Row order for the menu editor: MENU_ENTRIES first, then the common layout rows, the menu
     * text row, and visibility and usability last.
     */
    private static final List<RowBuilder> rowBuilders = Arrays
            .asList(RowKey.MENU_ENTRIES, RowKey.ALIGNMENT, RowKey.SIZE, RowKey.CAPTION, RowKey.TOOLTIP, menuTextRowBuilder,
                    RowKey.COMPONENT_VISIBILITY, RowKey.COMPONENT_USABILITY);

    public IDEMenuNode(final IDEContext context,
                       final NewNodeConfigurationContainer nodeConfiguration) {
        super(context, nodeConfiguration, MenuNodeLayoutConfiguration::new);
    }

    public IDEMenuNode(final ImportHandler importHandler, final Map<String, Data> properties) {
        super(importHandler, properties, MenuNodeLayoutConfiguration::new);
    }

    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();
        IDENodeEditController
                .registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_MENU_NODE,
                                      IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                                      IDEDescriptionTab.TAB_META_INFO);
    }


    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_MENU_NODE;
    }

    @Override
    public @NotNull List<MenuConfiguration.MenuLookAndFeelType> getAvailableLookAndFeelTypes(final NodeResolver nodeResolver) {
        return Arrays.asList(MenuConfiguration.MenuLookAndFeelType.values());
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public @NotNull NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    /**
     * The return type is narrowed to MenuBuilder itself, so no raw cast is needed here.
     */
    @Override
    public @NotNull MenuBuilder getDashboardBuilder() {
        return new MenuBuilder();
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds AbstractLayoutableIDENode to the superclass set; a new set is built on every call.
        return NodeClassSet.of(super.getSupportedNodeClasses(), AbstractLayoutableIDENode.class);
    }

    /**
     * Returns false when the field view has no resolvable field. Otherwise it compares the field's
     * base data type with Bool.TYPE, so a field of any other type also gives false.
     */
    public static boolean isBoolField(final IDEFieldViewNode currentNode, final NodeResolver nodeResolver) {
        final IDEFieldNode fieldNode = currentNode.getFieldNode(nodeResolver);
        return fieldNode != null && fieldNode.getDataTypeBuilder().getBaseDataType().equals(Bool.TYPE);
    }


    @Override
    protected void doValidate(final ValidationResult result, final IDEExternalAccessManager externalAccessManager) {
        super.doValidate(result, externalAccessManager);

        final NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
        // Each field view child whose field is not Bool adds its own error, with the child's name
        // put in for %1. Other kinds of children are skipped. For example, a menu with two such
        // field views gets two errors.
        getDashboardChildren(nodeResolver).stream()
                .filter(IDEFieldViewNode.class::isInstance)
                .filter(node -> !isBoolField((IDEFieldViewNode)node, nodeResolver))
                .forEach(node -> result.error(UIText.textDE("Das Element '%1' verweist nicht auf ein Feld vom Typ 'Bool'!")
                                                     .param("%1", node.getName())
                                                     .build()));
    }
}
