/*
 * Taxonomy transformer step targeting DOMVersion.V111_4 that registers the two reconciliation
 * converters, which add drilldown restriction lists. It also sets up a CubesFieldsDimensionsCache
 * for the taxonomy element.
 */
package com.calnolio.common.dom.taxonomy.xml.version_10_2;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.CubesFieldsDimensionsCache;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class V111_2_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

    public V111_2_TaxonomyXMLTransformer(final DOMInstanceDocumentImportContext importContext) {
        super(new DefaultElementConverter<TaxonomyXMLTransformerContext>(), importContext, DOMVersion.V111_4);
        // Both converters read the cube cache from the context property cubesFieldsDimensions when
        // they compute restrictions.
        addConverter(new ReconciliationElementConverter());
        addConverter(new PairRelationshipReconciliationConverter());
    }

    /**
     * Cache setup is delegated to CubesFieldsDimensionsCache.createEmptyCache with the taxonomy
     * element and the context. The reconciliation converters expect to find the cache in the
     * context when they run.
     */
    @Override
    protected void initialize(final LNElement taxonomyElement, @NotNull final TaxonomyXMLTransformerContext context) {
        // create an empty cache
        CubesFieldsDimensionsCache.createEmptyCache(taxonomyElement, context);
    }
}
