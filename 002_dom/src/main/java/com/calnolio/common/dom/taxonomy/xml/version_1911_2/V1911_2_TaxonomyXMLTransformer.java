/*
 * Sets up the transformation of taxonomy XML to DOMVersion.V1911_2. Elements without a registered
 * converter fall back to a DefaultElementConverter, and currency dimension element nodes get the
 * converter that widens the group currency's instance document configuration. initialize prepares
 * the currency cache that this converter reads from the context.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1911_2;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.CurrencyCache;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class V1911_2_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

    public V1911_2_TaxonomyXMLTransformer(@Nullable DOMInstanceDocumentImportContext ctx) {

        // Passes the fixed DOMVersion.V1911_2 where the 2004 transformer passes the version its
        // caller gives it.
        super(new DefaultElementConverter<>(), ctx, DOMVersion.V1911_2);

        addConverter(new CurrencyDimensionElementNodeConverter());
    }

    @Override
    protected void initialize(LNElement taxonomyXMLRootElement, @NotNull TaxonomyXMLTransformerContext context) {

        CurrencyCache.createEmptyCache(taxonomyXMLRootElement, context);
    }
}
