/*
 * Models a horizontal pane in the IDE node tree and turns it into a runtime HorizontalPane visual.
 * Both constructors pass either fresh creation settings or imported property data to the abstract
 * pane base, each with a BoxLayoutConfiguration factory. initEditControllerProperties registers
 * the base property operations and then this node's tabs under its node ID. At visual creation
 * each semantic child builds its own visual, and the layout configuration decides for each child
 * whether it grows.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container.BoxLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.PaneChildrenConfigurationTab;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;
import ln.ui_visual.pane.HorizontalPane;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * Node representing a horizontal pane.
 * <p>
 * This node only containing visual subnodes that will be arranged in a row.
 */
public class HorizontalPaneVisualNode extends AbstractPaneVisualNode<BoxLayoutConfiguration> {

    /**
     * One static list is returned for every instance by getRowBuilderList. The H_BOX_H_GROW row at
     * the top is the one entry the split pane's list lacks; the rest are the shared title,
     * caption, visibility, editability and tag rows plus an optional style sheet reference.
     */
    private static final List<RowBuilder> rowBuilders = VisualNodeUtil.getUnmodifiableList(
            VisualRowKeys.H_BOX_H_GROW,
            RowKey.TITLE,
            RowKey.CAPTION,
            VisualRowKeys.COMPONENT_VISIBILITY,
            VisualRowKeys.COMPONENT_EDITABILITY,
            createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE),
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
                    UIText.DE("ElementStyleSheet:"),
                    NodeClassType.ELEMENT_STYLE_SHEET,
                    PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );


    /**
     * Creates a new HorizontalPaneVisualNode according to the given configuration container.
     *
     * @param createContext   see {@link IDEContext}
     * @param creationContext see {@link NewNodeConfigurationContainer}
     */
    public HorizontalPaneVisualNode(@NotNull final IDEContext createContext,
                                    @NotNull final NewNodeConfigurationContainer creationContext) {
        // The method reference lets the base build a fresh BoxLayoutConfiguration, which
        // doCreateVisual later asks for the growing components.
        super(createContext, creationContext, BoxLayoutConfiguration::new);
    }


    /**
     * Creates a new HorizontalPaneVisualNode as the result of loading the according content.
     *
     * @param importHandler see {@link ImportHandler}
     * @param data          the imported property data
     */
    public HorizontalPaneVisualNode(@NotNull final ImportHandler importHandler,
                                    @NotNull final Map<String, Data> data) {
        // Uses the same layout factory as the creating constructor, so loaded and newly created
        // nodes hold the same configuration type.
        super(importHandler, data, BoxLayoutConfiguration::new);
    }


    /**
     * Initialize the edit controller of {@link HorizontalPaneVisualNode}.
     */
    public static void initEditControllerProperties() {
        // Base registration runs first; only after it are the tabs bound to this node's ID.
        AbstractPaneVisualNode.initEditControllerProperties();

        // Uses the same ID that getNodeMetaInfoID returns, so these tabs belong to this node type.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_H_BOX_VISUAL_NODE,
                PaneChildrenConfigurationTab.TAB_META_INFO,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }


    /**
     * @return -> {@link HorizontalPaneVisualNode#rowBuilders}
     */
    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }


    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_H_BOX_VISUAL_NODE;
    }


    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE;
    }


    /**
     * Creates a horizontal pane.
     *
     * @return the created visual wrapped in a {@link ActivatableVisual}
     */
    @Override
    @NotNull
    protected ActivatableVisual doCreateVisual(DashboardContext ctx, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        // The pane is keyed by this node's dashboard data key.
        final HorizontalPane hPane = new HorizontalPane(getDashboardDataKeyAsIdentifier());
        getSemanticChildren(nodeResolver).forEach(node -> {
            // Each child gets DefaultCreationContext.DEFAULT, not the creationContext given to
            // this method, so that context is not passed down.
            Visual child = node.createVisual(ctx, nodeResolver, DefaultCreationContext.DEFAULT);
            // The grow flag is true only when this exact child node is in the growing set, and
            // getGrowingComponents is called again for each child. Example: children A, B, C with
            // growing set {B} give add(A, false), add(B, true), add(C, false).
            hPane.add(child, this.getLayoutConfiguration().getGrowingComponents(nodeResolver).contains(node));
        });

        // The bare pane is wrapped so callers always receive an ActivatableVisual.
        return new ActivatableVisual(hPane);
    }
}
