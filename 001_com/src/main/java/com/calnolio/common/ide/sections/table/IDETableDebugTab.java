/*
 * Shows a table node's debug data in a table viewer bound to the section model's "debugData" key,
 * and keeps that view current. The constructor listens for "keyValuesForTable" changes and has the
 * current node fire a "debugData" change in response. The viewer is built lazily through
 * createDataViewer with a debug format model and a hyperlink handler.
 */
package com.calnolio.common.ide.sections.table;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractDebugTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.report.DebugFormatModel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.complexdata.SimpleTableReportViewerDataHyperlinkHandler;

import java.awt.Component;

/**
 * {@link IDETableDebugTab} - {@link AbstractDebugTab} implementation for table nodes.
 *
 */
public class IDETableDebugTab extends AbstractDebugTab {
	/**
	 * Constructor reference used as the tab factory: it takes the context and section model the
	 * constructor expects.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDETableDebugTab::new;

	/**
	 * Constructor.
	 * 
	 * @param context The {@link IDEContext}.
	 * @param model   The {@link IDEDPSectionModel}.
	 */
	public IDETableDebugTab(IDEContext context, IDEDPSectionModel model) {
		super(context, model, "debugData");

		// Null old and new values only signal that debug data is stale, so listeners on
		// "debugData" must re-read the model instead of using the event values.
		model.getPropertyChangeFacade().addPropertyChangeListener("keyValuesForTable",
				event -> model.getCurrentNode().firePropertyChangeEvent(context, "debugData",
						null, null));
	}

	@Override
	protected Component createDataViewer() {
		SimpleTableReportViewer viewer = new SimpleTableReportViewer();

		// set special format model
		viewer.setFormatModel(new DebugFormatModel(viewer.getFormatModel()));

		// set model
		viewer.setModelAndKey(getDPSectionModel(), "debugData");

		// Hyperlink handler
		viewer.setHyperlinkHandler(new SimpleTableReportViewerDataHyperlinkHandler(getIDEContext()));

		return viewer;
	}
}
