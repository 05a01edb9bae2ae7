package com.calnolio.common.dom.base;

import ln.base_data.other.UUID;

/**
 * The interface for a handler context to handle the import of DOM instance documents.
 * 
 *
 */
public interface DOMInstanceDocumentImportContext extends DOMExecutionContext {

    /**
     * Tells whether one document is an accounting area (of another document).
     * 
     * @param refDOID The OID of the document to be checked.
     * @return Whether or not the document is an accounting area.
     */
    boolean isAccountingAreaReference(long refDOID);

    /**
     * Returns the OID of the document that contains an accounting area with the passed UUID. The user usually must be
     * asked to select the the reference.
     * 
     * @param aaOID The UUID of the reference.
     * @return The OID of the document, if a reference could be found. Otherwise 0 is returned.
     */
    long findReferenceOIDFor(UUID aaOID);

}
