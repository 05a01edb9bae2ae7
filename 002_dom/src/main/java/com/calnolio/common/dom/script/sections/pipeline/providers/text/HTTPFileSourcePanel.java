/*
 * Appends the rows for an HTTP file source to a form layout that the caller owns.
 * HTTPFilePanel.fill writes the first rows. A row is then added with a "set body" check box bound
 * to the model key bodyEnabled and a monospaced, non-wrapping text area bound to bodyText inside a
 * scroll pane. The body area is shown only while the check box is selected; a model listener keeps
 * that in step. The return value is the next free row, so the caller can keep adding below.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers.text;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.sections.pipeline.transformers.csv.HTTPFilePanel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Dimension;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Displays the http source panel
 */
public final class HTTPFileSourcePanel {
	/**
	 * Uses rows from row onward and returns the first unused one: if HTTPFilePanel.fill turns row
	 * 3 into 5, the body sits on row 5 and 6 is returned.
	 */
	public static int fill(final FormLayout layoutManager, final int row,
						   final DOMDPSectionModel validateModel) {
		int res = row;
		res = HTTPFilePanel.fill(layoutManager, res, validateModel, true);
		final PanelCheckBox checkBox = new PanelCheckBox(UIText.DE("Body setzen"),
				validateModel, "bodyEnabled");
		final PanelStringArea panelString = new PanelStringArea(validateModel, "bodyText");
		final LNScrollPane scrollPane = LNScrollPane.create(panelString);
		layoutManager.add(0, res, checkBox, FormLayout.NORTHWEST);
		// The post-increment places the scroll pane on the same row as the check box and then
		// moves past it.
		layoutManager.add(1, res++, scrollPane, FormLayout.BOTH_FILL);
		layoutManager.addRowToFillIfSpaceAvailable(scrollPane);
		layoutManager.setRowToCrunchIfNecessary(scrollPane, 20);
		panelString.setFont(LookAndFeel.FONT_COURIER_NEW);
		panelString.setFakePreferredSize(false, false);
		panelString.setLineWrap(false);
		// The 120-pixel minimum height keeps a few lines of the body visible when the layout
		// shrinks the row.
		scrollPane.setMinimumSize(new Dimension(20, 120));

		// The listener runs on every property change of the model, not only on bodyEnabled, and
		// simply re-reads the check box state.
		validateModel.getPropertyChangeFacade().addPropertyChangeListener(e -> updateBodyVisibility(scrollPane, checkBox));
		// Sets the initial visibility, because the listener only reacts to later changes.
		updateBodyVisibility(scrollPane, checkBox);

		return res;
	}

	/**
	 * Static helper only; it is never instantiated.
	 */
	private HTTPFileSourcePanel() {
	}

	private static void updateBodyVisibility(final LNScrollPane scrollPane,
											 final PanelCheckBox checkBox) {
		scrollPane.setVisible(checkBox.isSelected());
	}
}
