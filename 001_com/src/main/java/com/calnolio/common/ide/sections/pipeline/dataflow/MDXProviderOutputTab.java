/*
 * Output tab for MDX connections. Its wizard action opens an OLAP connection for the chosen
 * connection node and asks it only for the column names and types of the user's MDX statement. It
 * then stores the result as the current node's output metadata. Statement entry and connection
 * lookup come from StatementChoiceAction, which this action adapts through getPopupTitle and
 * getMissingStatementMessage. The empty activate and deactivate overrides replace the base class
 * forwarding to the provider panel.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.CalnoLioMDXConnectionNode;
import com.calnolio.common.ide.nodes.connections.MDXConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.io.IOException;
import java.sql.SQLException;

import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Output tab for {@link MDXConnectionNode}
 */
public class MDXProviderOutputTab extends AbstractOutputProviderTab {

    /**
     * This tabs meta info object
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = MDXProviderOutputTab::new;

    public MDXProviderOutputTab(IDEContext ideContext,
            IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, UIText.DE("Ausgabe"),
                new MDXQueryOutputAction(ideContext, dpSectionModel));
    }

    /**
     * Left empty, so switching to this tab does not activate the provider panel.
     */
    @Override
    public void activate() {
        //nothing to do
    }

    @Override
    public void deactivate() {
        //nothing to do
    }

    private static class MDXQueryOutputAction extends StatementChoiceAction {

        protected MDXQueryOutputAction(IDEContext ideContext,
                IDEDPSectionModel dpSectionModel) {
            super(ideContext, dpSectionModel,
                    UIText.DE("Ausgabeformat anhand der MDX-Abfrage erzeugen"));
        }

        @Override
        protected void execute()
                throws WizardActionException {
            // The configuration is looked up by the node's key through a data provider for IDE
            // actions; the same provider is then handed to createConnection.
            ConnectionNode connectionNode = getConnectionNode();
            DataProvider dataProvider = IDEDashboardDataProvider
                    .createForIDEActions(
                            getIDEContext());
            Data value = dataProvider
                    .getValue(connectionNode.getConfigurationDataKey());
            OLAPConnection olapConnection;
            try {
                // Two node kinds are supported, each converting the same configuration value into
                // its own config type; any other node fails with a WizardActionException telling
                // the user that MDX is not supported.
                if (connectionNode instanceof MDXConnectionNode) {
                    MDXConnectionNode mdxConnectionNode = (MDXConnectionNode) connectionNode;
                    MDXConnectionConfig connectionConfig = MDXConnectionConfig.TYPE
                            .convert(value);
                    olapConnection = mdxConnectionNode
                            .createConnection(getIDEContext().getExternalAccessManager(),
                                    dataProvider, connectionConfig);
                } else if (connectionNode instanceof CalnoLioMDXConnectionNode) {
                    CalnoLioMDXConnectionNode calnoLioConnectionNode = (CalnoLioMDXConnectionNode) connectionNode;
                    CalnoLioConnectionConfig connectionConfig = CalnoLioConnectionConfig.TYPE
                            .convert(value);
                    olapConnection = calnoLioConnectionNode
                            .createConnection(getIDEContext().getExternalAccessManager(),
                                    dataProvider, connectionConfig);
                } else {
                    throw new WizardActionException(UIText.DE(
                            "Die gewählte Verbindung unterstützt keine MDX-Abfragen!"));
                }
                // Opening happens inside the first try, so an IOException from it is wrapped
                // before the query block and its finally are reached.
                olapConnection.open();
            } catch (IOException | InvalidConnectionConfigException e) {
                throw new WizardActionException(e);
            }
            // The finally closes the connection whether loading the metadata succeeds or throws
            // SQLException.
            try {
                DataRowMetaData dataRowMetaData = olapConnection
                        .loadDataRowMetaData(QueryContext.createForTypesAndColumnNamesOnly(
                                getStatementToUse()));
                // The loaded row metadata is wrapped in a ColumnMetaData tied to the current node,
                // which must be an AbstractPipelineEntryNode for the cast to succeed.
                getDPSectionModel()
                        .set("outputMetaData", new ColumnMetaData(
                                (AbstractPipelineEntryNode) getDPSectionModel()
                                        .getCurrentNode(), dataRowMetaData));
            } catch (SQLException e) {
                throw new WizardActionException(e);
            } finally {
                olapConnection.close();
            }
        }

        /**
         * Title of the popup in which the base action asks for the MDX statement.
         */
        @NotNull
        @Override
        protected UIText getPopupTitle() {
            return UIText.DE("MDX-Abfrage");
        }

        /**
         * Message the base action shows when no MDX statement was entered.
         */
        @NotNull
        @Override
        protected UIText getMissingStatementMessage() {
            return UIText.DE("Bitte geben Sie eine MDX-Abfrage an!");
        }
    }
}
