/*
 * Base for taxonomy converters that work with TaxonomyXMLTransformerContext, passing the handled
 * element class names to the superclass; these converters only convert forward, and any call to
 * convert back to a previous version throws UnsupportedOperationException.
 */
package com.calnolio.common.dom.taxonomy.xml;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;

import ln.xml.LNElement;

public abstract class AbstractTaxonomyXMLElementConverter extends AbstractXMLElementConverter<TaxonomyXMLTransformerContext>
{
    
    protected AbstractTaxonomyXMLElementConverter(String... names)
    {
        super(names);
    }
    
    
    @Override
    protected void convertAttributesToPreviousVersion(final XMLElementConverterContext elementContext, final LNElement currentElement, final LNElement previousElement, final TaxonomyXMLTransformerContext transformerContext)
    {
        throw new UnsupportedOperationException("not meant to be called");
    }
    
    
}
