/*
 * Upgrades the dimension root to 9.0. It copies the root's attributes and supplies extra children:
 * a partner dimension when the context has no partner UUID, and a transaction-currency dimension
 * every time. Both are built as DOM nodes, labelled in the context's selected language, and turned
 * into XML through a DOMImportExportHandler.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;

import ln.base_util.StringUtil;
import ln.xml.LNElement;

public class DimensionRootConverter extends AbstractTaxonomyXMLElementConverter {

	public DimensionRootConverter() {
		super("com.calnolio.dom.taxonomy.elements.DimensionRootElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement,
			TaxonomyXMLTransformerContext context) {
		copyAttributes(fromElement, toElement);
	}

	/**
	 * Builds the nodes with a fresh handler and execution context on each call. The returned list
	 * holds one or two elements, depending on whether a partner UUID exists.
	 */
	@Override
	protected List<LNElement> getAdditionalContentForNextVersion(TaxonomyXMLTransformerContext context) {
		List<LNElement> additionalContent = new ArrayList<LNElement>();
		DOMImportExportHandler importExportHandler = DOMImportExportHandler.createHandlerForDOMExecution();
		DefaultDOMExecutionContext executionContext = new DefaultDOMExecutionContext();

		// This works together with DimensionConverter. When a UUID exists, that existing dimension
		// is reclassified there, so a partner node is added here only when the UUID is empty.
		if (StringUtil.isEmpty(context.getPartnerDimensionUUID())){
			PartnerDimensionNode partnerDimension = new PartnerDimensionNode();
			partnerDimension.addAttributeMapValue(executionContext, "label", context.getSelectedLanguage(), "Partner");
			LNElement partnerElement = importExportHandler.getXMLElement(partnerDimension);
			// The id is set on the serialized element after getXMLElement, so it is written over
			// whatever the handler produced.
			partnerElement.setAttribute("id", "Partner");
			additionalContent.add(partnerElement);
		}

		// Added without any condition, so every converted dimension root gets a currency
		// dimension, even if a similar node already exists.
		CurrencyDimensionNode trasactionCurrencyDimension = new CurrencyDimensionNode();
		trasactionCurrencyDimension.addAttributeMapValue(executionContext, "label", context.getSelectedLanguage(),
				"Transaktionsw\u00e4hrungen");
		LNElement trasactionCurrencyElement = importExportHandler.getXMLElement(trasactionCurrencyDimension);
		trasactionCurrencyElement.setAttribute("id", "Transaktionsw\u00e4hrungen");
		additionalContent.add(trasactionCurrencyElement);
		return additionalContent;
	}
}
