package com.calnolio.summa.shared.parsers.lnscript.drilldown;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.summa.shared.parsers.lnscript.transformer.HostTransformerElement;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

/**
 * Host-side stand-in for the host application's pipeline transformer {@code com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadAccountLinesTransformerElement}
 * (drill-down: loads the account lines from the FI data model). It needs a server that can't be had, so it passes its input rows on (see {@link HostTransformerElement}).
 */
public class FI_LoadAccountLinesTransformerElement extends HostTransformerElement {

	public FI_LoadAccountLinesTransformerElement() {
		super();
	}

	public FI_LoadAccountLinesTransformerElement(DOMImportExportHandler importExportHandler, LNElement el) {
		super(importExportHandler, el);
	}

	@Override
	public Data getTypeName() {
		return UIText.DE("Kontozeilen laden");
	}
}
