/*
 * Rebuilds element content for the upgrade by copying each element and its attributes recursively.
 * At each OutputMetaData element, only DataColumn children are kept, and each of them gets an
 * Input ValueSourceConfiguration. The transformer uses an instance built with no class names and
 * passes it to its base class.
 */
package com.calnolio.common.dom.script.xml.version_2013_12;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_util.Util;
import ln.xml.LNElement;

/**
 * Add ValueSourceConfig element to all DataColumns
 *
 */
class OutputMetaDataConverter extends AbstractScriptXMLElementConverter {

	/**
	 * Names are the class names this converter handles. The transformer passes none.
	 */
	OutputMetaDataConverter(String... names) {
		super(names);
	}

	@Override
	protected void convertAttributesToPreviousVersion(
			@SuppressWarnings("UnusedParameters") XMLElementConverterContext converterContext,
			LNElement source,
			LNElement target,
			@SuppressWarnings("UnusedParameters") ScriptXMLTransformerContext context) {
		copyAttributes(source, target);
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement source,
			LNElement target,
			@SuppressWarnings("UnusedParameters") ScriptXMLTransformerContext context) {
		copyAttributes(source, target);
	}

	@Override
	protected final LNElement convertContentToNextVersion(LNElement source,
			ScriptXMLTransformerContext context) {
		String name = source.getName();
		// Gives the result the same tag name as the source. Attributes and children are filled in
		// below.
		LNElement result = new LNElement(name);
		// OutputMetaData attributes and its non-DataColumn children are not carried over. For
		// example, OutputMetaData x="1" with children DataColumn and Foo becomes OutputMetaData
		// with one DataColumn holding an Input configuration.
		if (Util.equals(name, "OutputMetaData")) {
			for (LNElement element : (List<LNElement>) source.getChildren(
					"DataColumn")) {
				element.addChild(
						ValueSourceConfiguration.create(ValueSource.Input)
								.getXMLElement(
										"ValueSourceConfiguration"));
				// Adds the source DataColumn itself, already given its configuration in place,
				// rather than a rebuilt element.
				result.addChild(element);
			}
		} else {
			for (Map.Entry<String, String> attr :
					(Set<Map.Entry<String, String>>) source.getAttributes().entrySet()) {
				result.setAttribute(attr.getKey(), attr.getValue());
			}
			for (LNElement child : (List<LNElement>) source.getChildren()) {
				// Recursing through every child means an OutputMetaData element at any depth is
				// still converted.
				result.addChild(convertContentToNextVersion(child, context));
			}
		}
		return result;
	}
}
