/*
 * Version step that builds a taxonomy XML transformer targeting DOMVersion.V1808 from the default
 * element converter and an import context that may be null, registering no converters of its own.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1808;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

import org.jetbrains.annotations.Nullable;

/**
 * Transforms taxonomy XML to {@link DOMVersion#V1808}
 */
public class V1808_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer{

    public V1808_TaxonomyXMLTransformer(@Nullable DOMInstanceDocumentImportContext importContext) {
        super(new DefaultElementConverter<>(), importContext, DOMVersion.V1808);
    }
}
