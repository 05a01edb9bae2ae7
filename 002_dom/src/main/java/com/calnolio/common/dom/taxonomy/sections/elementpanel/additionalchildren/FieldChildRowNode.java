package com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;

/**
 * In context of {@link AdditionalChildrenManager an object dedicated to creating and managing additional child nodes},
 * this interface describes the objects that may be returned to tree presentation.
 */
public interface FieldChildRowNode {
	/**
	 * Row nodes report 0; their children are supplied by AdditionalChildrenManager instead.
	 */
	int getChildCount();


	ConceptElement getField();


	AccountChildKey getAccountChildKey();
}
