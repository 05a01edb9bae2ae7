package com.calnolio.lisa.useraction;

/** Stands in for the framework type {@code com.calnolio.lisa.useraction.UserAction}. */
public class UserAction {
}
