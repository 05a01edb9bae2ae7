/*
 * Taxonomy transformer step for DOMVersion.V105 that uses the default element converter. It
 * registers RuleElementContentConverter so that rule contents lose dimension map entries tied to
 * formula dimension element elements.
 */
package com.calnolio.common.dom.taxonomy.xml.version_105;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

public class V105_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

    public V105_TaxonomyXMLTransformer(DOMInstanceDocumentImportContext domInstanceDocumentImportContext) {
        super(new DefaultElementConverter<>(), domInstanceDocumentImportContext, DOMVersion.V105);
        addConverter(new RuleElementContentConverter());
    }
}
