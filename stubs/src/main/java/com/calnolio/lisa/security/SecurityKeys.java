package com.calnolio.lisa.security;

/** Stands in for the framework type {@code com.calnolio.lisa.security.SecurityKeys}. */
public enum SecurityKeys {
	DEFAULT_PASSWORD, PRIMARY, SECONDARY;
}
