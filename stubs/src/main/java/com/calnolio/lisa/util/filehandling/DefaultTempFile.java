package com.calnolio.lisa.util.filehandling;

/** Stands in for the framework type {@code com.calnolio.lisa.util.filehandling.DefaultTempFile}. */
public class DefaultTempFile extends com.calnolio.lisa.util.filehandling.TempFile {
}
