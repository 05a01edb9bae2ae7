package com.calnolio.lisa.datawrapper.api.impl;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.api.impl.InputDataRowImpl}. */
public class InputDataRowImpl {
}
