package com.calnolio.lisa.report;

/** Stands in for the framework type {@code com.calnolio.lisa.report.DebugFormatModel}. */
public class DebugFormatModel {
}
