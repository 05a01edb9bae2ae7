/*
 * Upgrades concept elements to the 9.0 format. It copies all attributes, then writes fixed UI
 * display settings: no caption, title or tooltip, standard look and fill alignment. Finally it
 * remaps the stored period type key to its new constant.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ConceptElementConverter extends AbstractTaxonomyXMLElementConverter {

	public ConceptElementConverter() {
		super("com.calnolio.dom.taxonomy.elements.ConceptElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement,
			TaxonomyXMLTransformerContext context) {
		copyAttributes(fromElement, toElement);
		// These attributes are written after copyAttributes, so they replace any same-named values
		// carried over from the old element.
		toElement.setAttribute("selectedCaptionType", XMLUtil.toString("NoTitle"));
		toElement.setAttribute("selectedTitleType", XMLUtil.toString("NoTitle"));
		toElement.setAttribute("selectedToolTipType", XMLUtil.toString("NoTitle"));
		toElement.setAttribute("selectedLookAndFeelType", XMLUtil.toString("Standard"));
		toElement.setAttribute("selectedHorizontalAlignment", XMLUtil.toString(UIComponentLayoutConfiguration.HorizontalAlignment.FILL.name()));
		toElement.setAttribute("selectedVerticalAlignment", XMLUtil.toString(UIComponentLayoutConfiguration.VerticalAlignment.FILL.name()));
		// the old period type keys map to the swapped new ones
		String oldKeyPeriodType = XMLUtil.getString(toElement, "keyPeriodType");
		// The else-if keeps a value from being swapped twice. INSTANT becomes DURATION_TYPE and is
		// not tested again. Any other value, including one already in the new form such as
		// INSTANT_TYPE, is left as it is.
		if (oldKeyPeriodType.equals("INSTANT"))
			toElement.setAttribute("keyPeriodType", PeriodTypeEnum.DURATION_TYPE.name());
		else if (oldKeyPeriodType.equals("DURATION"))
			toElement.setAttribute("keyPeriodType", PeriodTypeEnum.INSTANT_TYPE.name());
	}
}
