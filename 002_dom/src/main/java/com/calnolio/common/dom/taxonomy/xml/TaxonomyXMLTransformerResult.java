/*
 * Carries a converted taxonomy XML element together with two optional strings, a partner dimension
 * UUID and a selected language, on top of what XMLTransformerResult holds.
 */
package com.calnolio.common.dom.taxonomy.xml;

import com.calnolio.common.dom.base.xml.XMLTransformerResult;

import ln.xml.LNElement;

public class TaxonomyXMLTransformerResult extends XMLTransformerResult {

    private String partnerDimensionUUID;
    private String selectedLanguage;

    /**
     * With this constructor both extra fields stay null until their setters are called. After
     * either constructor, both fields can still be changed through the setters.
     */
    public TaxonomyXMLTransformerResult(final LNElement content) {
        super(content);
    }

    public TaxonomyXMLTransformerResult(final LNElement content, final String partnerDimensionUUID, final String selectedLanguage) {
        super(content);
        this.partnerDimensionUUID = partnerDimensionUUID;
        this.selectedLanguage = selectedLanguage;
    }

    public String getPartnerDimensionUUID() {
        return partnerDimensionUUID;
    }

    public void setPartnerDimensionUUID(final String partnerDimensionUUID) {
        this.partnerDimensionUUID = partnerDimensionUUID;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(final String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }
}
