/*
 * Handles LNTaxonomy documents by choosing, for each stored DOM version, the transformer created
 * for that version, and wraps the transformed element in a TaxonomyXMLTransformerResult. An
 * optional import context, null with the no-argument constructor, is passed to every transformer
 * created. Several versions share one transformer where cases are grouped, and V2004 through V2111
 * all use the current TaxonomyXMLTransformer set up for V2111. The horizon argument of
 * getTransformer plays no part in the choice.
 */
package com.calnolio.common.dom.taxonomy.xml;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.AbstractDOMXMLStreamHandler;
import com.calnolio.common.dom.base.io.DOMApplicationType;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_103.V103_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_104.V104_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_105.V105_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_10_2.V111_2_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_112.V112_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_1801.V1801_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_1808.V1808_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_1811.V1811_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_1910.V1910_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_1911.V1911_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_1911_2.V1911_2_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_2004.TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_2013_10.V2013_10_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_2013_12.V2013_12_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_2013_2.V2013_2_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_2014_02.V2014_02_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_9_0.V9_0_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_9_1.V9_1_TaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_9_2.V9_2_TaxonomyXMLTransformer;

import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

public class TaxonomyXMLStreamHandler extends AbstractDOMXMLStreamHandler<TaxonomyXMLTransformerResult, TaxonomyXMLTransformerContext>
{
    @Nullable
    private final DOMInstanceDocumentImportContext importContext;
    
    public TaxonomyXMLStreamHandler()
    {
        // With a null context, import-dependent steps such as partner reference lookup are skipped
        // by converters that check for it.
        this(null);
    }

    public TaxonomyXMLStreamHandler(@Nullable DOMInstanceDocumentImportContext importContext)
    {
        super(DOMApplicationType.LNTaxonomy);
        this.importContext = importContext;
    }

    /**
     * Static and package-visible, so a transformer can be built for a version without a handler
     * instance.
     */
    static XMLTransformer<TaxonomyXMLTransformerResult, TaxonomyXMLTransformerContext> createTransformer(
        final DOMVersion version,
        final @Nullable DOMInstanceDocumentImportContext importContext) {

        switch(version){
            case V9_0:
                return new V9_0_TaxonomyXMLTransformer(importContext);
            case V9_1:
                return new V9_1_TaxonomyXMLTransformer(importContext);
            case V9_2:
                return new V9_2_TaxonomyXMLTransformer(importContext);
            case V2013_2:
                return new V2013_2_TaxonomyXMLTransformer(importContext);
            case V2013_10:
                return new V2013_10_TaxonomyXMLTransformer(importContext);
            case V2013_12:
                return new V2013_12_TaxonomyXMLTransformer(importContext);
            case V2014_02:
                return new V2014_02_TaxonomyXMLTransformer(importContext);
            case V103:
                return new V103_TaxonomyXMLTransformer(importContext);
            case V104:
                return new V104_TaxonomyXMLTransformer(importContext);
            case V105:
                return new V105_TaxonomyXMLTransformer(importContext);
            // The three V111 versions share the V111_2 transformer.
            case V111_2:
            case V111_3:
            case V111_4:
                return new V111_2_TaxonomyXMLTransformer(importContext);
            case V112:
                return new V112_TaxonomyXMLTransformer(importContext);
            // V1801, V1806 and V1806_0 share one transformer, as do V1908 to V1910 below.
            case V1801:
            case V1806:
            case V1806_0:
                return new V1801_TaxonomyXMLTransformer(importContext);
            case V1808:
                return new V1808_TaxonomyXMLTransformer(importContext);
            case V1811:
                return new V1811_TaxonomyXMLTransformer(importContext);
            case V1908:
            case V1909:
            case V1910:
                return new V1910_TaxonomyXMLTransformer(importContext);
            case V1911:
                return new V1911_TaxonomyXMLTransformer(importContext);
            case V1911_2:
                return new V1911_2_TaxonomyXMLTransformer(importContext);
            // All four versions map to one transformer that is given V2111 as its version.
            case V2004:
            case V2010:
            case V2106:
            case V2111:
                return new TaxonomyXMLTransformer(importContext, DOMVersion.V2111);
        }
        // The switch has no default, so any DOMVersion constant without a case reaches this
        // exception; a new version needs a case here.
        throw new RuntimeException("Unsupported version " + version);
    }

    @Override
    protected TaxonomyXMLTransformerResult createTransformerResult(final LNElement result)
    {
        return new TaxonomyXMLTransformerResult(result);
    }

    @Override
    protected XMLTransformer<TaxonomyXMLTransformerResult, TaxonomyXMLTransformerContext> getTransformer(final DOMVersion version, final String horizon)
    {
        return createTransformer(version, importContext); //horizon is not used
    }
}
