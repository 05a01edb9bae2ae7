/*
 * Lets the user edit the output columns of the current node, and copy a table definition into it
 * from another node. An output panel bound to "dataColumsAsList" shows the columns and is
 * activated and deactivated together with the tab. The hyperlink opens a node search limited to
 * the listed node class types and to ColumnMetaDataHandlerNode instances that report a table
 * definition. The chosen node's handler then builds column metadata, and the handler's follow-up
 * actions and a "columnMetaData" property change on the current node run together as one compound
 * action.
 */
package com.calnolio.common.ide.sections.datamodel.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandlerNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.IDEOutputPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class IDEJDBCDataModelTableConfigurationTab extends AbstractIDEDetailPanelTab {

    /**
     * German description shown in the node search dialog.
     */
    private static final UIText description = UIText.DE("Provider, Transformer oder RQL-Ressourcen wählen, die eine Tabellendefinition für die Ausgabe besitzen");
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEJDBCDataModelTableConfigurationTab::new;
    /**
     * Node class types searched by the apply dialog; this instance list is handed to each new
     * SearchConfiguration.
     */
    List<NodeClassType> nodeClassTypes = new ArrayList<>(Arrays.asList(
            NodeClassType.TRANSFORMER,
            NodeClassType.TASK,
            NodeClassType.REST_INTERFACE,
            NodeClassType.REST_OBJECT,
            NodeClassType.RESOURCE_FIELD_TYPE,
            NodeClassType.REST_SINGLETON,
            NodeClassType.REST_ENUM,
            NodeClassType.REST_SERVICE,
            NodeClassType.TABLE,
            NodeClassType.DATA_STRUCTURE_NODE
    ));

    private final IDEOutputPanel outputPanel;

    public IDEJDBCDataModelTableConfigurationTab(IDEContext context, IDEDPSectionModel dpSectionModel) {
        super(context, dpSectionModel, UIText.DE("Konfiguration"));
        // This property key is the same one that ExampleDataTab listens for to refresh its
        // columns.
        outputPanel = new IDEOutputPanel(context, dpSectionModel, "dataColumsAsList");
        addSpannedRow(outputPanel, FormAlignment.HORIZONTAL_FILL);

        // Empty row that separates the output panel from the hyperlink.
        addRow(Text.NIL, LNLabel.createEmptyText(), FormAlignment.WEST);

        LNHyperlink applyTableDefinition = new LNHyperlink(UIText.DE("Tabellendefinition übernehmen"));
        applyTableDefinition.addActionListener(createApplyListener(context));
        addSpannedRow(applyTableDefinition, FormAlignment.HORIZONTAL_FILL);
    }

    @Override
    public void activate() {
        outputPanel.activate();
    }

    @Override
    public void deactivate() {
        outputPanel.deactivate();
    }

    private ActionListener createApplyListener(IDEContext context) {
        // A fresh SearchConfiguration is built on every click, joining the type list, the handler
        // class set and the definition filter.
        return e -> {
            final SearchConfiguration config = new SearchConfiguration(
                    nodeClassTypes,
                    NodeClassSet.of(ColumnMetaDataHandlerNode.class),
                    tableDefinitionFilter(),
                    null,
                    description
            );
            // The dialog's result is consumed with the chosen node, which is cast to IDENode for
            // applyTableDefinition.
            IDESearchDialogs.showNodeDialog(
                    context,
                    getDPSectionModel().getCurrentNode(),
                    config,
                    false,
                    true,
                    null
            ).consume(node -> applyTableDefinition((IDENode) node));
        };
    }

    private Predicate<IDENode> tableDefinitionFilter() {
        return (node) -> {
            // Nodes of any other type are rejected, so the dialog offers only handler nodes that
            // have a table definition.
            if (node instanceof ColumnMetaDataHandlerNode) {
                return ((ColumnMetaDataHandlerNode) node).hasTableDefinition();
            }
            return false;
        };
    }

    private void applyTableDefinition(IDENode selectedNode) {
        // This repeats the filter's type check; any other node is ignored without a change.
        if (selectedNode instanceof ColumnMetaDataHandlerNode) {
            ColumnMetaDataHandlerNode sourceNode = (ColumnMetaDataHandlerNode) selectedNode;
            ColumnMetaDataHandler handler = sourceNode.createHandler();
            // If the handler returns null, no action runs and the node is left unchanged.
            ColumnMetaData columnMetaData = handler.create(getIDEContext(), getDPSectionModel(), sourceNode);
            if (columnMetaData != null) {
                // Grouping the handler's own actions with the property change lets the action
                // handler execute them as a single action.
                CompoundAction action = new CompoundAction();
                // The handler adds its actions first, so they come before the "columnMetaData"
                // change inside the compound.
                handler.columnMetaDataSet(action, getIDEContext(), columnMetaData);
                action.addAction(new PropertyChangeAction(getIDEContext(), getDPSectionModel().getCurrentNode(), "columnMetaData", columnMetaData));
                getIDEContext().getActionHandler().executeAction(getIDEContext(), action);
            }
        }
    }
}
