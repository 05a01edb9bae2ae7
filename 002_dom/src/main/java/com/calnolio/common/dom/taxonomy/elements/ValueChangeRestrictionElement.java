/*
 * Node flags limiting value changes to data import or to admin users.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMNode;

public interface ValueChangeRestrictionElement extends DOMNode {

	boolean isValueChangeOnlyViaDataImport();
	
	boolean isValueChangeOnlyViaAdminUser();
	
}
