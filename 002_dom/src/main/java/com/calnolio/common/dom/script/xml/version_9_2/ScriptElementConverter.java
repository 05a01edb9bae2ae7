/*
 * Upgrades the script element. After the inherited conversion, a script holding DOM nodes gets a
 * default view password when none is set. The upgrade also appends timer, user defined datatype
 * and formatting root folders to the converted children and sorts them with childrenComparator. In
 * both directions attributes are copied as they are.
 */
package com.calnolio.common.dom.script.xml.version_9_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ChildrenComparator;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.security.SecurityUtil;
import com.calnolio.lisa.security.SecurityKeys;
import com.calnolio.lisa.widgets.password.OptionalSecurePassword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Converts the script element: adds the timer, user defined datatype and formatting root folders
 * and sets a default view password for scripts containing DOM nodes.
 */
class ScriptElementConverter extends AbstractScriptXMLElementConverter {
	
	/**
	 * Root element names handed to ChildrenComparator for sorting converted children; the three
	 * added roots are listed between ClassFolderRootElement and DOMDescriptionRootNode.
	 */
	private static final ChildrenComparator childrenComparator = new ChildrenComparator(Arrays.asList(
			"ScriptRootElementUI",
			"VariableFolderRootElement",
			"TaskFolderRootElement",
			"ConnectionFolderRootElement",
			"DataModelFolderRootElement",
			"ClassFolderRootElement",
			"TimerRootElement",
			"UserDefinedDatatypeRootNode",
			"FormattingRootNode",
			"DOMDescriptionRootNode"
		));

	ScriptElementConverter() {
		super("com.calnolio.dom.script.elements.Script");
	}

	@Override
	public LNElement convertElementToNextVersion(LNElement elementOld, @NotNull ScriptXMLTransformerContext context, LNElement elementNew) {

		LNElement result = super.convertElementToNextVersion(elementOld, context, elementNew);

		//initialize the view password with the default system value
		LNElement viewPasswordElement = result.getChild("ViewPassword");
		// An existing ViewPassword is only replaced when it has no password, is undefined and the
		// script has DOM nodes; otherwise it is kept as converted.
		if(viewPasswordElement!=null) {
			OptionalSecurePassword viewPassword = new OptionalSecurePassword(viewPasswordElement);
			if(viewPassword.getPassword()==null && viewPassword.isUndefined() && hasDomNodeChildren(result)) {
				viewPassword.setPassword(SecurityUtil.createPassword(SecurityKeys.DEFAULT_PASSWORD));
				// The updated password is written back by removing the old child and adding a
				// freshly serialized ViewPassword element.
				result.removeChild(viewPasswordElement);
				result.addChild(viewPassword.getElement("ViewPassword"));
			}
		} else if(hasDomNodeChildren(result)){
			OptionalSecurePassword viewPassword = new OptionalSecurePassword();
			viewPassword.setPassword(SecurityUtil.createPassword(SecurityKeys.DEFAULT_PASSWORD));
			result.addChild(viewPassword.getElement("ViewPassword"));
		}
		
		return result;
	}
	
	@Override
	public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> convertedChildren, ScriptXMLTransformerContext context) {
		
		List<LNElement> result = new ArrayList<LNElement>(convertedChildren);
		// The three roots are added to every upgraded script, each with a new elementID.
		result.add(createTimerRoot());
		result.add(createUserDefinedDatatypesRoot());
		result.add(createFormattingRoot());

		// Sorting places the appended roots among the converted ones instead of leaving them at
		// the end.
		Collections.sort(result, childrenComparator);
		return result;
	}
	
	@Override
	protected void convertAttributesToNextVersion(LNElement elementOld, LNElement elementNew, ScriptXMLTransformerContext context) {
		copyAttributes(elementOld, elementNew);
	}	
	
	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext supercontext, LNElement elementOld, LNElement elementNew, ScriptXMLTransformerContext context) {
		copyAttributes(elementOld, elementNew);
	}
	
	
	private LNElement createUserDefinedDatatypesRoot() {
		Name localizedText = UIName.DE("Benutzerdefinierte Datentypen").getLocalizedTexts().get(LanguageTag.de_DE);
		// The folder name is the de_DE text wrapped in braces.
		String name = "{" + localizedText.stringValue() + "}";
		return createRootElement("com.calnolio.dom.base.node.datatype.UserDefinedDatatypeRootNode", name);
	}
	
	private LNElement createTimerRoot() {
		Name localizedText = UIName.DE("Timer").getLocalizedTexts().get(LanguageTag.de_DE);
		String name = "{" + localizedText.stringValue() + "}";
		return createRootElement("com.calnolio.dom.script.elements.timer.TimerRootElement", name);
	}
	
	private LNElement createFormattingRoot() {
		Name localizedText = UIName.DE("Formatierung").getLocalizedTexts().get(LanguageTag.de_DE);
		String name = "{" + localizedText.stringValue() + "}";
		return createRootElement("com.calnolio.dom.script.elements.properties.FormattingRootNode", name);
	}
	
	private LNElement createRootElement(String className, String rootFolderName) {
		// A bare root folder: the converter's new element name, the given class name, a new UUID,
		// the folder name and an empty Attributes child.
		LNElement result = new LNElement(getNewElementName());
		result.setAttribute("classname", className);
		result.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
		result.setAttribute("rootFolderName", XMLUtil.toString(rootFolderName));
		result.addChild(new LNElement("Attributes"));
		return result;
	}
	
	/**
	 * Looks only one level down: true as soon as a direct child of the script has a DOMNode child;
	 * DOMNode elements deeper in the tree are not found.
	 */
	private boolean hasDomNodeChildren(LNElement script) {
		for(LNElement child : (List<LNElement>) script.getChildren()) {
			List<LNElement> domnodes = child.getChildren("DOMNode");
			if(!domnodes.isEmpty()) return true;
		}
		return false;
	}
}
