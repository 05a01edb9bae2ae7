/*
 * Builds the transformer for DOMVersion.V1911, registering converters for rule folders and both
 * reconciliation element kinds, and prepares the cube, field and dimension cache those
 * reconciliation converters read from the transformer context.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1911;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.CubesFieldsDimensionsCache;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Transforms taxonomy XML to {@link DOMVersion#V1911}
 */
public class V1911_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

    public V1911_TaxonomyXMLTransformer(@Nullable DOMInstanceDocumentImportContext importContext) {
        super(new DefaultElementConverter<>(), importContext, DOMVersion.V1911);
        // Each converter is created and added once, after the base constructor has run.
        AbstractTaxonomyXMLElementConverter ruleFolderElementConverter = new RuleFolderElementConverter();
        addConverter(ruleFolderElementConverter);
        AbstractTaxonomyXMLElementConverter reconciliationElementConverter = new ReconciliationElementConverter();
        addConverter(reconciliationElementConverter);
        AbstractTaxonomyXMLElementConverter pairRelationElementConverter = new PairRelationshipReconciliationElementConverter();
        addConverter(pairRelationElementConverter);
    }

    @Override
    protected void initialize(LNElement inputXML, @NotNull TaxonomyXMLTransformerContext context) {
        CubesFieldsDimensionsCache.createEmptyCache(inputXML,context);
    }
}
