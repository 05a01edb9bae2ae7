/*
 * Tests the statement currently selected in a SQL text area against the connection that area
 * holds, using a query frame chosen by connection type. The constructor only stores the UI
 * context, text area and provider mode, and names the action after the mode. execute reads the
 * connection afresh on each call, so a connection picked after construction is the one used. It
 * first validates the connection, then builds a frame and a resolved query in one of three
 * branches, and finally hands both to the frame together with a callback from the text area.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioMDXConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ProviderMode;
import com.calnolio.common.dom.script.util.MDXQueryFrame;
import com.calnolio.common.dom.script.util.PanelSQLSyntaxTextArea;
import com.calnolio.common.dom.script.util.ResQueryFrame;
import com.calnolio.lisa.connections.jdbc.test.JDBCQueryFrame;
import com.calnolio.lisa.connections.test.AbstractQueryFrame;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.source.api.ScriptExecutionException;

/**
 * <h1>TestJDBCQueryUserAction</h1>
 */
public class TestJDBCQueryUserAction extends AbstractUserAction {
    private final DOMUIContext context;
    private final PanelSQLSyntaxTextArea queryTextArea;
    private final ProviderMode providerMode;

    /**
     * Creates a new {@code TestJDBCQueryUserAction} for the given {@link DOMUIContext}, {@link PanelSQLSyntaxTextArea} and {@link ProviderMode}.
     *
     * @param context the {@link DOMUIContext}
     * @param queryTextArea the {@link PanelSQLSyntaxTextArea}
     * @param providerMode the {@link ProviderMode}
     */
    public TestJDBCQueryUserAction(final DOMUIContext context, final PanelSQLSyntaxTextArea queryTextArea,
                                   final ProviderMode providerMode) {
        // The action caption is the provider mode's string inserted for the placeholder %1 of the
        // German template.
        super(context, UIText.textDE("%1-Abfrage testen").param("%1", Text.safeValueOf(providerMode.toString())).build());
        this.context = context;
        this.queryTextArea = queryTextArea;
        this.providerMode = providerMode;
    }

    /**
     * Reached only after a connection is chosen and, unless it is a local CalnoLio connection,
     * after connection information is set. Each branch builds the query frame its connection type
     * needs.
     */
    @Override
    protected void execute(final ActionEvent e) {
        final ConnectionElement connectionElement = queryTextArea.getConnectionElement();
        // The same caption is rebuilt for the message dialogs on each call, here with Text.valueOf
        // instead of Text.safeValueOf.
        final UIText dialogCaption = UIText.textDE("%1-Abfrage testen").param("%1", Text.valueOf(providerMode.toString()))
                .build();
        // Without a connection, an information message is shown and no frame is created.
        if (connectionElement == null) {
            LNOptionPane.showInformationMessage(context.getXWindow(), dialogCaption,
                    UIText.DE("Bitte wählen Sie eine Verbindung!"));
            return;
        }
        final FieldValueElement connectionInfoElement = connectionElement.getConnectionElement();
        // Connection information may be missing only for a CalnoLio connection that reports itself
        // as local; every other connection type stops here with a message.
        if ((connectionInfoElement == null) &&
            (!(connectionElement instanceof CalnoLioConnectionElement) ||
             !((CalnoLioConnectionElement)connectionElement).isLocalConnection())) {
            LNOptionPane.showInformationMessage(context.getXWindow(), dialogCaption,
                    UIText.DE("Bitte geben Sie für die Verbindung eine Verbindungsinformation an!"));
            return;
        }

        // The cast requires the root of the current DOM section to be a Script, and any other root
        // type throws ClassCastException here. The assert only checks for null when assertions are
        // enabled.
        final Script script = (Script) context.getCurrentDOMSection().getCurrentDOMRoot();
        assert script != null;

        // Each branch below either assigns both frame and query or leaves execute by return or
        // throw, so both are definitely assigned at the final call.
        final AbstractQueryFrame frame;
        final String query;
        // The instanceof checks run in this order, so an element that is an
        // AbstractJDBCConnectionElement takes the JDBC branch even if it also matches a later
        // type.
        if (connectionElement instanceof AbstractJDBCConnectionElement) {
            final AbstractJDBCConnectionElement jdbcConnectionElement = (AbstractJDBCConnectionElement)connectionElement;
            // Reaching the JDBC branch means the check above found connection information, unless
            // the element is also a local CalnoLio connection. The stored value is unwrapped and
            // cast to a JDBCDatabaseConfig.
            final JDBCDatabaseConfig connectionInfo = (JDBCDatabaseConfig)DataUtil.getJavaObject(
                                                                               connectionInfoElement.getValue());
            // The frame gets the config that the element's getParameterizedDatabaseConfig returns
            // for the stored config, not the stored config itself.
            frame = JDBCQueryFrame.create(context, context.getXWindow(),
                                          jdbcConnectionElement.getParameterizedDatabaseConfig(connectionInfo));
            // JDBC and MDX queries pass the selected statement through the script's replace, while
            // the RQL branch below uses URIUtil instead.
            query = script.replace(queryTextArea.getCurrentSelectedStatement());
        } else if (connectionElement instanceof CalnoLioMDXConnectionElement) {
            final CalnoLioMDXConnectionElement calnolioMDXConnectionElement = (CalnoLioMDXConnectionElement)connectionElement;
            frame = new MDXQueryFrame(context, context.getXWindow(), calnolioMDXConnectionElement);
            query = script.replace(queryTextArea.getCurrentSelectedStatement());
        } else if (connectionElement instanceof CalnoLioRQLConnectionElement) {
            final CalnoLioRQLConnectionElement calnolioRQLConnectionElement =
                (CalnoLioRQLConnectionElement)connectionElement;
            frame = new ResQueryFrame(context, context.getXWindow(), calnolioRQLConnectionElement);
            try {
                // For RQL, placeholders in the selected statement are resolved against the
                // script's data provider, and this call may throw ScriptExecutionException.
                query = URIUtil.replacePlaceholders(queryTextArea.getCurrentSelectedStatement(),
                                                    script.getDataProvider(), true);
            } catch (ScriptExecutionException ex) {
                // On that failure the exception message is shown under the caption, and the method
                // returns without showing the frame.
                LNOptionPane.showInformationMessage(context.getXWindow(), dialogCaption,
                                                    TextBlock.safeValueOf(ex.getMessage()));
                return;
            }
        } else {
            // Any connection type not handled above ends the action with an IllegalStateException
            // that names the element's class.
            throw new IllegalStateException("unknown connection type: " + connectionElement.getClass());
        }

        // The frame receives the resolved query, the fixed value 500 and a callback created by the
        // text area.
        frame.showFrame(query, 500, queryTextArea.createQueryCallback());
    }
}
