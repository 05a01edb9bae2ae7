/*
 * Edits the tables and 1:n relations of the current JDBC data model node, and imports tables from
 * a JDBC connection. Two node list editors are bound to "propertyDataModelTables" and
 * "propertyTableRelations"; the tables editor accepts only table definition nodes for which SQL is
 * supported. The "add tables" link asks for a JDBC connection node, and ConnectionTableImporter
 * then validates it, reads its configuration and opens a test frame where the user picks tables.
 * The frame's callback opens a connection, reads each chosen table's row metadata and adds it to
 * the data model node. The sync link hands over to DataModelSyncDialog.
 */
package com.calnolio.common.ide.sections.datamodel.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IDEJDBCDataModelValueTab extends AbstractIDEDetailPanelTab {

    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEJDBCDataModelValueTab::new;

    /**
     * Configured once as a static builder; each tab instance calls buildAsListEditor on it to get
     * its own relation editor.
     */
    private static final NodeListEditorModel.Builder<JDBCDataModelNode, JDBCTableRelationNode, NodeReferenceComplexProperty<JDBCTableRelationNode>> relationEditorBuilder = NodeListEditorModel.<JDBCDataModelNode, JDBCTableRelationNode, NodeReferenceComplexProperty<JDBCTableRelationNode>>builder()
            .masterColumnTitle(UIText.DE("Beziehung"))
            .nodeClassType(NodeClassType.DATA_MODEL_TABLE_RELATION)
            .nodeClass(JDBCTableRelationNode.class)
            .distinctNodes()
            .lock();

    /**
     * Private, so tabs are created only through TAB_META_INFO.
     */
    private IDEJDBCDataModelValueTab(IDEContext context, IDEDPSectionModel model) {
        super(context, model, UIText.DE("Werte"));

        ListEditor tables = NodeListEditorModel.builder()
                .nodeClassTypes(NodeClassType.DATA_MODEL_TABLE, NodeClassType.DATA_STRUCTURE_NODE)
                .masterColumnTitle(UIText.DE("Tabellendefinition"))
                .nodeClass(TableDefinitionNode.class)
                .distinctNodes()
                .setPredicate(node -> TableDefinitionNode.isSQLSupported(node, context.getExternalAccessManager().getNodeResolver()))
                .buildAsListEditor(context, model, "propertyDataModelTables");
        ListEditor tableRelations = relationEditorBuilder.buildAsListEditor(
                context,
                model,
                "propertyTableRelations"
        );

        addRow(UIText.DE("Tabellen (DE:Datenbank):"), tables, FormAlignment.WEST);
        addRow(UIText.DE("1:n-Beziehungen:"), tableRelations, FormAlignment.WEST);

        LNHyperlink addTablesHyperlink = new LNHyperlink(UIText.DE("Tabellen hinzufügen"));
        addTablesHyperlink.addActionListener(e -> {
            // The search is limited to connection nodes of class JDBCConnectionNode, with no extra
            // filter.
            final SearchConfiguration config = new SearchConfiguration(
                    NodeClassType.CONNECTION,
                    NodeClassSet.of(JDBCConnectionNode.class),
                    null,
                    null,
                    UIText.NIL
            );

            IDESearchDialogs.showNodeDialog(
                    UIText.DE("Verbindung wählen"),
                    context,
                    model.getCurrentNode(),
                    config,
                    false,
                    true,
                    null
            ).consume(node -> {
                // The cast relies on the class set above, which allows only JDBCConnectionNode.
                JDBCConnectionNode connectionNode = (JDBCConnectionNode) node;
                // A new importer is made for each selection and captures the node that is current
                // at that moment.
                new ConnectionTableImporter(context, model, connectionNode).addConnectionTables();
            });
        });

        LNHyperlink syncModelHyperlink = new LNHyperlink(UIText.DE("Datenmodell synchronisieren"));
        syncModelHyperlink.addActionListener(e -> DataModelSyncDialog.show(context, model));

        addSpannedRow(addTablesHyperlink, FormAlignment.HORIZONTAL_FILL);
        addSpannedRow(syncModelHyperlink, FormAlignment.HORIZONTAL_FILL);

        addRow(Text.NIL, LNLabel.createEmptyText(), FormAlignment.WEST);
    }

    private final class ConnectionTableImporter {

        private final IDEContext context;
        private final JDBCConnectionNode connectionNode;
        private final JDBCDataModelNode dataModelNode;

        private ConnectionTableImporter(IDEContext context, IDEDPSectionModel model, JDBCConnectionNode connectionNode) {
            this.connectionNode = connectionNode;
            this.context = context;
            // The cast requires the section's current node to be a JDBCDataModelNode.
            dataModelNode = (JDBCDataModelNode) model.getCurrentNode();
        }

        private void addConnectionTables() {
            // The result starts valid and validate records any problems in it; anything other than
            // VALID shows an error and opens nothing.
            ValidationResult result = ValidationResult.createValid();
            connectionNode.validate(result, context.getExternalAccessManager());

            if (result.getValidationState() == IDENodeValidationState.VALID) {
                // The connection configuration is looked up by the node's data key through a
                // provider created for IDE actions, and is cast to JDBCConnectionConfig.
                JDBCConnectionConfig connectionConfig =
                        (JDBCConnectionConfig) ((DataProvider) IDEDashboardDataProvider.createForIDEActions(context)).getValue(connectionNode.getConfigurationDataKey());

                // The test frame gets the underlying Java config object, while the Data form is
                // kept for the callback, which creates the real connection.
                JDBCDatabaseConfig javaObjectRef = (JDBCDatabaseConfig) DataUtil.getJavaObject((Data) connectionConfig);

                // The test frame lists the connection's tables and passes the user's selection to
                // the callback's addTables.
                JDBCTestFrame.createAndShowAndRequestTableInformation(
                        context,
                        context.getUiContainer(),
                        javaObjectRef,
                        createCallback(connectionConfig)
                );
            } else {
                LNOptionPane.showErrorMessage(
                        IDEJDBCDataModelValueTab.this.getIDEContext().getXWindow(),
                        UIText.DE("Tabellen hinzufügen"),
                        UIText.textDE("Die Tabellen der Verbindung '%1' konnten nicht hinzugefügt werden, da die Verbindung nicht vollständig konfiguriert ist.")
                                .param("%1", Text.valueOf(connectionNode.getNodeName()))
                                .build()
                );
            }
        }

        private TestFrameCallback createCallback(JDBCConnectionConfig connectionConfig) {
            return new TestFrameCallback() {
                @Override
                public QueryFrameCallback getJDBCQueryFrameCallback() {
                    // No query frame callback is supplied, so only table selection is offered.
                    return null;
                }

                @Override
                public boolean isAddTableHyperlinkVisible() {
                    return true;
                }

                @Override
                public boolean isSingleSelection() {
                    // Several tables can be selected and imported in one pass.
                    return false;
                }

                @Override
                public void addTables(List<TableSchemaContainer> tableSchemaContainers) {
                    // A null return means the configuration was rejected, and an error has already
                    // been shown.
                    JDBCConnection connection = openConnection(connectionConfig);
                    if (connection != null) {
                        // only close the connection again if it was opened here
                        boolean wasOpened = connection.isOpened();
                        // Short-circuit: a connection that is already open is used as it is;
                        // otherwise tryOpen is called, and if it fails nothing is added.
                        if (wasOpened || tryOpen(connection)) {
                            addTablesToModel(tableSchemaContainers, connection);

                            if (!wasOpened) {
                                connection.close();
                            }
                        }
                    }
                }

                private void showConnectionError(@NotNull Data title) {
                    LNOptionPane.showErrorMessage(
                            IDEJDBCDataModelValueTab.this.getIDEContext().getXWindow(),
                            title,
                            UIText.textDE("Die Verbindung '%1' konnte nicht geöffnet werden. Bitte prüfen Sie die Konfiguration!")
                                    .param("%1", Text.valueOf(ConnectionTableImporter.this.connectionNode.getNodeName()))
                                    .build()
                    );
                }

                @Nullable
                private JDBCConnection openConnection(@NotNull JDBCConnectionConfig config) {
                    JDBCConnection connection = null;
                    try {
                        IDEDashboardDataProvider provider = IDEDashboardDataProvider.createForIDEActions(ConnectionTableImporter.this.context);
                        connection = ConnectionTableImporter.this.connectionNode.createConnection(
                                ConnectionTableImporter.this.context.getExternalAccessManager(),
                                provider,
                                config
                        );
                    } catch (InvalidConnectionConfigException e) {
                        showConnectionError(UIText.DE("Tabellen hinzufügen"));
                    }

                    return connection;
                }

                // An IOException from open shows the connection error and returns false instead of
                // passing the exception on.
                private boolean tryOpen(@NotNull JDBCConnection connection) {
                    try {
                        connection.open();
                        return true;
                    } catch (IOException e) {
                        showConnectionError(UIText.DE("Tabellen hinzufügen"));
                        return false;
                    }
                }

                private void addTablesToModel(@NotNull List<TableSchemaContainer> tableSchemaContainers, @NotNull JDBCConnection connection) {
                    // Each table is handled on its own: an SQLException shows an error for that
                    // table and the loop carries on. For example, with three tables selected and
                    // the second failing, the first and third are still added.
                    for (TableSchemaContainer tableSchemaContainer : tableSchemaContainers) {
                        try {
                            // The metadata is read by table name on the open connection and passed
                            // to addTable under the same name.
                            DataRowMetaData metaData = connection.getDataRowMetaData(tableSchemaContainer.getTableName());
                            ConnectionTableImporter.this.dataModelNode.addTable(
                                    ConnectionTableImporter.this.context,
                                    tableSchemaContainer.getTableName(),
                                    metaData
                            );
                        } catch (SQLException e) {
                            LNOptionPane.showErrorMessage(
                                    IDEJDBCDataModelValueTab.this.getIDEContext().getXWindow(),
                                    UIText.DE("Tabellen hinzufügen"),
                                    UITextBlock.textDE("Die Tabelle '%1' konnte nicht hinzugefügt werden: \n%2")
                                            .param("%1", Text.safeValueOf(tableSchemaContainer.getTableName()))
                                            .param("%2", LNException.getMessageDataFrom(e))
                                            .build()
                            );
                        }
                    }
                }
            };
        }
    }
}
