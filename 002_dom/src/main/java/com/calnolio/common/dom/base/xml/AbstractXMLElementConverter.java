/*
 * Provides a shared base for converters whose content passes through unchanged. The class names
 * given to the constructor become the handled class names, and both the old and the new element
 * name are fixed to "DOMNode". Every child content element is deep-copied by a
 * DeepCopyContentHandler in either direction. Subclasses supply only the attribute conversion,
 * usually through copyAttributes. Because the base loop skips children with the element name,
 * nested DOMNode children are not copied by these content methods.
 */
package com.calnolio.common.dom.base.xml;

import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;

public abstract class AbstractXMLElementConverter<T extends XMLTransformerContext> extends XMLElementConverter<T> {

  /**
   * DeepCopyContentHandler has no fields, so this one instance serves both directions and every
   * call.
   */
  private final ContentHandler contentHandler = new DeepCopyContentHandler();
  private final List<String> handledClassNames;

  protected AbstractXMLElementConverter(String... classNames) {
    // A null varargs array gives an empty list; otherwise the list is a fixed-size view backed by
    // the given array.
    this.handledClassNames = (classNames == null) ? Collections.emptyList() : Arrays.asList(classNames);
  }

  @Override
  public Iterable<String> getHandledClassNames() {
    return this.handledClassNames;
  }

  protected final void copyAttributes(LNElement source, LNElement target) {
    // The double cast through a raw Set lets the untyped attribute map be iterated as string
    // key/value entries.
    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) (Set) source.getAttributes().entrySet()) {
      target.setAttribute(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Old and new content elements are the same in most cases.
   */
  @Override
  protected String getOldElementName() {
    return "DOMNode";
  }

  /**
   * Old and new content elements are the same in most cases.
   */
  @Override
  protected String getNewElementName() {
    return "DOMNode";
  }

  @Override
  protected LNElement convertContentToNextVersion(LNElement element, T context) {
    return contentHandler.convertContentToNextVersion(element);
  }

  @Override
  protected LNElement convertContentToPreviousVersion(XMLElementConverterContext xmlElementConverterContext,
      LNElement element, T context) {
    return contentHandler.convertContentToPreviousVersion(element);
  }
}
