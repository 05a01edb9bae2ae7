package com.calnolio.lisa.widgets.complexdata;

import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.ui.UIContext;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.SimpleTableReportViewerDataHyperlinkHandler}.
 * <p>
 * Follows the hyperlinks of a report viewer whose cells stand for values too large for a cell (long texts, nested
 * data): a click shows the cell's hyperlink id read-only in a dialog.
 */
public class SimpleTableReportViewerDataHyperlinkHandler implements HyperlinkHandler {

	private final UIContext uiContext;

	public SimpleTableReportViewerDataHyperlinkHandler(UIContext uiContext) {
		this.uiContext = uiContext;
	}

	/**
	 * Shows the id in a read-only dialog.
	 */
	public void handleHyperlink(String hyperlinkId) {
		if (hyperlinkId == null) {
			return;
		}
		JTextArea area = new JTextArea(hyperlinkId);
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
		area.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(area);
		scrollPane.setPreferredSize(new Dimension(600, 400));
		DialogBuilder.forOKCancel(uiContext).owner(uiContext).title(UIText.DE("Daten")).content(scrollPane).modal(true)
				.okayButtonHidden().cancelButtonText(UIText.DE("Schließen")).create().show();
	}
}
