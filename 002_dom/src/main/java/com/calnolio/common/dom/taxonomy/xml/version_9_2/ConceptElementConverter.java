/*
 * Converts concept elements to the 9.2 layout. Every attribute is copied unchanged. Then, for
 * concepts whose drill-down selection is ACCOUNTS_TRANSACTION, keyDebitCredit is set when it is
 * missing or NONE.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_2;

import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Add concept element specific mappings
 */
public class ConceptElementConverter extends AbstractTaxonomyXMLElementConverter {
	public ConceptElementConverter() {
		super("com.calnolio.dom.taxonomy.elements.ConceptElement");
	}

	@Override
	protected void convertAttributesToNextVersion(final LNElement element,
			final LNElement newElement, final TaxonomyXMLTransformerContext context) {
		// The raw casts assume every attribute key and value is a String; any other type raises
		// ClassCastException here.
		for (Map.Entry entry : (Set<Map.Entry>) (Set) element.getAttributes().entrySet()) {
			newElement.setAttribute((String) entry.getKey(), (String) entry.getValue());
		}
		// Account transaction drill-down needs a debit/credit side; default to debit
		if (XMLUtil.containsAttribute(newElement, "keyDetailDrillDownSelection")) {
			// Enum valueOf throws IllegalArgumentException when the stored text names no
			// DetailOutlineEnum constant, so an unknown selection aborts the conversion.
			if (DetailOutlineEnum.valueOf(XMLUtil.getString(newElement,
					"keyDetailDrillDownSelection")) == DetailOutlineEnum.ACCOUNTS_TRANSACTION) {
				if (!XMLUtil.containsAttribute(newElement, "keyDebitCredit")
						|| XMLUtil.getString(newElement, "keyDebitCredit").equals("NONE")) {
					newElement.setAttribute("keyDebitCredit",
							XMLUtil.toString(DebitCreditEnum.DEBIT.name()));
				}
			}
		}
	}
}
