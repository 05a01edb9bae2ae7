package com.calnolio.lisa.widgets.complexdata;

import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.ui.UIContext;

import java.awt.Dimension;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.ui_x.dialog.DialogBuilder;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.SimpleTableReportViewerDataHyperlinkHandler}.
 * <p>
 * Follows the hyperlinks of a report viewer whose cells stand for values too large for a cell (long texts, nested
 * data): whoever builds the report registers the value with {@link #createHyperlinkId(Object)} and puts the id into
 * the cell; a click shows the value read-only in a dialog. An id that is not registered is shown as it is.
 */
public class SimpleTableReportViewerDataHyperlinkHandler implements HyperlinkHandler {

	private static final String ID_PREFIX = "data:";
	private static final int MAX_REGISTERED = 2000;
	private static final AtomicLong NEXT_ID = new AtomicLong();
	/** The registered values, the oldest dropped beyond {@value #MAX_REGISTERED}. */
	private static final Map<String, Object> REGISTERED = new LinkedHashMap<String, Object>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
			return size() > MAX_REGISTERED;
		}
	};

	private final UIContext uiContext;

	public SimpleTableReportViewerDataHyperlinkHandler(UIContext uiContext) {
		this.uiContext = uiContext;
	}

	/**
	 * Registers a value to be shown by a hyperlink.
	 *
	 * @return the hyperlink id for the report cell
	 */
	public static String createHyperlinkId(Object data) {
		String id = ID_PREFIX + NEXT_ID.incrementAndGet();
		synchronized (REGISTERED) {
			REGISTERED.put(id, data);
		}
		return id;
	}

	/**
	 * @return the value registered under the id, or null
	 */
	public static Object getRegisteredData(String hyperlinkId) {
		synchronized (REGISTERED) {
			return REGISTERED.get(hyperlinkId);
		}
	}

	/**
	 * Shows the value behind the id in a read-only dialog.
	 */
	public void handleHyperlink(String hyperlinkId) {
		if (hyperlinkId == null) {
			return;
		}
		Object data = getRegisteredData(hyperlinkId);
		String text = data == null ? hyperlinkId : toText(data);
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
		area.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(area);
		scrollPane.setPreferredSize(new Dimension(600, 400));
		DialogBuilder.forOKCancel(uiContext).owner(uiContext).title(UIText.DE("Daten")).content(scrollPane).modal(true)
				.okayButtonHidden().cancelButtonText(UIText.DE("Schließen")).create().show();
	}

	private static String toText(Object data) {
		if (data instanceof Data) {
			return DisplayDataFormatContextManager.toDisplayString((Data) data);
		}
		return String.valueOf(data);
	}
}
