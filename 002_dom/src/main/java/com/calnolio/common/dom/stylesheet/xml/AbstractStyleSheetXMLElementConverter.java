/*
 * Base for stylesheet element converters. It fixes the transformer context type to
 * StyleSheetXMLTransformerContext and gives defaults for the hooks around a version conversion:
 * both child-validation hooks return the list unchanged, and no additional elements are added.
 */
package com.calnolio.common.dom.stylesheet.xml;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLTransformerUtil;

import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

/**
 * Base class for stylesheet xml element converters.
 */
public abstract class AbstractStyleSheetXMLElementConverter extends AbstractXMLElementConverter<StyleSheetXMLTransformerContext>{

   protected AbstractStyleSheetXMLElementConverter(String... classNames){
      super(classNames);
   }

   public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> list, StyleSheetXMLTransformerContext context){
      return list; //do nothing
   }

   protected List<LNElement> getAdditionalElements(LNElement originalElement, StyleSheetXMLTransformerContext context){
      // The default is an immutable empty list, so callers must not add to it.
      return Collections.emptyList();
   }

   protected List<LNElement> validateConvertedChildrenForPreviousVersion(List<LNElement> list, StyleSheetXMLTransformerContext context){
      return list; //do nothing
   }

   /**
    * The element name comes from this converter's getNewElementName(); the method is final so
    * every subclass builds new nodes the same way.
    */
   protected final LNElement createNewNodeElement(String attribute, String value){
      return XMLTransformerUtil.createNewNodeElement(this.getNewElementName(), attribute, value);
   }
}
