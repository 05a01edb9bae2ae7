/*
 * Extends the partner dimension element node conversion for the 1910 step: after the inherited
 * attribute handling it adds a default icon and fills a missing id from the node's reference OID.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1910;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.taxonomy.xml.PartnerDimensionElementNodeConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class PartnerDimensionElementNodeConverter1910 extends PartnerDimensionElementNodeConverter {

    /**
     * Creates a new {@link PartnerDimensionElementNodeConverter1910}
     */
    PartnerDimensionElementNodeConverter1910(@Nullable DOMInstanceDocumentImportContext importContext) {
        super(importContext);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement inputElem, LNElement outputElem, TaxonomyXMLTransformerContext context) {
        // The inherited handling runs first; the lines below only add iconId and, when needed, id.
        super.convertAttributesToNextVersion(inputElem, outputElem, context);

        // An absent individualIconSet counts as false, so such nodes get the instance document
        // icon.
        if (!XMLUtil.getBoolean(inputElem,"individualIconSet", false)) {
            outputElem.setAttribute("iconId", XMLUtil.toString(Symbol.INSTANCE_DOCUMENT_16.getIconID()));
        }

        String id = XMLUtil.getString(inputElem, "id");
        // Only an empty id is filled, named by getGlobalReferenceName from the reference OID and
        // whether it is an accounting area reference.
        if (id.isEmpty()) {
            long referenceOID = getReferenceOID(inputElem);
            boolean isAccountingAreaReference = isAccountingAreaReference(referenceOID);
            outputElem.setAttribute("id", getGlobalReferenceName(referenceOID, isAccountingAreaReference));
        }
    }
}
