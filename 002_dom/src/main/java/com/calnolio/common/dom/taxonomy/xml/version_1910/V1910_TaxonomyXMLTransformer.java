/*
 * Builds the transformer for DOMVersion.V1910 on the default element converter and registers this
 * version's converters for the taxonomy root and rule folders, element icons, and partner
 * dimension element nodes.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1910;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

import org.jetbrains.annotations.Nullable;

/**
 * Transforms taxonomy XML to {@link DOMVersion#V1910}
 */
public class V1910_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

    public V1910_TaxonomyXMLTransformer(@Nullable DOMInstanceDocumentImportContext importContext) {
        super(new DefaultElementConverter<>(), importContext, DOMVersion.V1910);
        // TaxonomyConverter and SymbolConverter are added after the base constructor has run.
        AbstractTaxonomyXMLElementConverter taxonomyConverter = new TaxonomyConverter();
        addConverter(taxonomyConverter);
        AbstractTaxonomyXMLElementConverter symbolConverter = new SymbolConverter();
        addConverter(symbolConverter);
    }

    @Override
    protected void addPartnerDimensionElementNodeConverter(DOMInstanceDocumentImportContext importContext) {
        PartnerDimensionElementNodeConverter1910 partnerDimensionElementNodeConverter = new PartnerDimensionElementNodeConverter1910(importContext);
        addConverter(partnerDimensionElementNodeConverter);
    }
}
