package com.calnolio.common.dom.taxonomy.xml.version_2004;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Objects;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converts {@code com.calnolio.common.dom.taxonomy.elements.DimensionElementElement},
 * {@code com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode} and
 * {@code com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode}.
 * <p>
 * An instance document configuration that is not set to all instance documents and has
 * no instance document or folder children is set to all instance documents.
 *
 * @see InstanceDocumentConfiguration
 */
public class DimensionElementElementConverter  extends AbstractTaxonomyXMLElementConverter {

    DimensionElementElementConverter() {

        super("com.calnolio.common.dom.taxonomy.elements.DimensionElementElement",
                "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode",
                "com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement currentXML, LNElement nextVersionXML, TaxonomyXMLTransformerContext context) {

        copyAttributes(currentXML, nextVersionXML);
    }
    
    @Override
    protected LNElement convertContentToNextVersion(LNElement currentVersionContentElement,
                                                    TaxonomyXMLTransformerContext context) {

        final LNElement nextVersionXML = super.convertContentToNextVersion(currentVersionContentElement, context);

        if (nextVersionXML.getName().equals("InstanceDocumentConfiguration")) {
            // A missing attribute leaves it false.
            final boolean isExplicitlyNotAllInstanceDocuments = Objects.equals(nextVersionXML.getAttribute("allInstanceDocuments"), XMLUtil.toString(false));
            // Only instanceDocumentOrFolder children are counted.
            final int childCount = nextVersionXML.getChildren("instanceDocumentOrFolder").size();

            // An explicit false with no referenced documents or folders is turned into true.
            if (isExplicitlyNotAllInstanceDocuments && childCount == 0) {
                nextVersionXML.setAttribute("allInstanceDocuments", XMLUtil.toString(true));
            }
        }

        return nextVersionXML;
    }
}
