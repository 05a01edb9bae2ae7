/*
 * Converts the script element's XML between this format version and its neighbours in both
 * directions. Toward the next version, it copies the attributes and turns a viewPassword attribute
 * into a ViewPassword child. Once the children are converted, it adds a new ScriptRootElementUI
 * root that holds a container panel of the collected public variables, sorts the root children
 * into a fixed order and appends the private variables to the second child. Toward the previous
 * version, it writes the ViewPassword child back as an attribute, drops that child and sorts the
 * children into a different order. The variable lists live in the transformer context, so
 * addVariableElement must fill them before validateConvertedChildrenForNextVersion runs.
 */
package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.xml.ChildrenComparator;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.widgets.password.PasswordConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.locale.LanguageTag;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Attribute copying and child ordering live here, while per-child content goes through the base
 * class, which this class only overrides to skip ViewPassword.
 */
class ScriptElementConverter extends ContentHandlingScriptXMLElementConverter {

	/**
	 * Attribute that names the element class on the generated root element.
	 */
	private static final String CLASS_NAME_KEY = "classname";

	/**
	 * Context property keys under which the two variable lists are kept for the length of one
	 * transformation context.
	 */
	private static final String PUBLIC_VARIABLE_LIST_KEY = "propertyNamePublicVariableList";

	private static final String PRIVATE_VARIABLE_LIST_KEY = "propertyNamePrivateVariableList";

	// order of the root children when converting to the next version
	private static final ChildrenComparator ROOT_CHILDREN_COMPARATOR = new ChildrenComparator(Arrays.asList(//
			"ScriptRootElementUI", //
			"VariableFolderRootElement", //
			"TaskFolderRootElement", //
			"ConnectionFolderRootElement", //
			"DataModelFolderRootElement", //
			"ClassFolderRootElement", //
			"DOMDescriptionRootNode"// dom description root node
	));

	// order of the root children when converting to the previous version
	private static final ChildrenComparator PREVIOUS_CHILDREN_COMPARATOR = new ChildrenComparator(Arrays.asList(//
			"TaskFolderRootElement", //
			"ConnectionFolderRootElement", //
			"PropertyFolderRootElement", //
			"DataModelFolderRootElement", //
			"ClassFolderRootElement", //
			"DOMDescriptionRootNode"// dom description root node
	));

	/**
	 * Appends to the list held in the context, creating it on first use. Public variables are
	 * placed into the container panel only when createRootElement reads the list, so anything
	 * added after that call is not placed there.
	 */
	static void addVariableElement(LNElement variable, ScriptXMLTransformerContext context, boolean isPublic) {
		List<LNElement> variableList = isPublic ? getPublicVariableList(context) : getPrivateVariableList(context);
		variableList.add(variable);
	}

	/**
	 * Stores the empty list in the context on first access, so later calls and addVariableElement
	 * share one instance; the unchecked cast relies on only List<LNElement> values being stored
	 * under this key.
	 */
	private static List<LNElement> getPublicVariableList(ScriptXMLTransformerContext context) {
		@SuppressWarnings("unchecked")
		List<LNElement> propertyList = (List<LNElement>) context.getProperty(PUBLIC_VARIABLE_LIST_KEY);
		if (propertyList == null) {
			propertyList = new ArrayList<>();
			context.setProperty(PUBLIC_VARIABLE_LIST_KEY, propertyList);
		}
		return propertyList;
	}

	/**
	 * Same lazy creation as getPublicVariableList, under the private key.
	 */
	private static List<LNElement> getPrivateVariableList(ScriptXMLTransformerContext context) {
		@SuppressWarnings("unchecked")
		List<LNElement> propertyList = (List<LNElement>) context.getProperty(PRIVATE_VARIABLE_LIST_KEY);
		if (propertyList == null) {
			propertyList = new ArrayList<>();
			context.setProperty(PRIVATE_VARIABLE_LIST_KEY, propertyList);
		}
		return propertyList;
	}

	public ScriptElementConverter() {
		super("com.calnolio.dom.script.elements.Script");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement originalElement, LNElement convertedElement,
			ScriptXMLTransformerContext context) {
		// Attributes are copied first so that the viewPassword check below sees them on the
		// converted element; the attribute itself stays there next to the new ViewPassword child.
		copyAttributes(originalElement, convertedElement);
		if (XMLUtil.containsAttribute(convertedElement, "viewPassword")) {
			createViewPasswordElement(convertedElement);
		}
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext,
			LNElement originalElement, LNElement convertedElement, ScriptXMLTransformerContext context) {
		copyAttributes(originalElement, convertedElement);
		// Runs after copyAttributes, so a password found on the ViewPassword child replaces any
		// viewPassword attribute copied just before.
		copyViewPasswordToAttribute(originalElement, convertedElement);
	}

	@Override
	protected LNElement convertContentToPreviousVersion(XMLElementConverterContext converterContext,
			LNElement originalElement, ScriptXMLTransformerContext context) {
		// view password is written back as attribute, not as child element
		if (originalElement.getName().equals("ViewPassword")) {
			// ViewPassword yields no converted content because convertAttributesToPreviousVersion
			// has already turned its password back into an attribute.
			return null;
		}
		return super.convertContentToPreviousVersion(converterContext, originalElement, context);
	}

	@Override
	public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> elements,
			ScriptXMLTransformerContext context) {
		// The input list is copied, not changed. The new root is added and the list sorted, and
		// private variables then go into the element at index 1. For example, [TaskFolder,
		// VariableFolder] plus the root sorts to [root, VariableFolder, TaskFolder], so
		// VariableFolder receives them. The input must hold at least one element, or get(1)
		// throws.
		List<LNElement> newElements = new ArrayList<>(elements);
		// create new root element
		LNElement newRootElement = createRootElement(context);
		// add element
		newElements.add(newRootElement);
		// sort children
		Collections.sort(newElements, ROOT_CHILDREN_COMPARATOR);
		// add private variable elements
		addPrivateVariables(newElements.get(1), context);
		return newElements;
	}

	@Override
	protected List<LNElement> validateConvertedChildrenForPreviousVersion(List<LNElement> elements,
			ScriptXMLTransformerContext context) {
		// sort children
		List<LNElement> newElements = new ArrayList<>(elements);
		// Sorts a copy of the children into the previous version's order, which lists
		// PropertyFolderRootElement and has no ScriptRootElementUI entry.
		Collections.sort(newElements, PREVIOUS_CHILDREN_COMPARATOR);
		return newElements;
	}

	/**
	 * Sets the attribute only when the ViewPassword child carries a password attribute; otherwise
	 * the converted element keeps whatever copyAttributes wrote.
	 */
	private void copyViewPasswordToAttribute(LNElement originalElement, LNElement convertedElement) {
		// get view password node
		LNElement viewPasswordElement = originalElement.getChild("ViewPassword");
		// check password exists
		if (XMLUtil.containsAttribute(viewPasswordElement, "password")) {
			// copy password to attribute
			convertedElement.setAttribute("viewPassword", XMLUtil.getString(viewPasswordElement, "password"));
		}
	}

	/**
	 * Receives the converted element, whose copied viewPassword attribute supplies the password;
	 * the configuration is always DEFINED.
	 */
	private void createViewPasswordElement(LNElement originalElement) {
		// NOTE: create new view password element, attribute order: configuration 1st; password 2nd
		LNElement viewPasswordElement = new LNElement("ViewPassword");
		viewPasswordElement.setAttribute("configuration", XMLUtil.toString(PasswordConfiguration.DEFINED.name()));
		viewPasswordElement.setAttribute("password", XMLUtil.getString(originalElement, "viewPassword"));
		originalElement.addChild(viewPasswordElement);
	}

	/**
	 * Each call gives the root a fresh UUID as elementID, so repeated conversions produce
	 * different IDs. The folder name is the de_DE text wrapped in braces. Public variables are
	 * moved into a container panel, and the root points to that panel through
	 * showByScriptNodePanel.
	 */
	private LNElement createRootElement(ScriptXMLTransformerContext context) {
		// create root element for script node
		LNElement scriptNodePanelElement = new LNElement(getNewElementName());
		// create root element
		LNElement rootElement = new LNElement(getNewElementName());
		rootElement.setAttribute(CLASS_NAME_KEY, "com.calnolio.dom.script.elements.ScriptRootElementUI");
		rootElement.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
		rootElement.setAttribute("rootFolderName", XMLUtil.toString(
				"{" + UIName.DE("Benutzeroberfläche").getLocalizedTexts().get(LanguageTag.de_DE).stringValue() + "}"));
		rootElement.addChild(new LNElement("Attributes"));
		// check that public variables exist
		List<LNElement> publicVariables = getPublicVariableList(context);
		// With no public variables, the root gets neither a container panel nor a
		// showByScriptNodePanel attribute.
		if (!publicVariables.isEmpty()) {
			// create container panel for variables shown by script node
			LNElement containerPanel = createContainerPanel();
			// add variables to container panel
			for (LNElement variableElement : publicVariables) {
				containerPanel.addChild(variableElement);
			}
			// add container panel to root node
			rootElement.addChild(containerPanel);
			// Links the root to the panel through the elementID that createNewNodeElement gave the
			// panel.
			rootElement.setAttribute("showByScriptNodePanel", containerPanel.getValue("elementID"));
		}
		return rootElement;
	}

	/**
	 * Builds a panel with vertical layout, no caption, title or tooltip, fill alignment on both
	 * axes and a vertical scrollbar.
	 */
	private LNElement createContainerPanel() {
		LNElement containerPanel = createNewNodeElement("com.calnolio.dom.dashboard.elements.ui.LNPanelElement",
				DisplayDataFormatContextManager.toDisplayString(UIText.DE("Container")));
		containerPanel.setAttribute("selectedLayoutType",
				XMLUtil.toString(UIComponentLayoutConfiguration.LayoutType.Vertical.name()));
		containerPanel.setAttribute("selectedCaptionType",
				XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		containerPanel.setAttribute("selectedTitleType",
				XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		containerPanel.setAttribute("selectedToolTipType",
				XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		containerPanel
				.setAttribute("selectedLookAndFeelType",
						XMLUtil.toString(UIElement.LookAndFeelType.BorderAndColorGradient.name()));
		containerPanel
				.setAttribute("selectedHorizontalAlignment",
						XMLUtil.toString(UIComponentLayoutConfiguration.HorizontalAlignment.FILL.name()));
		containerPanel
				.setAttribute("selectedVerticalAlignment",
						XMLUtil.toString(UIComponentLayoutConfiguration.VerticalAlignment.FILL.name()));
		containerPanel.setAttribute("useVerticalScrollbar", XMLUtil.toString(true));
		return containerPanel;
	}

	/**
	 * Appends the private variables in the order addVariableElement collected them.
	 */
	private void addPrivateVariables(LNElement containerElement, ScriptXMLTransformerContext context) {
		// for each private variable, add to container element
		for (LNElement variableElement : getPrivateVariableList(context)) {
			containerElement.addChild(variableElement);
		}
	}
}
