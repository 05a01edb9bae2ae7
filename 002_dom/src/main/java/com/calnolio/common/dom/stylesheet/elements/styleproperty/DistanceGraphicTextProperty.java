/*
 * A style property holding a DoubleNumber distance, written to and read from a "value" attribute.
 * It is valid whenever a value is set.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.lisa.util.DoubleNumber;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Distance between a graphical and a text property. Only valid if a value is
 * set.
 */
public class DistanceGraphicTextProperty extends AbstractStyleProperty {

	public DistanceGraphicTextProperty(PropertyType propType) {
		super(propType);
		// New properties start at 0.0, so they are valid from construction.
		setValue(new DoubleNumber(0.0, 1, 5, true));
	}

	public DistanceGraphicTextProperty(LNElement importElement) {
		super(importElement);
		loadValue(importElement);
	}

	@Override
	public boolean isValid() {
		return getBaseValue() != null;
	}

	@Override
	protected void fillXMLElement(LNElement element) {
		DoubleNumber doubleValue = (DoubleNumber) getBaseValue();
		if (doubleValue != null) {
			element.setAttribute("value", XMLUtil.toString(doubleValue.doubleValue()));
		}
	}

	private void loadValue(LNElement importElement) {
		// Importing always sets a DoubleNumber built from the "value" attribute with the same
		// settings as the default.
		setValue(new DoubleNumber(XMLUtil.getDouble(importElement, "value"), 1, 5, true));
	}

}
