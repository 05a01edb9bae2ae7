package com.calnolio.lisa.io.temporary;

/** Stands in for the framework type {@code com.calnolio.lisa.io.temporary.DefaultTempDirManager}. */
public class DefaultTempDirManager {
}
