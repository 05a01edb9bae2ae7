package com.calnolio.lisa.report;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.report.HyperlinkHandler}.
 * <p>
 * Follows a hyperlink the user clicked in a {@link SimpleTableReportViewer}: gets the hyperlink id of the cell.
 */
@FunctionalInterface
public interface HyperlinkHandler {

	void handleHyperlink(String hyperlinkId);
}
