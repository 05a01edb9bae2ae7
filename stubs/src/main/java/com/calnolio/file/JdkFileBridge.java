package com.calnolio.file;

/** Stands in for the framework type {@code com.calnolio.file.JdkFileBridge}. */
public class JdkFileBridge {
}
