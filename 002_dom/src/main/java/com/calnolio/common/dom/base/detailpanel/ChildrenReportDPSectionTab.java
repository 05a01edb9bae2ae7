/*
 * Shows the rows of a table report stored in a section model under a given key, with a caption
 * instead when that report is missing or empty. The constructor binds the viewer and a change
 * listener to the same key, lays the components out inside the base tab's scrolling inner panel,
 * and then calls refreshVisibility once so the first state is right before any change arrives.
 * Report hyperlinks are read as UUIDs and turned into navigation requests on the UI context.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class ChildrenReportDPSectionTab extends DOMDPSectionTab {

	private final LNLabel emptyLabel = LNLabel.createCaption(UIText.DE("Der Ordner enthält keine Elemente."));
	private final LNLabel headerLabel = LNLabel.createOuterHeadline(UIText.DE("Der Ordner enthält folgende Elemente:"));
	private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
	private final DOMDPSectionModel model;
	private final PropertyChangeListener propertyListener = (evt) -> {
		refreshVisibility();
	};
	private final String key;

	public ChildrenReportDPSectionTab(DOMDPSectionModel model, String key, UIContext context) {
		this.model = model;
		this.key = key;
		model.getPropertyChangeFacade().addPropertyChangeListener(key, propertyListener);
		reportViewer.setModelAndKey(model, key);
		reportViewer.setHyperlinkHandler((hyperlinkId) -> context.navigateTo(new DOMNavigationPoint(UUID
				.fromString(hyperlinkId), context)));
		buildLayout();
		refreshVisibility();
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	public Data getTabName() {
		return UIName.DE("Untergeordnete Elemente");
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {
	}

	private void buildLayout() {
		FormLayout formLayout = getOverlayingFormLayout();
		// The empty caption and the header share cell (0, 0); refreshVisibility keeps exactly one
		// of them visible, so they never show on top of each other.
		formLayout.add(0, 0, emptyLabel, FormAlignment.BOTH_FILL);
		formLayout.add(0, 0, headerLabel, FormAlignment.BOTH_FILL);
		formLayout.add(0, 1, reportViewer, FormAlignment.BOTH_FILL);

		LNScrollPane scrollPane = getScrollPane();
		add(0, 0, scrollPane, FormAlignment.BOTH_FILL);

		getFormLayout().addColumnToFillIfSpaceAvailable(scrollPane);
		getFormLayout().addRowToFillIfSpaceAvailable(scrollPane);
	}

	private void refreshVisibility() {
		// A null value and a report with zero rows both count as empty: a report with 0 rows shows
		// only the empty caption, while one with 3 rows hides it and shows the header and the
		// viewer.
		SimpleTableReport report = (SimpleTableReport) model.get(key);
		boolean empty = report == null || report.getRowCount() == 0;
		emptyLabel.setVisible(empty);
		headerLabel.setVisible(!empty);
		reportViewer.setVisible(!empty);
	}
}
