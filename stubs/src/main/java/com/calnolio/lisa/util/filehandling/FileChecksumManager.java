package com.calnolio.lisa.util.filehandling;

/** Stands in for the framework type {@code com.calnolio.lisa.util.filehandling.FileChecksumManager}. */
public class FileChecksumManager {
}
