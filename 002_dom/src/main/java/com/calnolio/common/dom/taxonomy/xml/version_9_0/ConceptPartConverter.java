/*
 * Turns concept part elements into panel elements for the 9.0 dashboard model. It copies all
 * attributes, then overwrites classname and sets vertical layout, no caption, title or tooltip, a
 * bordered gradient look and fill alignment.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ConceptPartConverter extends AbstractTaxonomyXMLElementConverter {

	public ConceptPartConverter() {
		super("com.calnolio.dom.taxonomy.elements.ConceptPartElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement,
			TaxonomyXMLTransformerContext context) {
		copyAttributes(fromElement, toElement);

		// Setting classname after the copy replaces the old concept part class, so the converted
		// element is read as an LNPanelElement.
		toElement.setAttribute("classname", "com.calnolio.dom.dashboard.elements.ui.LNPanelElement");
		// Vertical layout sets these panels apart from the tabbed wrapper that
		// ConceptRootConverter creates.
		toElement.setAttribute("selectedLayoutType", XMLUtil.toString(UIComponentLayoutConfiguration.LayoutType.Vertical.name()));
		toElement.setAttribute("selectedCaptionType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		toElement.setAttribute("selectedTitleType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		toElement.setAttribute("selectedLookAndFeelType", XMLUtil.toString(UIElement.LookAndFeelType.BorderAndColorGradient.name()));
		toElement.setAttribute("selectedToolTipType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		toElement.setAttribute("selectedHorizontalAlignment", XMLUtil.toString(UIComponentLayoutConfiguration.HorizontalAlignment.FILL.name()));
		toElement.setAttribute("selectedVerticalAlignment", XMLUtil.toString(UIComponentLayoutConfiguration.VerticalAlignment.FILL.name()));
	}
}
