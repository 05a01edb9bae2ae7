package com.calnolio.lisa.widgets;

import javax.swing.BorderFactory;

import com.calnolio.lisa.widgets.layout.FormGap;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNDialogPanel}: makes the content panel of a dialog. */
public class LNDialogPanel {

	private LNDialogPanel() {
	}

	/** An empty panel with the room a dialog leaves around its content. */
	public static LNPanel create() {
		LNPanel panel = new LNPanel();
		int gap = FormGap.BLOCK_GAP.getSize(panel.getUIScaleContext());
		panel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
		return panel;
	}
}
