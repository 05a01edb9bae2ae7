/*
 * Defines the taxonomy transformer step for DOMVersion.V104. It registers no element converters of
 * its own, so every element goes through the inherited handling with a DefaultElementConverter.
 */
package com.calnolio.common.dom.taxonomy.xml.version_104;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

public class V104_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

    public V104_TaxonomyXMLTransformer(DOMInstanceDocumentImportContext domInstanceDocumentImportContext) {
        super(new DefaultElementConverter<>(), domInstanceDocumentImportContext, DOMVersion.V104);
    }

}
