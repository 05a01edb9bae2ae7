/*
 * Models a stage bar as an IDE node, and both constructors hand the layoutable base a factory for
 * StageBarNodeLayoutConfiguration, whether the node is newly configured or rebuilt from imported
 * data. The static initEditControllerProperties registers three tabs and three property change
 * operations under the stage bar meta-info ID. Each operation ties one property name to one
 * boolean flag of the node's layout configuration. The node offers one look and feel and a fixed
 * set of three layout rows, and hands out a new SwingStageBarBuilder on each getDashboardBuilder
 * call.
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
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.StageBarNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.mainclasses.StageBarConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.SwingStageBarBuilder;
import calnolio.api.dashboard.configuration.StageBarConfiguration;

import org.jetbrains.annotations.NotNull;

public class IDEStageBarNode
        extends AbstractLayoutableIDENode<StageBarNodeLayoutConfiguration, StageBarConfiguration.StageBarLookAndFeelType, IDEStageBarNode>
        implements IDENodeListener {
    /**
     * One immutable list shared by every instance and returned as is by getRowBuilderList. The
     * RowKey constants act as row builders, so the editor shows alignment, size and component
     * visibility rows in that order, and callers cannot add or remove any.
     */
    private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(
            RowKey.ALIGNMENT,
            RowKey.SIZE,
            RowKey.COMPONENT_VISIBILITY
    ));

    public IDEStageBarNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config, StageBarNodeLayoutConfiguration::new);
    }

    public IDEStageBarNode(ImportHandler importHandler, Map<String, Data> dataMap) {
        super(importHandler, dataMap, StageBarNodeLayoutConfiguration::new);
    }

    /**
     * Runs the base registration first and then adds the stage bar tabs and operations. The method
     * is static, so it registers for the node type as a whole rather than for one instance.
     */
    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_IDE_STAGE_BAR_NODE,
                IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                StageBarConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
        IDENodeEditController.registerPropertyChangeOperation(
                new ShowTitleOfCurrentSceneOperation(),
                new ActivateHistoryOperation(),
                new ActivateEditingFunctionsOperation()
        );
    }

    @Override
    @NotNull
    public List<StageBarConfiguration.StageBarLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver resolver) {
        // The resolver is not consulted: STANDARD is the only look and feel offered in every case.
        return Collections.singletonList(StageBarConfiguration.StageBarLookAndFeelType.STANDARD);
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_STAGE_BAR_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.STAGE_BAR;
    }

    @Override
    @NotNull
    public SwingStageBarBuilder getDashboardBuilder() {
        // Nothing is cached on the node, so each call yields a separate builder.
        return new SwingStageBarBuilder();
    }

    /**
     * Links the property name to the show-title flag through the layout configuration's getter and
     * setter. The other two operations have the same shape and differ only in name and accessor
     * pair.
     */
    private static class ShowTitleOfCurrentSceneOperation extends AbstractPropertyChangeOperation<IDEStageBarNode, Bool> {

        @Override
        public String getPropertyName() {
            return "keyShowTitleOfCurrentSceneProperty";
        }

        @Override
        public Bool getValue(IDEContext context, IDEStageBarNode node) {
            return node.getLayoutConfiguration().isShowTitleOfCurrentScene();
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEStageBarNode node, Bool oldValue, Bool newValue) {
            node.getLayoutConfiguration().setShowTitleOfCurrentScene(newValue);
            // The new value is always written, and the result reports whether it actually
            // differed. For example, old TRUE and new TRUE returns false, while old TRUE and new
            // FALSE returns true.
            return !oldValue.equals(newValue);
        }
    }

    private static class ActivateHistoryOperation extends AbstractPropertyChangeOperation<IDEStageBarNode, Bool> {

        @Override
        public String getPropertyName() {
            return "keyActivateHistoryProperty";
        }

        @Override
        public Bool getValue(IDEContext context, IDEStageBarNode node) {
            return node.getLayoutConfiguration().isHistoryActivated();
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEStageBarNode node, Bool oldValue, Bool newValue) {
            node.getLayoutConfiguration().setHistoryIsActivated(newValue);
            // Same write-then-compare rule as above, applied to the history flag.
            return !oldValue.equals(newValue);
        }
    }

    private static class ActivateEditingFunctionsOperation extends AbstractPropertyChangeOperation<IDEStageBarNode, Bool> {

        @Override
        public String getPropertyName() {
            return "keyActivateEditingFunctionsProperty";
        }

        @Override
        public Bool getValue(IDEContext context, IDEStageBarNode node) {
            return node.getLayoutConfiguration().isEditingFunctionsActivated();
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEStageBarNode node, Bool oldValue, Bool newValue) {
            node.getLayoutConfiguration().setEditingFunctionsAreActivated(newValue);
            // Same rule again, applied to the editing functions flag.
            return !oldValue.equals(newValue);
        }
    }
}
