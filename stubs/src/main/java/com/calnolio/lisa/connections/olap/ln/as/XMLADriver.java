package com.calnolio.lisa.connections.olap.ln.as;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.olap.ln.as.XMLADriver}.
 * <p>
 * The driver class named in the configuration of a connection to an XMLA server. Such servers can't be had here: connections
 * with this driver go to the OLAP stand-in of {@code com.calnolio.lisa.connections.olap}, and the class name only
 * tells which kind of server the configuration is meant for.
 */
public final class XMLADriver {
	private XMLADriver() {
	}
}
