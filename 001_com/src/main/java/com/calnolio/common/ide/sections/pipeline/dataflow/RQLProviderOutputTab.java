/*
 * Output tab for RQL connections. Its wizard action runs the entered RQL statement against the
 * chosen connection node through ResConnection and stores the result set's row metadata as the
 * current node's output format. Statement entry, the popup title and the missing-statement message
 * come from the StatementChoiceAction base class. Activation and deactivation are empty, so the
 * provider panel is not forwarded either call.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.tasks.resource.ResConnection;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;

import java.io.IOException;

import ln.base_data.i18n.UIText;
import ln.expression.parser.ParseException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.rest.exceptions.ResourceException;

import org.jetbrains.annotations.NotNull;

public class RQLProviderOutputTab extends AbstractOutputProviderTab {

    /**
     * The constructor is private, but this method reference lives inside the class, so tabs can
     * still be created through TAB_META_INFO.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = RQLProviderOutputTab::new;

    private RQLProviderOutputTab(IDEContext ideContext,
            IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, UIText.DE("Ausgabe"),
                new RQLQueryOutputAction(ideContext, dpSectionModel));
    }

    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    private static class RQLQueryOutputAction extends StatementChoiceAction {

        RQLQueryOutputAction(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
            super(ideContext, dpSectionModel, UIText.DE("Ausgabeformat anhand der RQL-Abfrage erzeugen"));
        }

        @Override
        protected void execute()
                throws WizardActionException {
            try {
                IDEDashboardDataProvider dataProvider = IDEDashboardDataProvider
                        .createForIDEActions(getIDEContext());
                // The connection node is cast to CalnoLioRQLConnectionNode; another node kind
                // throws ClassCastException, which is not among the caught types and so is not
                // wrapped.
                JDBCResultSet resultSet = ResConnection.getRQLResultSet(
                        (CalnoLioRQLConnectionNode) getConnectionNode(), getIDEContext().getExternalAccessManager(),
                        dataProvider,
                        getStatementToUse());
                // Column names and types are taken from the result set's row metadata and bound to
                // the current node as outputMetaData.
                getDPSectionModel()
                        .set("outputMetaData", new ColumnMetaData(
                                (AbstractPipelineEntryNode) getDPSectionModel()
                                        .getCurrentNode(), resultSet.getDataRowMetaData()));
            } catch (IOException | ParseException | ResourceException | ScriptExecutionException e) {
                throw new WizardActionException(e);
            }
        }

        /**
         * Title of the popup in which the base action asks for the RQL statement.
         */
        @Override
        @NotNull
        protected UIText getPopupTitle() {
            return UIText.DE("RQL-Abfrage");
        }

        /**
         * Message the base action shows when no RQL statement was entered.
         */
        @Override
        @NotNull
        protected UIText getMissingStatementMessage() {
            return UIText.DE("Bitte geben Sie eine RQL-Abfrage ein!");
        }
    }

}
