/*
 * Taxonomy transformer step targeting DOMVersion.V1806_0 that converts root folder names through
 * V1801RootFolderNameConverter. It registers the rule and dimension element converters that add
 * InstanceDocumentConfiguration containers.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1801;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_1801.V1801RootFolderNameConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

import org.jetbrains.annotations.Nullable;

public class V1801_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

    public V1801_TaxonomyXMLTransformer(@Nullable DOMInstanceDocumentImportContext domInstanceDocumentImportContext) {
        super(new V1801RootFolderNameConverter<>(), domInstanceDocumentImportContext, DOMVersion.V1806_0);
        addConverter(new RuleElementConverter());
        addConverter(new DimensionElementElementConverter());
    }

    /**
     * Replaces the inherited partner dimension node converter with the variant that also ensures
     * an instance document configuration; the import context passed in may be null.
     */
    @Override
    protected void addPartnerDimensionElementNodeConverter(@Nullable DOMInstanceDocumentImportContext domInstanceDocumentImportContext)
    {   addConverter(new PartnerDimensionElementNodeConverter1801(domInstanceDocumentImportContext));    }
}
