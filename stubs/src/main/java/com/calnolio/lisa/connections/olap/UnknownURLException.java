package com.calnolio.lisa.connections.olap;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.olap.UnknownURLException}. */
public class UnknownURLException extends java.lang.RuntimeException {
}
