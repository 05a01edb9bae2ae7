package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.summa.shared.parsers.lnscript.transformer.HostTransformerElement;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

/**
 * Host-side stand-in for the host application's pipeline transformer {@code com.calnolio.lib.grouprep1_shared.etl.ReportBookLoadValuesInTableElementTransformerElement}
 * (loads table values into report units). It needs a server that can't be had, so it passes its input rows on (see {@link HostTransformerElement}).
 */
public class ReportBookLoadValuesInTableElementTransformerElement extends HostTransformerElement {

	public ReportBookLoadValuesInTableElementTransformerElement() {
		super();
	}

	public ReportBookLoadValuesInTableElementTransformerElement(DOMImportExportHandler importExportHandler, LNElement el) {
		super(importExportHandler, el);
	}

	@Override
	public Data getTypeName() {
		return UIText.DE("Tabellenwerte laden");
	}
}
