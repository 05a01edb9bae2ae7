package com.calnolio.summa.shared.parsers.lnscript.transformer;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

/**
 * Host-side stand-in for the host application's pipeline transformer {@code com.calnolio.summa.shared.parsers.lnscript.transformer.InsertElementAttributeTransformerElement}
 * (loads descriptions into the company codes of the FI data model). It needs a server that can't be had, so it passes its input rows on (see {@link HostTransformerElement}).
 */
public class InsertElementAttributeTransformerElement extends HostTransformerElement {

	public InsertElementAttributeTransformerElement() {
		super();
	}

	public InsertElementAttributeTransformerElement(DOMImportExportHandler importExportHandler, LNElement el) {
		super(importExportHandler, el);
	}

	@Override
	public Data getTypeName() {
		return UIText.DE("Bezeichnungen laden");
	}
}
