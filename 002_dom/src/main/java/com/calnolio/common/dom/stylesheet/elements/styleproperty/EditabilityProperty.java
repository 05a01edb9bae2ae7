package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Boolean style property telling whether an element is editable.
 */
public class EditabilityProperty extends AbstractStyleProperty {

	public EditabilityProperty(PropertyType propType) {
		super(propType);

		// initialize with default
		super.setValue(false);
	}

	/**
	 * Package-private, so only classes in this package can build it from XML.
	 */
	EditabilityProperty(LNElement importElement) {
		super(importElement);
		loadValue(importElement);
	}

	/**
	 * Null is turned into false, so the base value is never null and isValid can always return
	 * true.
	 */
	@Override
	public boolean setValue(Object value) {
		// null falls back to the default value false
		if (value == null) {
			return super.setValue(false);
		} else {
			return super.setValue(value);
		}
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	protected void fillXMLElement(LNElement element) {
		if (getBaseValue() != null) {
			element.setAttribute("value", XMLUtil.toString(String.valueOf(getBaseValue())));
		}
	}

	private void loadValue(LNElement importElement) {
		boolean value = XMLUtil.getBoolean(importElement, "value", false);
		// A missing attribute loads as false, the same default the type constructor sets.
		super.setValue(value);
	}

}
