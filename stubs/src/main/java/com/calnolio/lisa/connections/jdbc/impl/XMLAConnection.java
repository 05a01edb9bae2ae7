package com.calnolio.lisa.connections.jdbc.impl;

import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.impl.XMLAConnection}.
 * <p>
 * A connection to an XMLA server; no such server can be had here, it talks to the OLAP stand-in (see
 * {@link OLAPConnection}).
 */
public class XMLAConnection extends OLAPConnection {

	public XMLAConnection(JDBCDatabaseConfig config) {
		super(config);
	}

	/** Processes the database, so that its cubes would hold the data of their sources. */
	public void processDatabase(ProcessLogger logger) throws OLAPAPIException, UserAbortedException {
		markProcessed();
		logger.logInfo(UIText.DE("Datenbank '" + getDatabaseName() + "' verarbeitet"));
	}
}
