/*
 * Upgrades binary, text and CSV file provider elements by giving them a new sourceTypeElementID
 * and recording each converted element in the context. A CSV provider gets no ID on itself; the ID
 * goes on its textFileProviderContainer child during content conversion instead. Downgrading only
 * copies attributes back.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.DataUtils;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class FileBasedProviderElementConverter extends AbstractScriptXMLElementConverter {

	/**
	 * Context key of the list of converted provider elements. It holds a List of LNElement, and a
	 * value of any other type under this key fails the cast on the add.
	 */
	static final String fileBasedElementsKey = "fileBasedElements";
	static final String binaryDataProviderClassName =
			"com.calnolio.common.dom.script.elements.providers.BinaryDataProviderElement";
	static final String textFileProviderClassName =
			"com.calnolio.common.dom.script.elements.providers.text.TextFileProviderElement";
	static final String csvFileProviderClassName =
			"com.calnolio.common.dom.script.elements.providers.text.CSVFileProviderElement";

	public FileBasedProviderElementConverter() {
		super(binaryDataProviderClassName, textFileProviderClassName, csvFileProviderClassName);
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement,
												  ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
		// Only the binary and text providers get the newly created UUID at this level.
		if (!XMLUtil.getString(oldElement, "classname").equals(csvFileProviderClassName)) {
			newElement.setAttribute("sourceTypeElementID", XMLUtil.toString(DataUtils.createUUID()));
		}

		// The list is created on the first provider and stored, then reused, so it grows by one
		// element for each provider converted with this context.
		List<LNElement> savedElements = context.getProperty(fileBasedElementsKey);
		if (savedElements == null) {
			savedElements = new ArrayList<>();
			context.setProperty(fileBasedElementsKey, savedElements);
		}

		savedElements.add(newElement);
	}

	@Override
	protected LNElement convertContentToNextVersion(LNElement oldElement, ScriptXMLTransformerContext context) {
		LNElement convertedElement = super.convertContentToNextVersion(oldElement, context);
		String parentClassName = XMLUtil.getString(oldElement.getParent(), "classname");
		// Example: when a CSVFileProviderElement's textFileProviderContainer child is converted,
		// that child gets the sourceTypeElementID that was skipped at the provider level above.
		if (parentClassName.equals(csvFileProviderClassName) && oldElement.getName().equals("textFileProviderContainer")) {
			convertedElement.setAttribute("sourceTypeElementID", XMLUtil.toString(DataUtils.createUUID()));
		}
		return convertedElement;
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext,
													  LNElement newElement, LNElement oldElement,
													  ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
	}

}
