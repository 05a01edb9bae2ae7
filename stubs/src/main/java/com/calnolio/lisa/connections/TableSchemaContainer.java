package com.calnolio.lisa.connections;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.TableSchemaContainer}. */
public class TableSchemaContainer {
}
