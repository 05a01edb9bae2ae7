/*
 * Builds the detail panel section for a script folder element. Straight after the superclass
 * constructor, it adds two general rows behind German captions: a symbol chooser bound to model
 * key "keyIconId" and a row format chooser bound to "keyFormatId".
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.RowFormatChooser;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Dimension;

import ln.base_data.i18n.UIText;

public class ScriptFolderElementDPSection extends DefaultDOMDPSection
{
	public ScriptFolderElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode initMode, DOMGUIController.Options... options)
	{
		super(uiContext, dpSectionModel, initMode, options);
		// The rows are added inside the constructor, so the section has them before any caller can
		// use it.
		buildGeneralRows();
	}

	private void buildGeneralRows()
	{
		SymbolChooser symbolC = new SymbolChooser((byte) 3, getDPSectionModel(),
			"keyIconId");
		ListSelectionField rowFormatField = new RowFormatChooser(getDPSectionModel(),
			"keyFormatId");

		// Widths einander angleichen
		Dimension preferredRowFormatDimension = rowFormatField.getPreferredSize();
		Dimension preferredSymbolDimension = symbolC.getPreferredSize();

		// The narrower widget takes the other's whole preferred Dimension, height included. With a
		// symbol width of 120 and a format width of 90, the format field gets the symbol's
		// dimension. When the widths are equal, the symbol's dimension wins.
		if (preferredSymbolDimension.getWidth() >= preferredRowFormatDimension.getWidth())
		{
			rowFormatField.setPreferredSize(preferredSymbolDimension);
		}
		else
		{
			symbolC.setPreferredSize(preferredRowFormatDimension);
		}

		addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Symbol:")),
			FormAlignment.LABEL_WEST, symbolC, FormAlignment.WEST);

		addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Formatierung:")),
			FormAlignment.LABEL_WEST, rowFormatField, FormAlignment.WEST);
	}
}
