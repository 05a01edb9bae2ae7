/*
 * Converts a Dashboard element between the com.calnolio.dom and com.calnolio.common.dom class
 * names in both directions. Upgrading inserts a REST root folder child, and downgrading removes it
 * again. The attribute methods rewrite only classname, and the child-validation methods change the
 * given list in place and return that same list.
 */
package com.calnolio.common.dom.dashboard.xml.version_2013_10;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * XMLElementConverter for an {@code Dashboard} node.
 */
public class DashboardConverter extends AbstractScriptXMLElementConverter {

	/**
	 * The two names match what the attribute methods write: upgrading writes the second name and
	 * downgrading writes the first.
	 */
	public DashboardConverter() {
		super("com.calnolio.dom.dashboard.elements.Dashboard",
				"com.calnolio.common.dom.dashboard.elements.Dashboard");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context) {
		// Copies every attribute unchanged except classname, which is set to the common Dashboard
		// class whatever its old value was.
		for (Map.Entry<String, String> oldAttribute : oldElement.getAttributes().entrySet()) {
			if (oldAttribute.getKey().equals("classname")) {
				newElement.setAttribute(oldAttribute.getKey(), "com.calnolio.common.dom.dashboard.elements.Dashboard");
			} else {
				newElement.setAttribute(oldAttribute.getKey(), oldAttribute.getValue());
			}
		}
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement oldElement, LNElement newElement,
			ScriptXMLTransformerContext scriptContext) {
		// Mirrors the upgrade path: classname is forced back to the old Dashboard class and all
		// other attributes are copied verbatim.
		for (Map.Entry<String, String> oldAttribute : oldElement.getAttributes().entrySet()) {
			if (oldAttribute.getKey().equals("classname")) {
				newElement.setAttribute(oldAttribute.getKey(), "com.calnolio.dom.dashboard.elements.Dashboard");
			} else {
				newElement.setAttribute(oldAttribute.getKey(), oldAttribute.getValue());
			}
		}
	}

	@Override
	public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> children, ScriptXMLTransformerContext context) {

		String classname = null;
		boolean added = false;
		// the REST root folder goes right before the description root node, or at the end if there is none
		for (int i = 0; i < children.size(); i++) {
			classname = children.get(i).getAttributes().get("classname");
			if (classname != null && classname.equals("com.calnolio.common.dom.base.node.DOMDescriptionRootNode")) {
				children.add(i, createRootFolderElement());
				added = true;
				break;
			}
		}

		if (!added) {
			children.add(createRootFolderElement());
		}

		return children;
	}

	@Override
	protected List<LNElement> validateConvertedChildrenForPreviousVersion(List<LNElement> children, ScriptXMLTransformerContext context) {

		String classname = "";
		Iterator<LNElement> it = children.iterator();
		while (it.hasNext()) {
			classname = it.next().getAttributes().get("classname");
			if (classname != null && classname.endsWith("RepositoryRESTRootFolder")) {
				it.remove();
				break;
			}
		}

		return children;
	}

	private LNElement createRootFolderElement() {

		// The element takes the converter's new element name, so it matches its sibling nodes in
		// the upgraded document.
		LNElement rootFolder = new LNElement(getNewElementName());
		rootFolder.setAttribute("classname", "com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder");
		// A fresh UUID on every call gives each inserted folder a distinct elementID.
		rootFolder.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
		// The name is the de_DE text of UIName.DE("REST") wrapped in braces.
		rootFolder.setAttribute("rootFolderName",
				XMLUtil.toString("{" + UIName.DE("REST").getLocalizedTexts().get(LanguageTag.de_DE).stringValue() + "}"));
		// An empty Attributes child is added.
		rootFolder.addChild(new LNElement("Attributes"));

		return rootFolder;
	}
}
