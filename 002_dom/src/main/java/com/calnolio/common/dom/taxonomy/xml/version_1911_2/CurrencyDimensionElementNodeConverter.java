/*
 * Adjusts currency dimension element nodes while taxonomy XML is moved to the next version. The
 * attribute step copies the attributes and checks whether the node's elementID equals the group
 * currency UUID of the cache stored in the transformer context under "currencies". The content
 * step then uses that result so that an InstanceDocumentConfiguration of the group currency covers
 * all instance documents. The boolean field carries the result between the two steps, so the
 * attribute step must run for an element before its content is converted.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1911_2;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.CurrencyCache;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converts {@code com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode}.
 * For the {@link DimensionElementElement} representing the group currency,
 * {@link InstanceDocumentConfiguration#setAllInstanceDocuments(boolean)} is set to true.
 *
 * @see InstanceDocumentConfiguration
 */
public class CurrencyDimensionElementNodeConverter extends AbstractTaxonomyXMLElementConverter {

    /**
     * Set from the attributes of each element to whether it is the group currency, and used for
     * the content elements of that element.
     */
    private boolean isGroupCurrencyElement;

    CurrencyDimensionElementNodeConverter() {

        super("com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement currentXML, LNElement nextVersionXML, TaxonomyXMLTransformerContext context) {

        copyAttributes(currentXML, nextVersionXML);

        final CurrencyCache currencyCache = (CurrencyCache) context.getProperty("currencies");

        final String elementID = currentXML.getAttribute("elementID");
        // A missing elementID or a null group currency UUID yields false, because the null check
        // and equals(null) both fail.
        isGroupCurrencyElement = elementID != null && elementID.equals(currencyCache.getGroupCurrencyUUID());
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement currentVersionContentElement,
                                                    TaxonomyXMLTransformerContext context) {

        final LNElement nextVersionXML = super.convertContentToNextVersion(currentVersionContentElement, context);

        if (isGroupCurrencyElement && nextVersionXML.getName().equals("InstanceDocumentConfiguration")) {
            final boolean allInstanceDocuments = XMLUtil.getBoolean(nextVersionXML, "allInstanceDocuments", false);
            // Only a configuration that is not already set to all is changed. Its explicit
            // instance document entries are removed along with it, so none remain next to the all
            // flag.
            if (!allInstanceDocuments) {
                nextVersionXML.setAttribute("allInstanceDocuments", "true");
                nextVersionXML.removeChild("instanceDocument");
                nextVersionXML.removeChild("instanceDocumentOrFolder");
            }
        }

        return nextVersionXML;
    }
}
