/*
 * Extends the partner dimension element node conversion for this step. After the inherited
 * attribute conversion, it makes sure the target holds an InstanceDocumentConfiguration, adding
 * one that applies to all instance documents if none is present.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1801;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.taxonomy.xml.PartnerDimensionElementNodeConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class PartnerDimensionElementNodeConverter1801 extends PartnerDimensionElementNodeConverter
{   PartnerDimensionElementNodeConverter1801(@Nullable DOMInstanceDocumentImportContext domInstanceDocumentImportContext)
    {   super(domInstanceDocumentImportContext);    }

    /**
     * The presence check looks at the target after the superclass has run, so a container already
     * placed there is not added twice.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void convertAttributesToNextVersion(LNElement source, LNElement target, TaxonomyXMLTransformerContext context)
    {   super.convertAttributesToNextVersion(source, target, context);
        //Create InstanceDocumentConfiguration container
        if (target.getChild("InstanceDocumentConfiguration") == null)
        {   LNElement instanceConfiguration = new LNElement("InstanceDocumentConfiguration");
            instanceConfiguration.setAttribute("allInstanceDocuments", XMLUtil.toString(true));
            target.addChild(instanceConfiguration);
        }
    }
}
