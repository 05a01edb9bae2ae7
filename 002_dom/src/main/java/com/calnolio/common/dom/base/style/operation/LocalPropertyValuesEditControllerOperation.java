/*
 * Exposes a stylable element's locally set style property map to the generic edit controller.
 * getValue reads the map straight from the element, and setValue hands the new map, together with
 * the UI context, to the element. One shared instance serves all elements.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;

import java.util.List;
import java.util.Map;

/**
 * EditControllerOperation for setting the locally set style property values for some definition.
 */
public class LocalPropertyValuesEditControllerOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<StylableElement, Map<PropertyType, StyleProperty>> {

	private LocalPropertyValuesEditControllerOperation() {
	}

	@Override
	public Map<PropertyType, StyleProperty> getValue(final DOMUIContext context, final StylableElement definition) {
		return definition.getLocalPropertyValues();
	}

	@Override
	public List<String> setValue(final DOMUIContext context, final StylableElement definition, final Map<PropertyType, StyleProperty> newValue) {
		// The list of strings the element returns is passed back to the controller unchanged.
		return definition.setLocalPropertyValues(context, newValue);
	}

	public static final AbstractDOMEditController.EditControllerOperation INSTANCE = new LocalPropertyValuesEditControllerOperation();

}
