package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.DOMUIContext;

/**
 * Describes an element that can be activated or deactivated.
 */
public interface ActivatableElement {
	
	/**
	 * @return true if the element is activated, false otherwise.
	 */
	boolean isActivated();
	
	/**
	 * Sets the given element to the given activation state. 
	 * 
	 * @param activated true to activate the element, false to deactivate it.
	 */
	public void setActivated(DOMUIContext context, boolean activated);
	
}
