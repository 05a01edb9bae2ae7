package com.calnolio.lisa.connections.olap.ln.as;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.olap.ln.as.AS2005Driver}.
 * <p>
 * The driver class named in the configuration of a connection to Microsoft Analysis Services 2005. Such servers can't be had here: connections
 * with this driver go to the OLAP stand-in of {@code com.calnolio.lisa.connections.olap}, and the class name only
 * tells which kind of server the configuration is meant for.
 */
public final class AS2005Driver {
	private AS2005Driver() {
	}
}
