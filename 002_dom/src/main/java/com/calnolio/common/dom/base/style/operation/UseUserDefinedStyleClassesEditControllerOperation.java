/*
 * Lets the DOM edit controller read and write whether a stylable element uses user-defined style
 * classes, through one shared operation object.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.style.StylableElement;

import java.util.List;

public class UseUserDefinedStyleClassesEditControllerOperation extends AbstractDOMEditController.AbstractEditControllerOperation<StylableElement, Boolean> {

	/**
	 * The sole instance; the constructor is private, so callers share this object instead of
	 * creating new ones.
	 */
	public static final AbstractDOMEditController.EditControllerOperation INSTANCE = new UseUserDefinedStyleClassesEditControllerOperation();

	private UseUserDefinedStyleClassesEditControllerOperation() {
		// singleton
	}

	/**
	 * Delegates to the element, passing the context along, and returns whatever list the element's
	 * setter returns.
	 */
	@Override
	public List<String> setValue(DOMUIContext context, StylableElement domNode, Boolean value) {
		return domNode.setUseUserDefinedStyleClasses(context, value);
	}

	/**
	 * Reads the flag straight from the element; the context is not consulted.
	 */
	@Override
	public Boolean getValue(DOMUIContext context, StylableElement domNode) {
		return domNode.isUseUserDefinedStyleClasses();
	}
}
