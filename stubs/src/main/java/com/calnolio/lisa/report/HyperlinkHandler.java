package com.calnolio.lisa.report;

/** Stands in for the framework type {@code com.calnolio.lisa.report.HyperlinkHandler}. */
public interface HyperlinkHandler {
}
