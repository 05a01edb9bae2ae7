/*
 * Models a dashboard line element in the IDE. It supplies all line look-and-feel types, the layout
 * rows and a LineBuilder, and adds one editable property: the line width kept in its layout
 * configuration. When the line sits anywhere under a menu node, the editor offers only the
 * visibility row. The static init method registers the shared operations, the width operation and
 * the general and description tabs.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.LineNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.LineBuilder;
import calnolio.api.dashboard.configuration.LineConfiguration;

import org.jetbrains.annotations.NotNull;

public final class IDELineNode
        extends AbstractLayoutableIDENode<LineNodeLayoutConfiguration, LineConfiguration.LineLookAndFeelType, IDELineNode> {

    /**
     * Fixed, read-only row list shared by all line nodes outside a menu. LINE_THICKNESS is the row
     * that the other element rows here do not have.
     */
    private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(RowKey.ALIGNMENT,
                                                                                                   RowKey.SIZE,
                                                                                                   RowKey.LINE_THICKNESS,
                                                                                                   RowKey.CAPTION,
                                                                                                   RowKey.COMPONENT_VISIBILITY));

    public IDELineNode(final IDEContext context,
                       final NewNodeConfigurationContainer nodeConfiguration) {
        super(context, nodeConfiguration, LineNodeLayoutConfiguration::new);
    }

    public IDELineNode(final ImportHandler importHandler, final Map<String, Data> properties) {
        super(importHandler, properties, LineNodeLayoutConfiguration::new);
    }

    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(new LineWidthPropertyChangeOperation());
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_LINE_NODE,
                                                   IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
    }


    @Override
    public @NotNull List<LineConfiguration.LineLookAndFeelType> getAvailableLookAndFeelTypes(final NodeResolver nodeResolver) {
        return Arrays.asList(LineConfiguration.LineLookAndFeelType.values());
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        // A menu ancestor at any level reduces the rows to visibility alone; otherwise the shared
        // list is returned.
        if (hasAncestorOfClass(IDEMenuNode.class)) {
            return Collections.singletonList(RowKey.COMPONENT_VISIBILITY);
        } else {
            return rowBuilders;
        }
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_LINE_NODE;
    }

    @Override
    public @NotNull NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    @Override
    public @NotNull DashboardBuilder<LineConfiguration> getDashboardBuilder() {
        // A raw cast lets LineBuilder be returned as a DashboardBuilder of LineConfiguration.
        return (DashboardBuilder) new LineBuilder();
    }

    @Override
    public boolean isVisibleAsTab() {
        // Line nodes never appear as a tab, wherever they are placed.
        return false;
    }


    /**
     * Exposes the layout configuration's line width as the editable property keyLineWidth.
     */
    private static class LineWidthPropertyChangeOperation
            extends AbstractPropertyChangeOperation<IDELineNode, Int32> {

        @Override
        public String getPropertyName() {
            return "keyLineWidth";
        }

        @Override
        public Int32 getValue(final IDEContext context, final IDELineNode node) {
            return node.getLayoutConfiguration().getLineWidth();
        }

        @Override
        protected boolean doSetValue(final IDEContext context,
                                     final IDELineNode node,
                                     final Int32 oldValue,
                                     final Int32 newValue) {
            // Writes the new width unconditionally, then reports whether it changed. For example,
            // old 2 and new 3 returns true; old 2 and new 2 writes the same value and returns
            // false.
            node.getLayoutConfiguration().setLineWidth(newValue);
            return !oldValue.equals(newValue);
        }
    }
}
