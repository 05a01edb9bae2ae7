package com.calnolio.lisa.log;

/** Stands in for the framework type {@code com.calnolio.lisa.log.LogEntry}. */
public class LogEntry {
}
