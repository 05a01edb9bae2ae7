package com.calnolio.base.io;

/** Stands in for the framework type {@code com.calnolio.base.io.JdkIoBridge}. */
public class JdkIoBridge {
}
