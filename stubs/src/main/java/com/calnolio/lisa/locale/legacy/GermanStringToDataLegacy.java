package com.calnolio.lisa.locale.legacy;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy}: reads texts that
 * older file formats stored as plain German strings in an XML attribute, as localised texts with that German text.
 * A missing attribute gives NIL. A text the export wrote as {@code {German text}} is read without the braces.
 */
public class GermanStringToDataLegacy {

	private GermanStringToDataLegacy() {
	}

	public static UIText getUITextByImport(LNElement element, String attributeName) {
		return UIText.DE(german(element.getAttribute(attributeName)));
	}

	public static UIName getUINameByImport(LNElement element, String attributeName) {
		return UIName.DE(german(element.getAttribute(attributeName)));
	}

	public static UITextBlock getUITextBlockByImport(LNElement element, String attributeName) {
		return UITextBlock.DE(german(element.getAttribute(attributeName)));
	}

	private static String german(String value) {
		return value != null && value.length() > 1 && value.startsWith("{") && value.endsWith("}")
				? value.substring(1, value.length() - 1) : value;
	}
}
