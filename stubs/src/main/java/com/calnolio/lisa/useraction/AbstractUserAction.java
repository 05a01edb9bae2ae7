package com.calnolio.lisa.useraction;

/** Stands in for the framework type {@code com.calnolio.lisa.useraction.AbstractUserAction}. */
public abstract class AbstractUserAction {
}
