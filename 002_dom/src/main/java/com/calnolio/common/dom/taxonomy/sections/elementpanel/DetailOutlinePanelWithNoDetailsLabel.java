/*
 * Works like the plain detail outline panel, except that a null component shows a centered caption
 * instead of leaving the panel blank. The caption sits in one placeholder panel that is created
 * with the object and built again before each use.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;

public class DetailOutlinePanelWithNoDetailsLabel extends DetailOutlinePanel {

	private static final long serialVersionUID = -1906117998152497573L;

	/**
	 * Created once per instance and placed again each time no component is given.
	 */
	private final FormPanel noDetailsPanel = new FormPanel(true);


	public DetailOutlinePanelWithNoDetailsLabel(boolean needsBorder) {
		super(needsBorder);
		populateNoDetailsLabel();
	}


	@Override
	public void setDetailPanelComponent(XComponent detailComponent, FormAlignment align, boolean usable) {
		super.setDetailPanelComponent(detailComponent, align, usable);
		// The superclass has already cleared this panel, so only the null case adds the
		// placeholder.
		if (detailComponent == null) {
			// Clears and rebuilds the label layout on every use, because removeAll in the superclass
			// does not clear the reused panel itself.
			noDetailsPanel.removeAll();
			populateNoDetailsLabel();
			doSetComponent(noDetailsPanel, align, usable);
		}
	}


	private void populateNoDetailsLabel() {
		// Each call builds a fresh layout on the placeholder, which follows the removeAll above.
		FormLayout panelLayout = FormLayout.createEmbeddedDefault(noDetailsPanel);
		panelLayout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Keine Details verf\u00fcgbar.")), FormAlignment.CENTER);
		panelLayout.addColumnToFillIfSpaceAvailable(0);
		panelLayout.addRowToFillIfSpaceAvailable(0);
	}
}
