/*
 * Converts DOM nodes that need no structural change between versions. The element keeps the name
 * "DOMNode" in both versions, every attribute is copied verbatim in each direction, and child
 * content goes to a deep-copy content handler. A subclass can call super first and then rewrite
 * single attributes, as the root folder converter does.
 */
package com.calnolio.common.dom.base.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.XMLTransformerContext;
import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;

import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;

/**
 * This is the default {@link com.calnolio.common.dom.base.xml.XMLElementConverter}. It is used for node types
 * for which no special transformation is necessary: all attributes are copied and the contents are deep-copied.
 */
public class DefaultElementConverter<T extends XMLTransformerContext> extends XMLElementConverter<T>
{
  /**
   * This one handler instance deep-copies the children in both directions.
   */
  private final ContentHandler contentHandler = new DeepCopyContentHandler();

  @Override
  public Iterable<String> getHandledClassNames()
  {
    // Throws unconditionally, so this converter cannot be looked up by class name and serves only
    // as the default.
    throw new UnsupportedOperationException("do not use in converterMap");
  }

  @Override
  protected String getOldElementName()
  {
    return "DOMNode";
  }

  @Override
  protected String getNewElementName()
  {
    return "DOMNode";
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement from, LNElement to, XMLTransformerContext context)
  {
    // Keys and values are copied as stored, so an attribute already on the target with the same
    // key is overwritten.
    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) (Set) from.getAttributes().entrySet())
    {
      to.setAttribute(entry.getKey(), entry.getValue());
    }
  }

  @Override
  protected LNElement convertContentToNextVersion(LNElement from, XMLTransformerContext context)
  {
    return contentHandler.convertContentToNextVersion(from);
  }

  @Override
  protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement from,
                                                    LNElement to, XMLTransformerContext transformerContext)
  {
    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) (Set) from.getAttributes().entrySet())
    {
      to.setAttribute(entry.getKey(), entry.getValue());
    }
  }

  @Override
  protected LNElement convertContentToPreviousVersion(XMLElementConverterContext context, LNElement from,
                                                      XMLTransformerContext transformerContext)
  {
    return contentHandler.convertContentToPreviousVersion(from);
  }
}
