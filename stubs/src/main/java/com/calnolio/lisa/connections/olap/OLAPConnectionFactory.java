package com.calnolio.lisa.connections.olap;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.olap.OLAPConnectionFactory}. */
public class OLAPConnectionFactory {
}
