/*
 * Builds the configuration tab of a query-based provider's detail panel as a form with one to
 * three rows. The rows are a connection row (the connection field plus a max-row-count editor), a
 * database row shown only in MDX mode, and a query editor row that takes up the remaining space.
 * Each row is added through addFormRow, which puts the caption in column 0 and the field in column
 * 1 and then advances rowIndex, so the order of the calls in the constructor sets the row order.
 * The tab also creates an output wizard action. That action reads the key statement, the dependent
 * statements and the connection from the model, may let the user pick one statement from a popup,
 * then loads the column metadata of the query and stores it back in the model as "outputMetaData".
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioMDXConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.TestJDBCQueryUserAction;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.common.dom.script.util.PanelSQLSyntaxTextArea;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A configuration tab containing {@link PanelSQLSyntaxTextArea} as the query area which is the
 * main component of this tab. The {@link ConnectionElementField} and {@link MaxRowCountEditor}
 * are added as well; in {@link ProviderMode#MDX} mode a row showing the database is added too.
 */
public class QueryProviderElementConfigTab extends DOMDPSectionTab {

    private final PanelSQLSyntaxTextArea queryArea;
    private final DOMUIContext uiContext;
    private final ProviderMode mode;
    @NotNull private final ConnectionElementField connectionField;
    private final MaxRowCountEditor maxRowCountEditor;

    /**
     * Next free form row, advanced only by addFormRow, so after a row is added, rowIndex - 1 is
     * that row.
     */
    private int rowIndex = 0;

    /**
     * Creates a new configuration tab with the corresponding UI components.
     * @param uiContext may not be null.
     * @param model may not be null.
     * @param mode must be one of the modes defined in {@link ProviderMode}.
     */
    public QueryProviderElementConfigTab(@NotNull DOMUIContext uiContext,
            @NotNull DOMDPSectionModel model, ProviderMode mode) {
        this.uiContext = uiContext;
        this.mode = mode;

        // The query area is bound to the model properties "keyStatement" and
        // "dependentStatements", and the mode's string fills %1 in the caption of its
        // add-conditional-query action.
        this.queryArea = new PanelSQLSyntaxTextArea(uiContext, model, mode,
                new TestQueryActionProvider(mode),
                UIText.textDE("Bedingte %1-Abfrage hinzuf\u00fcgen").param("%1", Text.safeValueOf(mode.toString())).build(),
                "keyStatement", "dependentStatements");

        // The mode creates the connection field and is given this tab along with the context and
        // model.
        this.connectionField = mode.createConnectionElementField(uiContext, model, this);

        maxRowCountEditor = new MaxRowCountEditor(
                model, "hasMaxRowCount", "maxRowCount");

        // The call order fixes the rows: the connection row is row 0, the database row (MDX only)
        // is row 1, and the query row comes last, which addQueryRow depends on to stretch its own
        // row.
        addConnectionRow();
        if (mode == ProviderMode.MDX) {
            addDatabaseRow(model);
        }
        addQueryRow();
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    public Data getTabName() {
        return UIName.DE("Konfiguration");
    }

    /**
     * Each call returns a new action bound to the given model; the model is read only when the
     * action runs, not here.
     */
    public AbstractWizardUserAction createOutputWizardUserAction(DOMDPSectionModel model) {
        return new OutputWizardUserAction(uiContext, model, mode);
    }

    @Override
    protected Data getTooltip() {
        return Text.NIL;
    }

    protected final TestFrameCallback.QueryFrameCallback createQueryCallback() {
        return queryArea.createQueryCallback();
    }

    @Override
    protected void kill() {
        queryArea.destroyTabs();
    }

    private void addDatabaseRow(DOMDPSectionModel model) {
        LNLabel l = new LNLabel();
        l.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        addFormRow(UIText.DE("Datenbank:"), FormAlignment.NORTHWEST,
                l, FormAlignment.HORIZONTAL_FILL);
        // The listener updates the label on later changes of "connectionElement"; the next line
        // sets the text for the value the model already holds.
        model.getPropertyChangeFacade()
                .addPropertyChangeListener("connectionElement",
                        evt -> l.setText(getDatabaseName((ConnectionElement)evt.getNewValue())));
        l.setText(getDatabaseName((ConnectionElement)model.get("connectionElement")));
    }

    /**
     * Never returns null. A missing element, a missing value or an empty encoding all give "-".
     * Typed configs report their catalog. A CalnoLio MDX element reports its virtual database name,
     * but only when the value is none of the three config types.
     */
    private @NotNull Data getDatabaseName(ConnectionElement element) {
        FieldValueElement fve = element == null ? null : element.getConnectionElement();
        Data value = fve == null ? null : fve.getValue();
        if (value instanceof MDXConnectionConfig) {
            return ((MDXConnectionConfig)value).getCatalog();
        }
        if (value instanceof JDBCConnectionConfig) {
            return ((JDBCConnectionConfig)value).getCatalog();
        }
        if (value instanceof MSAnalysisServicesConnectionConfig) {
            return ((MSAnalysisServicesConnectionConfig)value).getCatalog();
        }
        if (element instanceof CalnoLioMDXConnectionElement) {
            return Text.safeValueOf(((CalnoLioMDXConnectionElement)element).getVirtualDatabaseName());
        }

        String result = value == null ? "" : value.encode();
        return Text.safeValueOf(result.isEmpty() ? "-": result);
    }

    private void addConnectionRow() {
        InnerFormPanel panel = new InnerFormPanel();
        // The connection field goes into the fillable column and the max-row-count editor into a
        // plain column next to it, both inside an embedded panel that fills the row horizontally.
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(panel);
        layout.addFillableColumn(connectionField);
        layout.addColumn(maxRowCountEditor);
        addFormRow(UIText.DE("Verbindung:"), FormAlignment.LABEL_WEST,
                panel, FormAlignment.HORIZONTAL_FILL);
    }

    private void addQueryRow() {
        addFormRow(UIText.textDE("%1-Abfrage:").param("%1", Text.safeValueOf(mode.toString())).build(),
                FormLayout.NORTHWEST, queryArea, FormLayout.BOTH_FILL);
        // rowIndex - 1 is the query row just added, e.g. row 1 without MDX or row 2 with the
        // database row; together with column 1 it becomes the area that gets spare space, so the
        // query area grows in both directions.
        addRowToFillIfSpaceAvailable(rowIndex - 1);
        addColToFillIfSpaceAvailable(1);
    }

    private void addFormRow(@NotNull Data name, FormAlignment caption,
                            Component field, FormAlignment fieldAlignment) {
        // Caption in column 0 and field in column 1 of the same row; rowIndex is then advanced so
        // the next row goes below.
        add(0, rowIndex, LNLabel.createCaption(name), caption);
        add(1, rowIndex, field, fieldAlignment);
        ++rowIndex;
    }

    /**
     * The statement, dependentStatements and connectionElement fields are filled from the model by
     * execute(ActionEvent) each time the action runs; statement may then be replaced by whichever
     * popup entry the user picks.
     */
    private static class OutputWizardUserAction extends AbstractWizardUserAction {
        private String statement;
        private Map<FieldValueElement, String> dependentStatements;
        private ConnectionElement connectionElement;
        private final DOMDPSectionModel model;
        private final DOMUIContext uiContext;
        private final ProviderMode mode;

        private OutputWizardUserAction(@NotNull DOMUIContext uiContext, DOMDPSectionModel model,
                                       ProviderMode mode) {
            super(uiContext, UIText.textDE("Ausgabeformat anhand der %1-Abfrage erzeugen")
                    .param("%1", Text.safeValueOf(mode.toString()))
                    .build());
            this.model = model;
            this.uiContext = uiContext;
            this.mode = mode;
        }

        @Override
        public DOMUIContext getUIContext() {
            return (DOMUIContext)super.getUIContext();
        }

        @Override
        public void prepare(DOMUIContext uiContext, ActionEvent e) throws WizardActionException {
            // A missing connection is rejected before the statements are looked at.
            if (connectionElement == null) {
                throw new WizardActionException(UIText.DE("Bitte wählen Sie eine Verbindung!"));
            }

            // With no dependent statements, a non-null key statement is enough and prepare returns
            // normally; with dependent statements, prepare shows a choice popup instead of
            // failing.
            if (dependentStatements.isEmpty()) {
                if (statement != null) {
                    return;
                }
                throw new WizardActionException(UIText.textDE("Bitte geben Sie eine %1-Abfrage ein!")
                        .param("%1", Text.safeValueOf(mode.toString()))
                        .build());
            }

            // The popup holds a header label, a "Standard" entry for the key statement and one
            // entry per dependent statement, captioned by its key's toString; picking an entry
            // runs the wizard with that statement.
            UserActionList actions = new UserActionList();
            actions.addLabel(UIText.textDE("%2 %1-Abfrage %2")
                    .param("%1", Text.valueOf(mode.toString()))
                    .param("%2", Text.valueOf("---")).build());
            actions.addSeparator();

            actions.add(new StatementUserAction(this.uiContext, UIText.DE("Standard"), statement));
            for (Map.Entry<FieldValueElement, String> entry : dependentStatements.entrySet()) {
                actions.add(new StatementUserAction(this.uiContext,
                        Text.safeValueOf(entry.getKey().toString()), entry.getValue()));
            }
            // The popup opens just below the source component (x 0, y equal to its height), so the
            // event source must be a JComponent.
            PopupManager.showPopup(actions, (JComponent)e.getSource(), 0,
                    ((JComponent)e.getSource()).getHeight(), false);
        }

        @Override
        protected void execute(ActionEvent e) {
            // The model is read fresh on every run, so edits made since the last run are picked
            // up.
            statement = (String) model.get("keyStatement");
            connectionElement = (ConnectionElement) model.get("connectionElement");
            @SuppressWarnings("unchecked")
            Map<FieldValueElement, String> value =
                    (Map<FieldValueElement, String>) model.get("dependentStatements");
            dependentStatements = value;
            // An empty map takes the superclass flow; otherwise prepare is called directly to
            // offer the statement popup. The map must not be null, because isEmpty is called on
            // it.
            if (dependentStatements.isEmpty()) {
                super.execute(e);
                return;
            }
            try {
                prepare(uiContext, e);
            } catch (WizardActionException e1) {
                // An exception with a NIL message and no cause ends the action quietly; any other
                // opens an error dialog showing its message and the exception itself.
                if (e1.getMessageData().isNIL() && e1.getCause() == null) {
                    return;
                }
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(Text.NIL)
                        .withMessage(LNException.getMessageDataFrom(e1))
                        .withThrowable(e1)
                        .show();
            }
        }

        @Override
        public void execute() throws WizardActionException {
            try {
                // Placeholders in the statement are resolved through the script root; without a
                // Script root the query passed on is null.
                Script scriptRoot = (Script)uiContext.getCurrentDOMSection().getCurrentDOMRoot();
                String query = scriptRoot == null ? null : scriptRoot.replace(statement);
                DataRowMetaData meta = InternalScriptUtil.loadDataRowMetaData(connectionElement, getUIContext(),
                        query);
                // A result with zero columns is treated as a failure, so the model's output
                // metadata is left unchanged.
                if (meta.getColumnCount() == 0) {
                    throw new WizardActionException(UIText.textDE("Die %1-Abfrage hat keine " +
                            "Spalten zurückgeliefert!")
                            .param("%1",
                                    Text.safeValueOf(mode.toString())).build());
                }
                model.set("outputMetaData", new ColumnMetaData(meta));
            } catch (Exception e) {
                throw new WizardActionException(e);
            }
        }


        /**
         * Popup entry that resolves its statement through the script root when created, then on
         * selection copies it into the outer action and starts the wizard run behind a please-wait
         * display.
         */
        private class StatementUserAction extends AbstractUserAction {
            private String statement;

            private StatementUserAction(@NotNull DOMUIContext uiContext, @NotNull Data name,
                                        String statement) {
                super(uiContext, name);
                Script scriptRoot = (Script)uiContext.getCurrentDOMSection().getCurrentDOMRoot();
                // Assumes the current DOM root is a Script, because replace is called on it
                // without a null check.
                assert scriptRoot != null;
                this.statement = scriptRoot.replace(statement);
            }

            @Override
            protected void execute(ActionEvent e) {
                OutputWizardUserAction.this.statement = statement;
                OutputWizardUserAction.this.executeShowPleaseWait();
            }
        }


    }

    /**
     * Supplies each query area with exactly one extra action, a test action for the given mode.
     */
    private static class TestQueryActionProvider implements PanelSQLSyntaxTextArea.AdditionalActionProvider {
        private final ProviderMode mode;

        public TestQueryActionProvider(ProviderMode mode) {
            this.mode = mode;
        }

        @Override
        public List<AbstractUserAction> getAdditionalActions(@NotNull DOMUIContext uiContext,
                                                             PanelSQLSyntaxTextArea panelSQLSyntaxTextArea) {
            return Collections.<AbstractUserAction>singletonList(
                    new TestJDBCQueryUserAction(uiContext, panelSQLSyntaxTextArea, mode));
        }

    }
}
