package com.calnolio.lisa.connections.jdbc.test;

import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.connections.test.AbstractQueryFrame;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.test.JDBCQueryFrame}.
 * <p>
 * A query frame for SQL on a JDBC database: every run opens a read-only connection with the configuration.
 */
public class JDBCQueryFrame extends AbstractQueryFrame<JDBCConnection> {
	private final JDBCDatabaseConfig config;

	protected JDBCQueryFrame(UIContext uiContext, XWindow parent, JDBCDatabaseConfig config) {
		super(uiContext, UIText.DE("SQL-Abfrage"), parent, "", SyntaxTextAreaType.SQL);
		this.config = config;
	}

	/** @return a query frame for the database of {@code config}; show it with {@link #showFrame} */
	public static JDBCQueryFrame create(UIContext uiContext, XWindow parent, JDBCDatabaseConfig config) {
		return new JDBCQueryFrame(uiContext, parent, config);
	}

	public JDBCDatabaseConfig getConfig() {
		return config;
	}

	@Override
	protected JDBCConnection createConnection() {
		return JDBCConnectionFactory.createConnection(config, true);
	}

	@Override
	protected JDBCResultSet executeQuery(JDBCConnection connection, String query) throws Exception {
		return connection.executeQuery(ProcessLogger.EMPTY, QueryContext.create(query));
	}

	@Override
	protected Data getCancelText() {
		return UIText.DE("SQL-Abfrage abbrechen");
	}

	@Override
	protected UIText getNewQueryText() {
		return UIText.DE("SQL-Abfrage hinzufügen");
	}

	@Override
	protected UIText getUpdateQueryText() {
		return UIText.DE("SQL-Abfrage übernehmen");
	}

	@Override
	protected Data getInputAreaCaption() {
		return UIText.DE("SQL-Abfrage:");
	}

	@Override
	protected Data getErrorResultText() {
		return UIText.DE("Fehler beim Ausführen der SQL-Abfrage");
	}

	@Override
	protected Data getGoText() {
		return UIText.DE("SQL-Abfrage ausführen");
	}
}
