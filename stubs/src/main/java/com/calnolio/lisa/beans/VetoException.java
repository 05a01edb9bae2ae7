package com.calnolio.lisa.beans;

/** Stands in for the framework type {@code com.calnolio.lisa.beans.VetoException}. */
public class VetoException extends java.lang.RuntimeException {
}
