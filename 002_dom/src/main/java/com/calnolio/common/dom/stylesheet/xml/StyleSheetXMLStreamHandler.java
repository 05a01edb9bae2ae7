/*
 * Reads and writes stylesheet DOM XML. It picks the version-specific transformer for a stored
 * DOMVersion and wraps the root element in a StyleSheetXMLTransformerResult. The base handler
 * drives the work through getTransformer and createTransformerResult, and both delegate straight
 * to the code here.
 */
package com.calnolio.common.dom.stylesheet.xml;

import com.calnolio.common.dom.base.io.AbstractDOMXMLStreamHandler;
import com.calnolio.common.dom.base.io.DOMApplicationType;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.stylesheet.xml.version_103.V103_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_104.V104_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_105.V105_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_111_2.V111_2_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_112.V112_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_1801.V1801_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_1808.V1808_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_1811.V1811_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_2013_10.V2013_10_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_2013_12.V2013_12_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_2013_2.V2013_2_StyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.version_2014_02.V2014_02_StyleSheetXMLTransformer;

import ln.xml.LNElement;

public class StyleSheetXMLStreamHandler extends AbstractDOMXMLStreamHandler<StyleSheetXMLTransformerResult, StyleSheetXMLTransformerContext>{

   public StyleSheetXMLStreamHandler(){
      super(DOMApplicationType.StyleSheet);
   }

   /**
    * Returns a new transformer on every call. Some versions share one: V111_2, V111_3 and V111_4
    * use the V111_2 transformer, and V1801, V1806 and V1806_0 use the V1801 one. Any version
    * without a case throws IllegalArgumentException, so a version added to DOMVersion needs a case
    * here before this handler accepts it. A null version makes the enum switch throw
    * NullPointerException.
    */
   static XMLTransformer<StyleSheetXMLTransformerResult, StyleSheetXMLTransformerContext> transformerFor(final DOMVersion version){
      switch(version){
         case V2013_2:
            return new V2013_2_StyleSheetXMLTransformer();
         case V2013_10:
            return new V2013_10_StyleSheetXMLTransformer();
         case V2013_12:
            return new V2013_12_StyleSheetXMLTransformer();
         case V2014_02:
            return new V2014_02_StyleSheetXMLTransformer();
         case V103:
            return new V103_StyleSheetXMLTransformer();
         case V104:
            return new V104_StyleSheetXMLTransformer();
         case V105:
            return new V105_StyleSheetXMLTransformer();
         case V111_2:
         case V111_3:
         case V111_4:
            return new V111_2_StyleSheetXMLTransformer();
         case V112:
            return new V112_StyleSheetXMLTransformer();
         case V1801:
         case V1806:
         case V1806_0:
            return new V1801_StyleSheetXMLTransformer();
         case V1808:
            return new V1808_StyleSheetXMLTransformer();
         case V1811:
            return new V1811_StyleSheetXMLTransformer();
         // All versions from V1908 to V2111 share one anonymous AbstractStyleSheetXMLTransformer,
         // built with a DefaultElementConverter and DOMVersion.V2111.
         case V1908:
         case V1909:
         case V1910:
         case V1911:
         case V1911_2:
         case V2004:
         case V2010:
         case V2106:
         case V2111:
            return new AbstractStyleSheetXMLTransformer(new DefaultElementConverter<>(), DOMVersion.V2111){};
         default:
            throw new IllegalArgumentException("Unsupported version " + version);
      }
   }

   @Override
   protected StyleSheetXMLTransformerResult createTransformerResult(final LNElement rootElement){
      return new StyleSheetXMLTransformerResult(rootElement);
   }

   @Override
   protected XMLTransformer<StyleSheetXMLTransformerResult, StyleSheetXMLTransformerContext> getTransformer(DOMVersion version, String xmlVersion){
      return transformerFor(version);
   }
}
