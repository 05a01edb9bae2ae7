/*
 * Transformer result for stylesheets. It carries one StyleSheetXMLTransformerContext, created
 * together with the result, and every getTransformerContext call returns that same instance.
 */
package com.calnolio.common.dom.stylesheet.xml;

import com.calnolio.common.dom.base.xml.XMLTransformerResult;

import ln.xml.LNElement;

/**
 * Stylesheet XML transformer result adds additional data required for transformation.
 */
public final class StyleSheetXMLTransformerResult extends XMLTransformerResult{
   private final StyleSheetXMLTransformerContext transformerContext;

   public StyleSheetXMLTransformerResult(LNElement rootElement){
      super(rootElement);

      this.transformerContext = new StyleSheetXMLTransformerContext();
   }

   public StyleSheetXMLTransformerContext getTransformerContext(){
      return transformerContext;
   }
}
