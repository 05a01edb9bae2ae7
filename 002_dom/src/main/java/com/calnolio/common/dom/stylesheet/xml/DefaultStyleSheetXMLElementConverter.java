/*
 * Fallback converter for elements that no specific converter claims. It names no classes, and in
 * both directions it only delegates to copyAttributes from the original element to the new one.
 */
package com.calnolio.common.dom.stylesheet.xml;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;

import ln.xml.LNElement;

/**
 * Default element converter for stylesheets. Only used as default instance!
 */
public class DefaultStyleSheetXMLElementConverter extends AbstractStyleSheetXMLElementConverter{
   public DefaultStyleSheetXMLElementConverter(){
      super((String[])null);
   }

   @Override
   public Iterable<String> getHandledClassNames(){
      // Throws so the converter is never registered by class name; it works only as the default
      // instance.
      throw new UnsupportedOperationException("use as DefaultConverter only");
   }

   @Override
   protected void convertAttributesToNextVersion(LNElement originalElement, LNElement newElement, StyleSheetXMLTransformerContext context){
      copyAttributes(originalElement, newElement);
   }

   @Override
   protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement originalElement, LNElement newElement, StyleSheetXMLTransformerContext transformerContext){
      copyAttributes(originalElement, newElement);
   }
}
