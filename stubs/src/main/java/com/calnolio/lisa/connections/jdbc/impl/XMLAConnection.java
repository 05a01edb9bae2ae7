package com.calnolio.lisa.connections.jdbc.impl;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.impl.XMLAConnection}. */
public class XMLAConnection {
}
