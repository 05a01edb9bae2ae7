/*
 * Base converter for the two listed class names. It copies attributes unchanged in both
 * directions. When content moves forward, it hands each value source configuration it finds to the
 * subclass hook updateValueSourceConfiguration. A configuration is found either as the converted
 * node itself or inside the DataColumn children of a ColumnMetaData node.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.List;

import ln.xml.LNElement;

public abstract class AbstractVariableElementConverter extends AbstractXMLElementConverter<ScriptXMLTransformerContext> {

	protected AbstractVariableElementConverter() {
		super("com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement",
				"com.calnolio.common.dom.script.elements.properties.ScriptTableElement");
	}

	protected abstract void updateValueSourceConfiguration(LNElement valueSourceConfigurationElement);

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement,
			ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext,
			LNElement newElement, LNElement oldElement, ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
	}

	@Override
	protected LNElement convertContentToNextVersion(LNElement oldElement, ScriptXMLTransformerContext context) {
		// The hook runs on the already converted node, so subclasses edit the new-version tree,
		// not the old one.
		LNElement result = super.convertContentToNextVersion(oldElement, context);
		if (result.getName().equals("ValueSourceConfiguration")) {
			updateValueSourceConfiguration(result);
		} else if (result.getName().equals("ColumnMetaData")) {
			updateDataColumns(result);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private void updateDataColumns(LNElement columnMetaDataElement) {
		// Only direct DataColumn children are checked. A column with no ValueSourceConfiguration
		// child is skipped, and an empty list leaves the node unchanged.
		List<LNElement> columns = columnMetaDataElement.getChildren("DataColumn");

		for (LNElement column : columns) {
			LNElement vsc = column.getChild("ValueSourceConfiguration");
			if (vsc != null) {
				updateValueSourceConfiguration(vsc);
			}
		}
	}
}
