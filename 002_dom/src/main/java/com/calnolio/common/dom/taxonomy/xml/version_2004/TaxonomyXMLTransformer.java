/*
 * Builds the transformation of taxonomy XML to the 2004 format from a source version that the
 * caller gives. Element classes without a registered converter go to a DefaultElementConverter.
 * The four registered converters handle reconciliations, concepts, dimension elements and table
 * columns. initialize registers the currency and field group caches in the context, where the
 * reconciliation and table column converters read them.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2004;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

    public TaxonomyXMLTransformer(@Nullable DOMInstanceDocumentImportContext ctx, DOMVersion fromVersion) {

        super(new DefaultElementConverter<>(), ctx, fromVersion);

        addConverter(new ReconciliationDifferencesConverter());
        addConverter(new ConceptElementConverter());
        addConverter(new DimensionElementElementConverter());
        addConverter(new TableColumnElementConverter());
    }

    @Override
    protected void initialize(LNElement taxonomyXMLRootElement, @NotNull TaxonomyXMLTransformerContext context) {

        CurrencyCache.createEmptyCache(taxonomyXMLRootElement, context);
        FieldGroupCache.createEmptyCache(taxonomyXMLRootElement, context);
    }
}
