/*
 * Shows one detail component at a time inside a form panel. setDetailPanelComponent clears the
 * panel, and for a non-null component doSetComponent places it in cell 0,0. A split pane goes in
 * directly, with no gaps, a transparent panel and an empty border. Any other component is wrapped
 * in an inner panel that is opaque and gets a line border when the panel is bordered. The
 * view-property hooks are empty here so that subclasses can override them.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.splitpane.LNSplitPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.ui_x.XComponent;

public class DetailOutlinePanel extends InnerFormPanel {

	private static final long serialVersionUID = -415580570309158671L;
	/**
	 * Created on the first doSetComponent call and reused afterwards, so row 0 and column 0 are
	 * marked to fill only once.
	 */
	private FormLayout layout;
	private final boolean bordered;


	public DetailOutlinePanel(boolean needsBorder) {
		bordered = needsBorder;
		setMinimumSize(new Dimension(10, 10));
		setBackground(Color.white);
	}


	public void setDetailPanelComponent(XComponent detailComponent, FormAlignment align, boolean usable) {
		// The panel is cleared before the null check, so passing null leaves it empty.
		removeAll();
		if (detailComponent == null) {
			return;
		} else {
			doSetComponent(detailComponent, align, usable);
		}
	}


	/**
	 * Adds without removing earlier children, so callers clear the panel first, as
	 * setDetailPanelComponent and the subclasses do before they call it.
	 */
	protected final void doSetComponent(XComponent detailComponent, FormAlignment align, boolean usable) {
		if (layout == null) {
			layout = FormLayout.createEmbeddedDefault(this);
			layout.addRowToFillIfSpaceAvailable(0);
			layout.addColumnToFillIfSpaceAvailable(0);
		}

		if (detailComponent instanceof LNSplitPane) {
			LNSplitPane lnSplitPane = (LNSplitPane) detailComponent;
			addSplitPane(lnSplitPane);
		} else {
			addComponent((Component) detailComponent, align);
		}

		LNSwingUtilities.updateUsability(this, null, usable);
		LNSwingUtilities.validateAndRepaint(this);
	}


	protected void loadViewProperties(UUID viewUUID, Map<String, Object> viewProperties) {
	}


	protected void saveViewProperties(UUID viewUUID, Map<String, Object> viewProperties) {
	}


	private void addSplitPane(LNSplitPane splitPane) {
		layout.add(0, 0, splitPane, FormAlignment.BOTH_FILL);
		layout.setHorizontalGapBefore(splitPane, FormGap.NO_GAP);
		layout.setVerticalGapBefore(splitPane, FormGap.NO_GAP);
		// Opacity is set again on every add because the layout is reused: adding a plain component
		// after a split pane turns opacity back on.
		setOpaque(false);
		setBorder(BorderFactory.getDefaultBorderFactory().createEmptyBorder());
	}


	private void addComponent(Component detailComponent, FormAlignment align) {
		InnerFormPanel panel = new InnerFormPanel();
		// The bordered flag picks the layout of the inner wrapper, and it also decides whether the
		// outer panel gets the line border below.
		FormLayout embedded = bordered ? FormLayout.createDefault(panel) : FormLayout.createEmbeddedDefault(panel);
		embedded.add(0, 0, detailComponent, FormAlignment.BOTH_FILL);
		embedded.addColumnToFillIfSpaceAvailable(detailComponent);
		embedded.addRowToFillIfSpaceAvailable(detailComponent);

		layout.add(0, 0, panel, align);
		layout.setHorizontalGapBefore(panel, FormGap.NO_GAP);
		layout.setVerticalGapBefore(panel, FormGap.NO_GAP);
		setOpaque(true);
		if (bordered) {
			setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
		}
	}
}
