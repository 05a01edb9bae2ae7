/*
 * Fallback handler that accepts every element in both directions and copies each attribute
 * unchanged. Its static copyAllAttributes is also used by DataTypeContentHandler before that
 * handler converts the data-type attributes.
 */
package com.calnolio.common.dom.script.xml.version_9_0.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;

public class DefaultContentHandler implements ScriptContentHandler {

	@Override
	public boolean canHandleElementForNextVersion(LNElement originalElement) {
		// default handler accepts every element
		return true;
	}

	@Override
	public void copyAttributesToNextVersion(ScriptXMLTransformerContext context, LNElement originalElement,
			LNElement convertedElement) {
		// default implementation copy all attributes
		copyAllAttributes(originalElement, convertedElement);
	}

	@Override
	public boolean canHandleElementForPreviousVersion(LNElement convertedElement) {
		// default handler accepts every element
		return true;
	}

	@Override
	public void copyAttributesToPreviousVersion(ScriptXMLTransformerContext context, LNElement convertedElement,
			LNElement originalElement) {
		// default implementation copy all attributes
		copyAllAttributes(convertedElement, originalElement);
	}

	/**
	 * The cast through Set<?> treats the untyped attribute entries as String pairs. Attributes are
	 * copied in the map's iteration order, and target attributes missing from the input are left
	 * in place.
	 */
	@SuppressWarnings("unchecked")
	static void copyAllAttributes(LNElement inputElement, LNElement targetElement) {
		// iterate attributes
		for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) (Set<?>) inputElement.getAttributes()
				.entrySet()) {
			targetElement.setAttribute(entry.getKey(), entry.getValue());
		}
	}
}
