package com.calnolio.lisa.connections.olap;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.olap.OLAPConnection}.
 * <p>
 * A connection to an OLAP server. No such server can be had here: the connection talks to an in-memory stand-in
 * that keeps the databases created through it for the running program (see {@link #createDatabase},
 * {@link #databaseExists()}, {@link #deleteDatabase}); MDX queries are logged and find no rows.
 */
public class OLAPConnection extends JDBCConnection {
	private final String serverUrl;
	private final String databaseName;
	private boolean opened;

	protected OLAPConnection(JDBCDatabaseConfig config) {
		super(config, false);
		String url = config.getUrl();
		int parameter = url.indexOf(';');
		int database = url.indexOf("database=");
		String fromUrl = database < 0 ? null : url.substring(database + "database=".length()).split("[;/&]")[0];
		String catalog = config.getCatalogName();
		this.databaseName = catalog != null && !catalog.isEmpty() ? catalog : fromUrl;
		this.serverUrl = database >= 0 ? url.substring(0, database) : parameter >= 0 ? url.substring(0, parameter) : url;
	}

	/** @return the name of the database (catalog) the connection works on */
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public void open() throws IOException {
		opened = true;
	}

	@Override
	public boolean isOpened() {
		return opened;
	}

	@Override
	public void close() {
		opened = false;
	}

	/** @return the stand-in server as driver and product (there is no real OLAP server behind the connection) */
	@Override
	public ln.base_connection.ConnectionInfo getConnectionInfo() throws IOException {
		if (!opened) {
			throw new IOException("Die Verbindung ist nicht geöffnet");
		}
		return new ln.base_connection.ConnectionInfo("OLAP-Stellvertreter", "1.0", "OLAP-Server (Stellvertreter im Speicher)",
				"1.0", getConfig().getUrl());
	}

	protected Map<String, OLAPServerStandIn.Database> server() {
		return OLAPServerStandIn.server(serverUrl);
	}

	protected OLAPServerStandIn.Database database() throws OLAPAPIException {
		OLAPServerStandIn.Database database = databaseName == null ? null : server().get(databaseName);
		if (database == null) {
			throw new OLAPAPIException("Die Datenbank '" + databaseName + "' ist nicht vorhanden");
		}
		return database;
	}

	/** Keeps a model element (as its ASSL definition) in the database of the connection. */
	protected void addElement(ln.xml.LNElement definition) throws OLAPAPIException {
		database().elements.add(definition);
	}

	/** Marks the database of the connection as processed. */
	protected void markProcessed() throws OLAPAPIException {
		database().processed = true;
	}

	/** @return whether the database of the connection exists on the server */
	public boolean databaseExists() throws OLAPAPIException {
		return databaseName != null && server().containsKey(databaseName);
	}

	/** Creates the (empty) database of the connection. */
	public void createDatabase(ProcessLogger logger) throws OLAPAPIException, UserAbortedException {
		if (databaseName == null) {
			throw new OLAPAPIException("Es ist keine Datenbank angegeben");
		}
		if (server().putIfAbsent(databaseName, new OLAPServerStandIn.Database()) != null) {
			throw new OLAPAPIException("Die Datenbank '" + databaseName + "' ist bereits vorhanden");
		}
		logger.logInfo(UIText.DE("Datenbank '" + databaseName + "' erstellt"));
	}

	/** Deletes the database of the connection. */
	public void deleteDatabase(ProcessLogger logger) throws OLAPAPIException, UserAbortedException {
		if (databaseName == null || server().remove(databaseName) == null) {
			throw new OLAPAPIException("Die Datenbank '" + databaseName + "' ist nicht vorhanden");
		}
		logger.logInfo(UIText.DE("Datenbank '" + databaseName + "' gelöscht"));
	}

	/** Logs the MDX query; the stand-in holds no cube data, so the result has no columns and no rows. */
	@Override
	public JDBCResultSet executeQuery(ProcessLogger logger, QueryContext context) throws SQLException {
		logger.logDebug(TextBlock.safeValueOf(context.getQuery()));
		return new JDBCResultSet() {
			@Override
			public DataRowMetaData getDataRowMetaData() {
				return DataRowMetaData.EMPTY;
			}

			@Override
			public boolean next() {
				return false;
			}

			@Override
			public void fillDataRow(MutableInputDataRow row) {
				throw new IllegalStateException("Das Ergebnis hat keine Zeilen");
			}

			@Override
			public void close() {
				// nothing is held
			}
		};
	}

	/** @return no columns: the stand-in holds no cubes to describe a query's result */
	@Override
	public DataRowMetaData loadDataRowMetaData(QueryContext context) throws SQLException {
		return DataRowMetaData.EMPTY;
	}
}
