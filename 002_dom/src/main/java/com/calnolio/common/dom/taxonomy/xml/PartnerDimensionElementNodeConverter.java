/*
 * Upgrades partner dimension element nodes one version forward: attributes are copied unchanged,
 * and with an import context the node's elementID is resolved to a reference OID. A found OID is
 * written as referenceOID, and if isAccountingArea is missing it is derived together with
 * individualReferencedIdentifier from the referenced object's global name via
 * ExternalAccessManager. An OID that cannot be found queues the node for removal. Without an
 * import context only the copy happens; the protected helpers each delegate to the import context
 * or ExternalAccessManager.
 */
package com.calnolio.common.dom.taxonomy.xml;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.node.DOMIdManager;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.jetbrains.annotations.Nullable;

public class PartnerDimensionElementNodeConverter extends AbstractTaxonomyXMLElementConverter
{
    
    
    @Nullable
    private final DOMInstanceDocumentImportContext importContext;
    
    
    public PartnerDimensionElementNodeConverter(final @Nullable DOMInstanceDocumentImportContext importContext)
    {
        super("com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode");
        this.importContext = importContext;
    }
    
    
    @Override
    protected void convertAttributesToNextVersion(final LNElement previousElement, final LNElement nextElement, final TaxonomyXMLTransformerContext transformerContext)
    {
        copyAttributes(previousElement, nextElement);
        
        if (importContext != null) {
            //if context exists, it may be necessary to add 'individualReferencedIdentifier' Attribute
            long referenceOID = getReferenceOID(previousElement);
            // An OID of 0 or more counts as found; -1 or lower sends the node to removal.
            if (referenceOID > -1) {
                nextElement.setAttribute("referenceOID", XMLUtil.toString(referenceOID));
                if (!XMLUtil.containsAttribute(nextElement, "isAccountingArea")) {
                    //'isAccountingArea' is missing, so derive it and 'individualReferencedIdentifier'
                    boolean refersToAccountingArea = isAccountingAreaReference(referenceOID);
                    nextElement.setAttribute("isAccountingArea", XMLUtil.toString(refersToAccountingArea));
                    // True when DOMIdManager finds that the node's id is not based on the
                    // referenced object's old global name.
                    boolean individualIdentifier = !DOMIdManager.isIdentifierBasedOnOldElementName(
                        getGlobalReferenceName(referenceOID, refersToAccountingArea),
                        XMLUtil.getString(nextElement, "id")
                    );
                    nextElement.setAttribute("individualReferencedIdentifier", XMLUtil.toString(individualIdentifier));
                }
            } else { //if an object can no longer be found, remove node
                // Removal is deferred: the context records the node, and elementShouldBeRemoved
                // reports it later during transformation.
                transformerContext.removeElement(nextElement);
            }
        }
    }
    
    
    protected long getReferenceOID(LNElement previousElement)
    {
        // A missing elementID gives a null UUID, which is passed unchanged to the import context's
        // lookup.
        UUID referenceUUID = XMLUtil.getUUIDOrNull(previousElement, "elementID");
        return importContext.findReferenceOIDFor(referenceUUID);
    }
    
    
    protected boolean isAccountingAreaReference(long referenceOID)
    {
        return importContext.isAccountingAreaReference(referenceOID);
    }
    
    
    protected String getGlobalReferenceName(long referenceOID, boolean isAccountingAreaReference)
    {
        // The key kind follows the accounting-area flag, so the same OID is resolved either as an
        // accounting area or as an instance document.
        return ExternalAccessManager.getInstance().getIdentifiableName(
            isAccountingAreaReference ? ExternalAccessManager.IdentifiableKey.ACCOUNTING_AREA_KEY : ExternalAccessManager.IdentifiableKey.INSTANCE_DOCUMENT_KEY,
            referenceOID
        ).getGlobalName().stringValue();
    }
    
    
}
