package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

/**
 * This interface can be added to DOM elements and other objects that can
 * use a {@link VariableDataValidator} to validate data.
 */
public interface Validatable {
	/**
	 * Gets a validator instance from this object.
	 *
	 * @param actContext the data provider to use for the master data.
	 * @return a {@link VariableDataValidator} that can be used to validate data.
	 */
	VariableDataValidator getValidator(DOMVariableDataProvider actContext);

}
