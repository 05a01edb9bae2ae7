package com.calnolio.lisa.spi;

/** Stands in for the framework type {@code com.calnolio.lisa.spi.VersionService}. */
public class VersionService {
}
