package com.calnolio.lisa.widgets.tabbedpane;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.LNTabbedSectionPane}.
 * <p>
 * Makes the tabbed panes of sections (the parts of a detail panel or dialog).
 */
public final class LNTabbedSectionPane {

	private LNTabbedSectionPane() {
	}

	/** @return a tabbed pane for the sections in {@code model}, the tab row at {@code tabPlacement} */
	public static LNTabbedPane createForSection(DefaultLNTabbedPaneModel model, int tabPlacement) {
		LNTabbedPane pane = new LNTabbedPane(model, tabPlacement);
		pane.setUseDefaultLayoutForSeveralTabs(false);
		return pane;
	}
}
