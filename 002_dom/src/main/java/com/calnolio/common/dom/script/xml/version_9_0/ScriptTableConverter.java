package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

/**
 * Converts the script tables that were properties before 9.0: a public editable one gets a script
 * table referring to it in the panel the script node shows (see {@link PublicReferenceConverter}).
 */
public class ScriptTableConverter extends PublicReferenceConverter {

	private static final String CLASS_NAME = "com.calnolio.dom.script.elements.properties.ScriptTableElement";

	public ScriptTableConverter() {
		super(CLASS_NAME);
	}

	@Override
	protected String getNewReferenceElementClassName() {
		// Converted element and reference element have the same class, so the reference is a
		// script table too.
		return CLASS_NAME;
	}

	/**
	 * "publicEditable" is gone in 9.0; the reference element takes its place.
	 */
	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
		// Removed after copying; going down it is not restored, so the older element has no
		// "publicEditable".
		newElement.removeAttribute("publicEditable");
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement newElement, LNElement oldElement,
	        ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
	}
}
