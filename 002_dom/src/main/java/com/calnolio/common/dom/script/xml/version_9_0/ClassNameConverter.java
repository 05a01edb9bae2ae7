package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

/**
 * Converts the elements of a class that was renamed in 9.0: the elements keep their attributes and
 * content, only the class name changes (to the new one going up, back to the old one going
 * down).
 */
public class ClassNameConverter extends ContentHandlingScriptXMLElementConverter {

	private static final String CLASS_NAME = "classname";

	private final String oldClassName;
	private final String newClassName;

	public ClassNameConverter(String oldClassName, String newClassName) {
		super(oldClassName, newClassName);
		this.oldClassName = oldClassName;
		this.newClassName = newClassName;
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
		// Set after copying so the new class name replaces the copied old one.
		newElement.setAttribute(CLASS_NAME, newClassName);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement newElement, LNElement oldElement,
	        ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
		// Set after copying so the old class name replaces the copied new one.
		oldElement.setAttribute(CLASS_NAME, oldClassName);
	}
}
