/*
 * Lets an owner announce a property's change, with old and new values, in an IDEContext.
 */
package com.calnolio.common.ide;

public interface IDEPropertyOwner {

	void firePropertyChangeEvent(IDEContext context, String propertyID, Object oldValue, Object newValue);
	
}
