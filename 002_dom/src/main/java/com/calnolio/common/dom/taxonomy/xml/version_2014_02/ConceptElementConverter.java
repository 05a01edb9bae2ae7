/*
 * Upgrades concept elements to the 2014_02 format. It copies all attributes, then sets the
 * debit/credit key for concepts whose detail drill-down selection is ACCOUNTS_TRANSACTION.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2014_02;

import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Map.Entry;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ConceptElementConverter extends AbstractTaxonomyXMLElementConverter {

	public ConceptElementConverter() {
		super("com.calnolio.common.dom.taxonomy.elements.ConceptElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement,
			TaxonomyXMLTransformerContext context) {
		for (Entry<String, String> entry : fromElement.getAttributes().entrySet()) {
			toElement.setAttribute(entry.getKey(), entry.getValue());
		}
		// The check reads from toElement, which by now holds the copied values.
		// DetailOutlineEnum.valueOf throws IllegalArgumentException if the stored string is not
		// one of its constants.
		if (XMLUtil.containsAttribute(toElement, "keyDetailDrillDownSelection")
				&& (DetailOutlineEnum.valueOf(XMLUtil.getString(toElement, "keyDetailDrillDownSelection"))
						== DetailOutlineEnum.ACCOUNTS_TRANSACTION)) {
			// A missing key and the literal NONE are treated the same way. For example,
			// ACCOUNTS_TRANSACTION with keyDebitCredit=NONE becomes DEBIT, while CREDIT is kept.
			if (!XMLUtil.containsAttribute(toElement, "keyDebitCredit")
					|| XMLUtil.getString(toElement, "keyDebitCredit").equals("NONE")) {
				toElement.setAttribute("keyDebitCredit", XMLUtil.toString(DebitCreditEnum.DEBIT.name()));
			}
		}
	}

}
