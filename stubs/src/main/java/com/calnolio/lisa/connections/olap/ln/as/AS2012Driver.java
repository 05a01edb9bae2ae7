package com.calnolio.lisa.connections.olap.ln.as;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.olap.ln.as.AS2012Driver}. */
public class AS2012Driver {
}
