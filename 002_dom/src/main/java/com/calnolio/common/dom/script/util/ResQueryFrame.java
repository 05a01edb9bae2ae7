/*
 * Runs RQL queries from a query frame over an HTTPConnection built from a CalnoLio RQL connection
 * element. The constructor gives the frame a starting URI made of the host-with-port external
 * parameter and the element's empty query string. createConnection asks the element for a
 * connection using the UI context's execution properties. executeQuery builds the result set
 * through ResConnection from the element, the script's data provider, the execution properties and
 * the query text; the connection argument is not passed on. The remaining methods supply the
 * frame's fixed labels.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.transformers.res.ResConnection;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.test.AbstractQueryFrame;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;

import ln.base_connection.HTTPConnection;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

/**
 * Query frame that runs RQL through a CalnoLio RQL connection element.
 */
public class ResQueryFrame extends AbstractQueryFrame<HTTPConnection> {

    private final CalnoLioRQLConnectionElement element;

    /**
     * Static because it is evaluated as a super(...) argument, before the instance exists. The
     * host part is concatenated with no separator, so "H" and "Q" give "HQ". A
     * ScriptExecutionException yields an empty string instead of failing construction.
     */
    private static String getEmptyUri(DOMUIContext uiContext, CalnoLioRQLConnectionElement element) {
        try {
            Text query = ResConnection.createEmptyUriString(element, element.getScript().getDataProvider(), uiContext
                    .getExecutionPropertiesMap());
            return uiContext.getExternalParameter("httpHostWithPort") + query.stringValue();
        } catch (ScriptExecutionException e) {
            return "";
        }
    }

    public ResQueryFrame(DOMUIContext uiContext, XWindow xWindow, CalnoLioRQLConnectionElement element) {
        super(uiContext, UIText.DE("RQL-Abfrage"), xWindow, getEmptyUri(uiContext, element), SyntaxTextAreaType.RQL);
        this.element = element;
    }

    @Override
    public DOMUIContext getUIContext() {
        // The constructor received a DOMUIContext, which is narrowed back here because the
        // execution properties map is read from it.
        return (DOMUIContext)super.getUIContext();
    }

    @Override
    protected HTTPConnection createConnection() throws ScriptExecutionException {
        return element
                .createConnection(getUIContext().getExecutionPropertiesMap());
    }

    @Override
    protected JDBCResultSet executeQuery(HTTPConnection connection, String query) throws Exception {
        return ResConnection.getRQLResultSet(element, element.getScript().getDataProvider(),
                getUIContext().getExecutionPropertiesMap(), query, null);
    }

    @NotNull
    protected Data getCancelText() {
        return UIText.DE("RQL-Abfrage abbrechen");
    }

    @NotNull
    protected UIText getNewQueryText() {
        return UIText.DE("RQL-Abfrage hinzufügen");
    }

    @NotNull
    protected UIText getUpdateQueryText() {
        return UIText.DE("RQL-Abfrage übernehmen");
    }

    @NotNull
    protected Data getInputAreaCaption() {
        return UIText.DE("RQL-Abfrage:");
    }

    @NotNull
    protected Data getErrorResultText() {
        return UIText.DE("Fehler bei Ausführung der RQL-Abfrage");
    }

    @NotNull
    protected Data getGoText() {
        return UIText.DE("RQL-Abfrage ausführen");
    }
}
