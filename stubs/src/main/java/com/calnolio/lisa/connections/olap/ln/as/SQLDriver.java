package com.calnolio.lisa.connections.olap.ln.as;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.olap.ln.as.SQLDriver}. */
public enum SQLDriver {
	SQLNCLI2005, SQLNCLI2008, SQLNCLI2012;
}
