package com.calnolio.lisa.util;

/** Stands in for the framework type {@code com.calnolio.lisa.util.ValidationException}. */
public class ValidationException extends java.lang.RuntimeException {
}
