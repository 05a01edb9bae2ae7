package com.calnolio.lisa.security;

/** Stands in for the framework type {@code com.calnolio.lisa.security.SecurePassword}. */
public class SecurePassword {
}
