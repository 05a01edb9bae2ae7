/*
 * Upgrades the concept root to 9.0. The attribute step copies attributes and adds a
 * rootFolderName. After the base conversion has built the new element, every direct child with the
 * new element name is moved into a newly created tabbed panel. That panel ends up as the root's
 * only child with that name, while children with other names stay on the root.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.List;

import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.locale.LanguageTag;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ConceptRootConverter extends AbstractTaxonomyXMLElementConverter {

	public ConceptRootConverter() {
		super("com.calnolio.dom.taxonomy.elements.ConceptRootElement");
	}

	@Override
	public LNElement convertElementToNextVersion(LNElement fromElement,
			TaxonomyXMLTransformerContext context,
			LNElement fromElementParent) {
		// The base conversion runs first, so the attribute conversion and the child conversion are
		// already done before the children are regrouped.
		LNElement rootElement = super.convertElementToNextVersion(fromElement, context, fromElementParent);

		// Only direct children with this converter's new element name are collected. If there are
		// none, no panel is created and the root is returned as the base built it.
		List<LNElement> children = rootElement.getChildren(getNewElementName());
		if (!children.isEmpty()) {
			// The label language comes from the selectedLanguage attribute of the source element's
			// parent, not from the context.
			String language = XMLUtil.getString(fromElement.getParent(), "selectedLanguage");
			LNElement tabbedPanel = createTabbedPanel(language);

			// Children are detached from the root and appended to the panel in the order
			// getChildren returned them. The panel is then appended after any children left on the
			// root.
			for (LNElement child : children) {
				rootElement.removeChild(child);
				tabbedPanel.addChild(child);
			}
			rootElement.addChild(tabbedPanel);
		}

		return rootElement;
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement,
			TaxonomyXMLTransformerContext context) {
		copyAttributes(fromElement, toElement);

		// The folder name is the German localized text wrapped in braces, so text X becomes {X}.
		// The lookup by LanguageTag.de_DE relies on UIName.DE providing that entry.
		UIName rootFolderText = UIName.DE("Benutzeroberfl\u00e4che");
		String value = "{" + rootFolderText.getLocalizedTexts().get(LanguageTag.de_DE).stringValue() + "}";
		toElement.setAttribute("rootFolderName", XMLUtil.toString(value));
	}

	/**
	 * Builds a panel element with the converted elements' name. Its Attributes child holds a label
	 * ID with one Entry, which maps the given language key to the display string of the German
	 * text. The panel also gets a fresh UUID and tab-layout display attributes.
	 */
	private LNElement createTabbedPanel(String language) {
		LNElement attributesChild = new LNElement("Attributes", true);
		LNElement idChild = new LNElement("ID");
		idChild.setAttribute("id", "label");
		attributesChild.addChild(idChild);

		LNElement entryChild = new LNElement("Entry");
		entryChild.setAttribute("languageKey", language);
		entryChild.setAttribute("value", DisplayDataFormatContextManager.toDisplayString(UIText.DE("Berichtsteile")));
		idChild.addChild(entryChild);

		LNElement rootElement = new LNElement(getNewElementName());
		rootElement.addChild(attributesChild);
		// A new UUID on each call gives every created panel its own elementID, so converting the
		// same input twice yields different IDs.
		rootElement.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
		rootElement.setAttribute("classname", "com.calnolio.dom.dashboard.elements.ui.LNPanelElement");
		// Tabs layout is what separates this wrapper from the Vertical panels made from concept
		// parts.
		rootElement.setAttribute("selectedLayoutType", XMLUtil.toString(UIComponentLayoutConfiguration.LayoutType.Tabs.name()));
		rootElement.setAttribute("selectedCaptionType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		rootElement.setAttribute("selectedTitleType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		rootElement.setAttribute("selectedToolTipType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		rootElement.setAttribute("selectedLookAndFeelType", XMLUtil.toString(UIElement.LookAndFeelType.BorderAndColorGradient.name()));
		rootElement.setAttribute("selectedHorizontalAlignment", XMLUtil.toString(UIComponentLayoutConfiguration.HorizontalAlignment.FILL.name()));
		rootElement.setAttribute("selectedVerticalAlignment", XMLUtil.toString(UIComponentLayoutConfiguration.VerticalAlignment.FILL.name()));
		return rootElement;
	}
}
