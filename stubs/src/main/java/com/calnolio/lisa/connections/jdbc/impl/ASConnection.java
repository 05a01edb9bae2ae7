package com.calnolio.lisa.connections.jdbc.impl;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.olap.xmla.assl.ASSLElement;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.text.TextBlock;
import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.impl.ASConnection}.
 * <p>
 * A connection to Microsoft Analysis Services. No such server can be had here: model elements sent with
 * {@link #createElement} are kept by the OLAP stand-in (see {@link com.calnolio.lisa.connections.olap.OLAPConnection}).
 */
public class ASConnection extends XMLAConnection {

	public ASConnection(JDBCDatabaseConfig config) {
		super(config);
	}

	/**
	 * Creates a model element (data source, data source view, dimension, cube) in the database.
	 *
	 * @param element the element
	 * @param definition its ASSL definition
	 */
	public void createElement(ProcessLogger logger, ASSLElement element, LNElement definition)
			throws OLAPAPIException, UserAbortedException {
		addElement(definition);
		logger.logInfoWithDebugDetails(TextBlock.safeValueOf("Element '" + element.getName() + "' erstellt"),
				TextBlock.safeValueOf(definition.toString()));
	}
}
