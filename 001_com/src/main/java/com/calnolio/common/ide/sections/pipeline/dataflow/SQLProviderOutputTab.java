/*
 * Output tab for JDBC connections. Its wizard action connects with the connection node's
 * configuration and asks the driver for the column names and types of the entered SQL statement.
 * It then writes these to the section model as outputMetaData. Unlike the MDX and RQL tabs, it
 * keeps the inherited activate and deactivate, so the provider panel is activated and deactivated
 * together with this tab.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.io.IOException;
import java.sql.SQLException;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Output tab for {@link JDBCConnectionNode}
 */
public class SQLProviderOutputTab extends AbstractOutputProviderTab {

    /**
     * This tabs meta info object
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = SQLProviderOutputTab::new;

    public SQLProviderOutputTab(IDEContext ideContext,
            IDEDPSectionModel dpSectionModel) {
        // The action is created as an argument to super, which works because it is a static nested
        // class that needs no instance of this tab.
        super(ideContext, dpSectionModel, UIText.DE("Ausgabe"),
                new SQLQueryOutputAction(ideContext, dpSectionModel));
    }

    private static class SQLQueryOutputAction extends StatementChoiceAction {

        protected SQLQueryOutputAction(IDEContext ideContext,
                IDEDPSectionModel dpSectionModel) {
            super(ideContext, dpSectionModel, UIText.DE( "Ausgabeformat anhand der SQL-Abfrage erzeugen"));
        }

        @Override
        protected void execute()
                throws WizardActionException {
            DataProvider dataProvider = IDEDashboardDataProvider.createForIDEActions(getIDEContext());
            // The configuration value is cast directly instead of being converted; this happens
            // outside the try blocks, so a mismatch surfaces as an unwrapped ClassCastException.
            JDBCConnectionConfig connectionConfig = (JDBCConnectionConfig) dataProvider
                    .getValue(getConnectionNode().getConfigurationDataKey());
            JDBCConnection jdbcConnection;
            try {
                // The node must be a JDBCConnectionNode; creating or opening the connection may
                // throw IOException or InvalidConnectionConfigException, which are wrapped below.
                jdbcConnection = ((JDBCConnectionNode) getConnectionNode())
                    .createConnection(getIDEContext().getExternalAccessManager(), dataProvider, connectionConfig);
                jdbcConnection.open();
            } catch (IOException | InvalidConnectionConfigException e) {
                throw new WizardActionException(e);
            }
            // The connection is opened by this point; the finally closes it after the metadata
            // query, whether the query succeeds or fails.
            try {
                DataRowMetaData dataRowMetaData = jdbcConnection
                        .loadDataRowMetaData(QueryContext.createForTypesAndColumnNamesOnly(
                                getStatementToUse()));
                // The driver metadata becomes a ColumnMetaData for the current node, which must be
                // an AbstractPipelineEntryNode.
                getDPSectionModel()
                        .set("outputMetaData", new ColumnMetaData(
                                (AbstractPipelineEntryNode) getDPSectionModel().getCurrentNode(),
                                dataRowMetaData));
            } catch (SQLException e) {
                throw new WizardActionException(e);
            } finally {
                jdbcConnection.close();
            }
        }

        /**
         * Title of the popup in which the base action asks for the SQL statement.
         */
        @NotNull
        @Override
        protected UIText getPopupTitle() {
            return UIText.DE("SQL-Abfrage");
        }

        /**
         * Message the base action shows when no SQL statement was entered.
         */
        @NotNull
        @Override
        protected UIText getMissingStatementMessage() {
            return UIText.DE("Bitte geben Sie eine SQL-Abfrage an!");
        }
    }
}
