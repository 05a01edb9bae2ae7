package com.calnolio.common.dom.stylesheet.xml;

import com.calnolio.common.dom.base.xml.XMLTransformerContext;

/**
 * Context object for XML transformers for stylesheets
 */
public class StyleSheetXMLTransformerContext implements XMLTransformerContext{
}
