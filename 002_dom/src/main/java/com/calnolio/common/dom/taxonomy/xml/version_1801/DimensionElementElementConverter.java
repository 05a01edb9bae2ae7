/*
 * Converts dimension element elements, currency dimension element nodes and formula dimension
 * element elements. Their attributes are copied, and when the source has no
 * InstanceDocumentConfiguration child, one is attached to the target that applies to all instance
 * documents.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1801;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DimensionElementElementConverter extends AbstractTaxonomyXMLElementConverter {

    public DimensionElementElementConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.DimensionElementElement",
              "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode",
              "com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement source, LNElement target, TaxonomyXMLTransformerContext taxonomyXmlTransformerContext) {
        copyAttributes(source, target);
        //Create InstanceDocumentConfiguration container
        if (source.getChild("InstanceDocumentConfiguration") == null) {
            LNElement instanceConfiguration = new LNElement("InstanceDocumentConfiguration");
            // The default container only sets allInstanceDocuments to true and lists no individual
            // documents.
            instanceConfiguration.setAttribute("allInstanceDocuments", XMLUtil.toString(true));
            target.addChild(instanceConfiguration);
        }
    }
}
