/*
 * Upgrades cube elements to 9.0. It copies all attributes, then sets the caption, title and
 * tooltip types to NoTitle and the look and feel to ExplorerDetail.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class CubeElementConverter extends AbstractTaxonomyXMLElementConverter {

	public CubeElementConverter() {
		super("com.calnolio.dom.taxonomy.elements.CubeElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement,
			TaxonomyXMLTransformerContext context) {
		copyAttributes(fromElement, toElement);
		toElement.setAttribute("selectedCaptionType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		toElement.setAttribute("selectedTitleType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		toElement.setAttribute("selectedToolTipType", XMLUtil.toString(UIElement.TitleType.NoTitle.name()));
		// Unlike the concept converters, no alignment attributes are set here, so cubes keep
		// whatever alignment the old element carried, if any.
		toElement.setAttribute("selectedLookAndFeelType",
				XMLUtil.toString(UIElement.LookAndFeelType.ExplorerDetail.name()));
	}
}
