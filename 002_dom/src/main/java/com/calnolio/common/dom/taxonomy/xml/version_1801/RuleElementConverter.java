/*
 * Moves a rule's instance document settings into an InstanceDocumentConfiguration child. All
 * attributes are first copied unchanged, then the allInstanceDocuments value and every
 * instanceDocument child are carried into the new container.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1801;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class RuleElementConverter extends AbstractTaxonomyXMLElementConverter {

    RuleElementConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.RuleElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement source, LNElement target, TaxonomyXMLTransformerContext taxonomyXmlTransformerContext) {
        copyAttributes(source, target);

        // Conversion happens only when the source has the allInstanceDocuments attribute and no
        // container yet; otherwise the target gets no container.
        if (source.getChild("InstanceDocumentConfiguration") == null && XMLUtil.containsAttribute(source, "allInstanceDocuments")) {
            LNElement instanceConfiguration = new LNElement("InstanceDocumentConfiguration");
            instanceConfiguration.setAttribute("allInstanceDocuments", XMLUtil.getString(source, "allInstanceDocuments"));
            // Each instanceDocument yields two siblings with the same attributes: an
            // instanceDocumentOrFolder entry followed by an instanceDocument reference. Two
            // documents give four children in the order entry, reference, entry, reference.
            for (LNElement instanceDocument : (List<LNElement>) (List) source.getChildren("instanceDocument")) {
                LNElement instanceEntry = new LNElement("instanceDocumentOrFolder");
                copyAttributes(instanceDocument, instanceEntry);
                LNElement instanceReference = new LNElement("instanceDocument");
                copyAttributes(instanceDocument, instanceReference);
                instanceConfiguration.addChild(instanceEntry);
                instanceConfiguration.addChild(instanceReference);
            }
            target.addChild(instanceConfiguration);
        }
    }

}
