/*
 * Models a split pane in the IDE node tree and builds a runtime SplitPane from its semantic
 * children. It uses the abstract pane base with a DefaultLayoutConfiguration, so unlike the
 * horizontal pane it has no grow setting for each child, and its row builders leave out that row.
 * initEditControllerProperties registers the base operations and then the children, layout and
 * description tabs under the split pane ID. doCreateVisual creates each child's visual and injects
 * it into the pane's children property.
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
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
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
import ln.ui_visual.pane.SplitPane;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * Node representing a split pane.
 * <p>
 * This node only containing visual subnodes that will be added to the split pane.
 */
public class SplitPaneVisualNode extends AbstractPaneVisualNode<DefaultLayoutConfiguration> {

    /**
     * One static list is returned for every instance. The tag row and getElementTypeIdentifier
     * both use ELEMENT_TYPE_SPLIT_PANE.
     */
    private static final List<RowBuilder> rowBuilders = VisualNodeUtil.getUnmodifiableList(
            RowKey.TITLE,
            RowKey.CAPTION,
            VisualRowKeys.COMPONENT_VISIBILITY,
            VisualRowKeys.COMPONENT_EDITABILITY,
            createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_SPLIT_PANE),
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
                    UIText.DE("ElementStyleSheet:"),
                    NodeClassType.ELEMENT_STYLE_SHEET,
                    PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );


    /**
     * Creates a new SplitPaneVisualNode according to the given configuration container.
     *
     * @param createContext   see {@link IDEContext}
     * @param creationContext see {@link NewNodeConfigurationContainer}
     */
    public SplitPaneVisualNode(@NotNull final IDEContext createContext,
                               @NotNull final NewNodeConfigurationContainer creationContext) {
        // The factory supplies a DefaultLayoutConfiguration, which doCreateVisual here never
        // reads.
        super(createContext, creationContext, DefaultLayoutConfiguration::new);
    }


    /**
     * Creates a new SplitPaneVisualNode as the result of loading the according content.
     *
     * @param importHandler see {@link ImportHandler}
     * @param data          the imported property data
     */
    public SplitPaneVisualNode(@NotNull final ImportHandler importHandler,
                               @NotNull final Map<String, Data> data) {
        // Uses the same layout factory as the creating constructor, so loaded and new nodes hold
        // the same configuration type.
        super(importHandler, data, DefaultLayoutConfiguration::new);
    }


    /**
     * Initialize the edit controller of {@link SplitPaneVisualNode}.
     */
    public static void initEditControllerProperties() {
        // Base registration runs first, then the tabs are bound to the same ID that
        // getNodeMetaInfoID returns.
        AbstractPaneVisualNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SPLIT_PANE_VISUAL_NODE,
                PaneChildrenConfigurationTab.TAB_META_INFO,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }


    /**
     * @return -> {@link SplitPaneVisualNode#rowBuilders}
     */
    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }


    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_SPLIT_PANE;
    }


    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_SPLIT_PANE_VISUAL_NODE;
    }


    /**
     * Creates a split pane.
     *
     * @return the created visual wrapped in a {@link ActivatableVisual}
     */
    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(DashboardContext ctx, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        // Keyed by this node's dashboard data key, like the horizontal pane.
        final SplitPane splitPane = new SplitPane(getDashboardDataKeyAsIdentifier());

        // create all children
        getSemanticChildren(nodeResolver).forEach(node -> {
            // Each child gets DefaultCreationContext.DEFAULT, not the creationContext given to
            // this method.
            Visual child = node.createVisual(ctx, nodeResolver, DefaultCreationContext.DEFAULT);
            // Children are injected one at a time in the order getSemanticChildren yields them.
            // With no children the pane is returned empty.
            splitPane.propChildren().inject(child);
        });

        // The bare pane is wrapped so callers always receive an ActivatableVisual.
        return new ActivatableVisual(splitPane);
    }
}
