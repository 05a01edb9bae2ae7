/*
 * Query window for an MDX connection element, built on AbstractQueryFrame with JDBCConnection as
 * the connection type. Its overrides supply the German button, caption and error texts, and
 * createConnection builds a connection from the element's selected config and the UI context's
 * execution properties. executeQuery then runs the entered text on that connection.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.connections.InvalidConnectionConfigException;
import com.calnolio.common.dom.script.elements.connections.CalnoLioMDXConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.connections.test.AbstractQueryFrame;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;

import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

public class MDXQueryFrame extends AbstractQueryFrame<JDBCConnection> {
    /**
     * The element's connection setting is read again on each createConnection call, so later
     * changes to the selection are picked up.
     */
    private final CalnoLioMDXConnectionElement element;

    public MDXQueryFrame(UIContext uiContext, XWindow frame, CalnoLioMDXConnectionElement jdbcConnectionElement) {
        // The query editor is given the SQL syntax type, since MDX text is edited in the same kind
        // of text area.
        super(uiContext, UIText.DE("MDX-Abfrage"), frame, "todo", SyntaxTextAreaType.SQL);
        element = jdbcConnectionElement;
    }

    @Override
    public DOMUIContext getUIContext() {
        // The cast only succeeds when the frame was built with a DOMUIContext; any other UIContext
        // throws ClassCastException here.
        return (DOMUIContext) super.getUIContext();
    }

    @NotNull
    protected Data getCancelText() {
        return UIText.DE("MDX-Abfrage abbrechen");
    }

    @NotNull
    protected UIText getNewQueryText() {
        return UIText.DE("MDX-Abfrage hinzufügen");
    }

    @NotNull
    protected UIText getUpdateQueryText() {
        return UIText.DE("MDX-Abfrage übernehmen");
    }

    @NotNull
    protected Data getInputAreaCaption() {
        return UIText.DE("MDX-Abfrage:");
    }

    @NotNull
    protected Data getErrorResultText() {
        return UIText.DE("Fehler beim Ausführen der MDX-Abfrage");
    }

    @NotNull
    protected Data getGoText() {
        return UIText.DE("MDX-Abfrage ausführen");
    }

    @Override
    protected JDBCConnection createConnection() throws ScriptExecutionException {
        FieldValueElement connProv = element.getConnectionElement();
        // This follows loadMdxDataRowMetaData in InternalScriptUtil: when no connection is
        // selected, the NIL config is used instead of failing.
        CalnoLioConnectionConfig config = CalnoLioConnectionConfig.NIL;
        if (connProv != null) {
            config = (CalnoLioConnectionConfig) connProv.getValue();
        }

        try {
            return element.createConnection(getUIContext().getExecutionPropertiesMap(), config);
        } catch (InvalidConnectionConfigException e) {
            // The config error is wrapped in ScriptExecutionException, the only checked exception
            // this override declares.
            throw new ScriptExecutionException(e);
        }
    }

    @Override
    protected JDBCResultSet executeQuery(JDBCConnection connection, String query) throws Exception {
        // A full query context is created, unlike the types-only one used for metadata, and
        // ProcessLogger.EMPTY is passed as the logger.
        return connection.executeQuery(ProcessLogger.EMPTY, QueryContext.create(query));
    }
}
