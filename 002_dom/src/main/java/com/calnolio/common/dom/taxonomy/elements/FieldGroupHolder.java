package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;

/**
 * Holds a reference to a {@link FieldGroupElement}
 */
public interface FieldGroupHolder extends DOMNode, DOMNodeListener
{

	/**
	 * Key under which a holder's field group is written to HTTP structure output.
	 */
	String HTTP_OUTPUT_KEY_FIELDGROUP = "FieldGroup";

	FieldGroupElement getFieldGroup();

	/**
	 * @return true if the field refers to a specific field group
	 */
	boolean isIndividualConfigurable();

}
