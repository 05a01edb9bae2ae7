/*
 * Both directions copy every attribute and then overwrite two of them: the class name and the root
 * folder name. Each is set to a fixed German name for the target version, so a root folder name
 * from the source file is never carried over.
 */
package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * In 9.0 the properties root folder became the variables root folder: the class and the
 * (translated) root folder name change.
 */
public class FolderRootConverter extends ContentHandlingScriptXMLElementConverter {

	private static final String CLASS_NAME = "classname";
	private static final String ROOT_FOLDER_NAME = "rootFolderName";

	private static final String OLD_CLASS_NAME = "com.calnolio.dom.script.elements.properties.PropertyFolderRootElement";
	private static final String NEW_CLASS_NAME = "com.calnolio.dom.script.elements.properties.VariableFolderRootElement";

	public FolderRootConverter() {
		super(OLD_CLASS_NAME, NEW_CLASS_NAME);
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
		newElement.setAttribute(CLASS_NAME, NEW_CLASS_NAME);
		newElement.setAttribute(ROOT_FOLDER_NAME, XMLUtil.toString(translated(UIName.DE("Variablen"))));
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement newElement, LNElement oldElement,
	        ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
		oldElement.setAttribute(CLASS_NAME, OLD_CLASS_NAME);
		oldElement.setAttribute(ROOT_FOLDER_NAME, XMLUtil.toString(translated(UIName.DE("Eigenschaften"))));
	}

	/**
	 * @return the German text of the name in braces, the form root folder names are stored in
	 */
	private static String translated(UIName name) {
		// Takes the de_DE entry of the name's localized texts; for example "Variablen" gives
		// "{Variablen}", which XMLUtil.toString then turns into the attribute value.
		return "{" + ((Name) name.getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue() + "}";
	}
}
