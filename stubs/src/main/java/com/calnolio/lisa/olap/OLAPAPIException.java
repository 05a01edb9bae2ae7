package com.calnolio.lisa.olap;

/** Stands in for the framework type {@code com.calnolio.lisa.olap.OLAPAPIException}. */
public class OLAPAPIException extends java.lang.RuntimeException {
}
