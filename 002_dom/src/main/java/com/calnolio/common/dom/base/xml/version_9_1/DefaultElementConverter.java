/*
 * Converts DOM nodes of an older format. The element name stays "DOMNode", a content handler
 * deep-copies the children, and every attribute except the row format is copied verbatim. On
 * upgrade, the "rowFormat" attribute is replaced by "rowFormatID", the number LegacyRowFormat
 * assigns to that value. On downgrade, the ID is mapped back to a name, with the folder name as
 * the fallback when the ID is unknown.
 */
package com.calnolio.common.dom.base.xml.version_9_1;

import com.calnolio.common.dom.base.xml.LegacyRowFormat;
import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.XMLTransformerContext;
import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;

import java.util.Map;
import java.util.Set;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * This is the default {@link com.calnolio.common.dom.base.xml.XMLElementConverter}. It is used for node types
 * for which no special transformation is necessary: all attributes are copied and the contents are deep-copied.
 * <p/>
 * The only exception is the row format: the attribute 'rowFormat' (a path string) is converted to 'rowFormatID'
 * (an integer ID) and back.
 */
public class DefaultElementConverter<T extends XMLTransformerContext> extends XMLElementConverter<T>
{
  private final ContentHandler contentHandler = new DeepCopyContentHandler();

  @Override
  public Iterable<String> getHandledClassNames()
  {
    // Throws unconditionally, so this converter serves only as the default and is never looked up
    // by class name.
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
    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) (Set) from.getAttributes().entrySet())
    {
      if (Util.equals(entry.getKey(), "rowFormat"))
      {
        // The old attribute is not copied. Only its numeric ID, turned into text, reaches the
        // target.
        to.setAttribute("rowFormatID", XMLUtil.toString(LegacyRowFormat.getRowFormatID(entry.getValue())));
      }
      else
      {
        to.setAttribute(entry.getKey(), entry.getValue());
      }
    }
  }

  @Override
  protected LNElement convertContentToNextVersion(LNElement from, XMLTransformerContext context)
  {
    return contentHandler.convertContentToNextVersion(from);
  }

  @Override
  protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement from, LNElement to,
                                                    XMLTransformerContext transformerContext)
  {
    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) (Set) from.getAttributes().entrySet())
    {
      if (Util.equals(entry.getKey(), "rowFormatID"))
      {
        // The stored ID must be a decimal integer. Any other text throws NumberFormatException and
        // stops the downgrade.
        final int rowFormatID = Integer.parseInt(entry.getValue());
        boolean wasSet = false;
        final String rowFormatName = LegacyRowFormat.getRowFormatName(rowFormatID);
        // A null name means LegacyRowFormat knows no format for this ID.
        if (rowFormatName != null)
        {
          to.setAttribute("rowFormat", XMLUtil.toString(rowFormatName));
          wasSet = true;
        }

        if (!wasSet)   // failsave:
        {
          // For an unknown ID, the attribute is set to the row format folder name, so the
          // downgraded node always carries "rowFormat".
          to.setAttribute("rowFormat", LegacyRowFormat.getRowFormatFolderName());
        }
      }
      else
      {
        to.setAttribute(entry.getKey(), entry.getValue());
      }
    }
  }

  @Override
  protected LNElement convertContentToPreviousVersion(XMLElementConverterContext context, LNElement from,
                                                      XMLTransformerContext transformerContext)
  {
    return contentHandler.convertContentToPreviousVersion(from);
  }
}
