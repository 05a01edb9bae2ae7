/*
 * Converts taxonomy nodes in the 9.0 step without changing them, in both directions. Attributes
 * are copied one to one, content passes through a DeepCopyContentHandler, and the element name is
 * DOMNode on both sides. It is not meant to be looked up by class name.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Map;

import ln.xml.LNElement;

public class DefaultElementConverter extends XMLElementConverter<TaxonomyXMLTransformerContext> {

	/**
	 * One handler instance serves both the next-version and the previous-version content paths of
	 * this converter.
	 */
	private final ContentHandler contentHandler = new DeepCopyContentHandler();

	@Override
	public Iterable<String> getHandledClassNames() {
		// Any caller that asks this converter for its class names, for example to build a
		// class-name map, gets an UnsupportedOperationException instead of an empty result.
		throw new UnsupportedOperationException("do not use in converterMap");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement,
			TaxonomyXMLTransformerContext context) {
		// Values are copied as stored strings. The previous-version method does the same, so a
		// round trip leaves attributes as they were.
		for (Map.Entry<String, String> entry : fromElement.getAttributes().entrySet()) {
			toElement.setAttribute(entry.getKey(), entry.getValue());
		}
	}

	@Override
	protected LNElement convertContentToNextVersion(LNElement fromElement, TaxonomyXMLTransformerContext context) {
		return contentHandler.convertContentToNextVersion(fromElement);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext previousVersionContext,
			LNElement fromElement, LNElement toElement, TaxonomyXMLTransformerContext context) {
		for (Map.Entry<String, String> entry : fromElement.getAttributes().entrySet()) {
			toElement.setAttribute(entry.getKey(), entry.getValue());
		}
	}

	@Override
	protected LNElement convertContentToPreviousVersion(XMLElementConverterContext previousVersionContext,
			LNElement fromElement, TaxonomyXMLTransformerContext context) {
		return contentHandler.convertContentToPreviousVersion(fromElement);
	}

	/**
	 * The old and new names are identical, so elements keep the DOMNode tag across the conversion.
	 */
	@Override
	protected String getOldElementName() {
		return "DOMNode";
	}

	@Override
	protected String getNewElementName() {
		return "DOMNode";
	}

}
