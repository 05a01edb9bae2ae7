package com.calnolio.lisa.util.status;

/** Stands in for the framework type {@code com.calnolio.lisa.util.status.Status}. */
public class Status {
}
