/*
 * Exposes the ordered list of style classes assigned to a stylable element to the generic edit
 * controller. getValue returns the element's current list, and setValue passes the new list and
 * the UI context to the element. One shared instance is created through the private constructor.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;

import java.util.List;

/**
 * EditControllerOperation for setting the ordered list of StyleClass assigned to some definition.
 */
public class StyleClassListEditControllerOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<StylableElement, List<AbstractStyleClassElement>> {

	private StyleClassListEditControllerOperation() {
	}

	@Override
	public List<String> setValue(final DOMUIContext context, final StylableElement definition, final List<AbstractStyleClassElement> newValue) {
		// Whatever list of strings the element returns is passed back to the controller unchanged.
		return definition.setStyleClassList(context, newValue);
	}

	@Override
	public List<AbstractStyleClassElement> getValue(final DOMUIContext context, final StylableElement definition) {
		return definition.getStyleClassElements();
	}

	public static final AbstractDOMEditController.EditControllerOperation INSTANCE = new StyleClassListEditControllerOperation();

}
