/*
 * Models a dashboard legend element in the IDE that is tied to one diagram node through a node
 * reference. The reference is read from imported properties on load and written back under the
 * same DiagramNode key on export. The listener callbacks keep it current when that diagram is
 * deleted or gets a new key. Validation requires the reference to resolve and the diagram itself
 * to validate without errors. The static init method registers the property change operation for
 * the reference and the tabs that edit this node.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.LegendNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.legend.IDELegendConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.LegendBuilder;
import calnolio.api.dashboard.configuration.LegendConfiguration;

import org.jetbrains.annotations.NotNull;

public class IDELegendNode
        extends AbstractLayoutableIDENode<LegendNodeLayoutConfiguration, LegendConfiguration.LegendLookAndFeelType, IDELegendNode>
        implements IDENodeListener {

    /**
     * Supported classes are the shared base set plus IDEDiagramNode. The set is built once and
     * shared by all legend instances, so getSupportedNodeClasses returns the same object every
     * time.
     */
    private static final NodeClassSet nodeClasses = NodeClassSet.of(SUPPORTED_NODE_CLASSES, IDEDiagramNode.class);

    /**
     * Key of the Node representing the Dashboard Diagram for which this legend is defined.
     */
    public static final String PROPERTY_DIAGRAM_NODE = "DiagramNode";

    /**
     * Reference to the chosen diagram, owned by this node. Field initializers run only after the
     * super constructor returns, so the import constructor can fill it only after super(...).
     */
    private final NodeReference<IDEDiagramNode> diagramNodeReference = new NodeReference<>(this);

    public IDELegendNode(IDEContext context, NewNodeConfigurationContainer nodeConfiguration) {
        super(context, nodeConfiguration, LegendNodeLayoutConfiguration::new);
    }

    public IDELegendNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, LegendNodeLayoutConfiguration::new);

        // Restores the reference from the UUID stored under PROPERTY_DIAGRAM_NODE.
        // fillInAdditionalProperties writes the same key, so export and import use one property
        // name.
        diagramNodeReference.initByUUID(importHandler, properties, PROPERTY_DIAGRAM_NODE, this);
    }

    /**
     * Registers the shared layoutable-node operations first, then the diagram reference operation
     * and the three tabs for the legend node ID.
     */
    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(new DiagramNodePropertyChangeOperation());
        IDENodeEditController
                .registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_LEGEND_NODE,
                                      IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                                      IDELegendConfigurationTab.TAB_META_INFO,
                                      IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public @NotNull List<LegendConfiguration.LegendLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        return Arrays.asList(LegendConfiguration.LegendLookAndFeelType.values());
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        // Rows shown in the layout editor, in this order; a new list is built on each call.
        return Arrays.asList(RowKey.ALIGNMENT, RowKey.SIZE, RowKey.CAPTION, RowKey.TOOLTIP, RowKey.COMPONENT_VISIBILITY);
    }

    @Override
    public @NotNull DashboardBuilder<LegendConfiguration> getDashboardBuilder() {
        // A raw cast lets LegendBuilder be returned as a DashboardBuilder of LegendConfiguration.
        return (DashboardBuilder) new LegendBuilder();
    }


    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_LEGEND_NODE;
    }

    @Override
    public @NotNull NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killedContext) {
        super.nodeKilled(context, killedContext);
        // Reacts only when the deleted node is the diagram this legend refers to. Other deletions
        // get only the superclass handling above.
        if (diagramNodeReference.pointsToNode(killedContext.getDashboardDataKey())) {
            // Clears the reference by running a PropertyChangeAction with a null value through the
            // context's action handler, instead of changing the field directly.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                                                                        new PropertyChangeAction(context,
                                                                                                 this,
                                                                                                 PROPERTY_DIAGRAM_NODE,
                                                                                                 null));
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);
        // Matches on the old key. NodeKeyUpdateAction receives the whole key change context, so
        // the stored reference can be moved to the new key.
        if (diagramNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                                                      new NodeKeyUpdateAction(this,
                                                                              PROPERTY_DIAGRAM_NODE,
                                                                              keyChangeContext));
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return nodeClasses;
    }

    public IDEDiagramNode getDiagramNode(NodeResolver nodeResolver) {
        return diagramNodeReference.getNode(nodeResolver);
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        diagramNodeReference.fillPropertiesMap(PROPERTY_DIAGRAM_NODE, properties);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(result, externalAccessManager);

        // Resolves the diagram with the external access manager's resolver. A null result means no
        // diagram is set or the reference does not resolve.
        final IDEDiagramNode diagramNode = diagramNodeReference.getNode(externalAccessManager.getNodeResolver());
        if (diagramNode == null) {
            result.error(UIText.DE("Bitte wählen Sie ein Diagramm!"));
        } else {
            // The diagram is validated into its own fresh result so its messages stay out of this
            // node's result. Only an ERROR state is turned into a single summary error here, so
            // other diagram states add nothing to the legend.
            ValidationResult diagramValidationResult = ValidationResult.createValid();
            diagramNode.validate(diagramValidationResult, externalAccessManager);
            if (diagramValidationResult.getValidationState() == IDENodeValidationState.ERROR) {
                result.error(UIText.DE("Bitte korrigieren Sie die Fehler im gewählten Diagramm!"));
            }
        }
    }


    /**
     * Binds the DiagramNode property to the legend's reference field so the editor can read and
     * change it; an instance is registered in initEditControllerProperties.
     */
    private static class DiagramNodePropertyChangeOperation
            extends AbstractNodeReferencePropertyChangeOperation<IDELegendNode, IDEDiagramNode> {

        DiagramNodePropertyChangeOperation() {
            super(PROPERTY_DIAGRAM_NODE);
        }

        @Override
        public NodeReference<IDEDiagramNode> getNodeReference(NodeResolver nodeResolver, IDELegendNode node) {
            // The nested class reads the private field directly; the resolver is not needed to
            // return it.
            return node.diagramNodeReference;
        }
    }
}
