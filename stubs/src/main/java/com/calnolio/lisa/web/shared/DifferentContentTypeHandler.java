package com.calnolio.lisa.web.shared;

/** Stands in for the framework type {@code com.calnolio.lisa.web.shared.DifferentContentTypeHandler}. */
public class DifferentContentTypeHandler {
}
