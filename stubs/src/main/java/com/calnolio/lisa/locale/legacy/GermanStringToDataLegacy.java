package com.calnolio.lisa.locale.legacy;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy}: reads texts that
 * older file formats stored as plain German strings in an XML attribute, as localised texts with that German text.
 * A missing attribute gives NIL.
 */
public class GermanStringToDataLegacy {

	private GermanStringToDataLegacy() {
	}

	public static UIText getUITextByImport(LNElement element, String attributeName) {
		return UIText.DE(element.getAttribute(attributeName));
	}

	public static UIName getUINameByImport(LNElement element, String attributeName) {
		return UIName.DE(element.getAttribute(attributeName));
	}

	public static UITextBlock getUITextBlockByImport(LNElement element, String attributeName) {
		return UITextBlock.DE(element.getAttribute(attributeName));
	}
}
