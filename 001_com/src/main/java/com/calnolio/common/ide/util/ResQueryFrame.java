package com.calnolio.common.ide.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.tasks.resource.ResConnection;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.test.AbstractQueryFrame;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;

import ln.base_connection.HTTPConnection;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

/**
 * Query frame that runs RQL through a CalnoLio RQL connection node. Placeholders of the connection
 * are filled with the values the IDE actions see.
 */
public class ResQueryFrame extends AbstractQueryFrame<HTTPConnection> {

	private final IDEContext context;
	private final CalnoLioRQLConnectionNode connectionNode;

	public ResQueryFrame(IDEContext context, XWindow xWindow, CalnoLioRQLConnectionNode connectionNode) {
		// getEmptyUri is static because it runs before the fields of this frame are set.
		super(context, UIText.DE("RQL-Abfrage"), xWindow, getEmptyUri(context, connectionNode), SyntaxTextAreaType.RQL);
		this.context = context;
		this.connectionNode = connectionNode;
	}

	/**
	 * The URI of the connection's database without a resource, shown when the frame gets no query.
	 * If it cannot be built (e.g. an unresolved placeholder), the frame starts empty.
	 */
	private static String getEmptyUri(IDEContext context, CalnoLioRQLConnectionNode connectionNode) {
		try {
			return ResConnection.createEmptyUriString(connectionNode, IDEDashboardDataProvider.createForIDEActions(context),
					context.getExternalAccessManager().getNodeResolver(),
					context.getExternalAccessManager().getEnvironmentConfiguration()).stringValue();
		} catch (ScriptExecutionException e) {
			// Only a failed script evaluation is caught. Any other exception still leaves the
			// constructor.
			return "";
		}
	}

	@Override
	protected HTTPConnection createConnection() throws ScriptExecutionException {
		// A new data provider is made for each connection, so placeholders get the values the IDE
		// actions see at that moment.
		return connectionNode.createConnection(context.getExternalAccessManager(),
				IDEDashboardDataProvider.createForIDEActions(context));
	}

	/**
	 * The query opens its own request on the node's connection and returns the rows in memory.
	 */
	@Override
	protected JDBCResultSet executeQuery(HTTPConnection connection, String query) throws Exception {
		// As with the connection, the placeholder values are taken anew for every query run.
		return ResConnection.getRQLResultSet(connectionNode, context.getExternalAccessManager(),
				IDEDashboardDataProvider.createForIDEActions(context), query);
	}

	@NotNull
	@Override
	protected Data getCancelText() {
		return UIText.DE("RQL-Abfrage abbrechen");
	}

	@NotNull
	@Override
	protected UIText getNewQueryText() {
		return UIText.DE("RQL-Abfrage hinzufügen");
	}

	@NotNull
	@Override
	protected UIText getUpdateQueryText() {
		return UIText.DE("RQL-Abfrage übernehmen");
	}

	@NotNull
	@Override
	protected Data getInputAreaCaption() {
		return UIText.DE("RQL-Abfrage:");
	}

	@NotNull
	@Override
	protected Data getErrorResultText() {
		return UIText.DE("Fehler bei Ausführung der RQL-Abfrage");
	}

	@NotNull
	@Override
	protected Data getGoText() {
		return UIText.DE("RQL-Abfrage ausführen");
	}
}
