/*
 * Defines two-way conversion of one XML element into a caller-created target node. Going forward,
 * the order is: convert the attributes, run an optional removal check through the context, convert
 * each child whose name differs from the old element name, then append any extra children. Going
 * back, the order is the same, without the removal check or the extra content. Subclasses provide
 * the attribute and content steps and the element names.
 */
package com.calnolio.common.dom.base.xml;

import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

public abstract class XMLElementConverter<T extends XMLTransformerContext> {

  public abstract Iterable<String> getHandledClassNames();

  protected abstract void convertAttributesToNextVersion(LNElement node, LNElement newNode, T context);

  protected abstract LNElement convertContentToNextVersion(LNElement node, T context);

  protected abstract void convertAttributesToPreviousVersion(XMLElementConverterContext xmlElementConverterContext,
      LNElement node, LNElement newNode, T context);

  protected abstract LNElement convertContentToPreviousVersion(XMLElementConverterContext xmlElementConverterContext,
      LNElement node, T context);

  protected abstract String getOldElementName();

  protected abstract String getNewElementName();

  public LNElement convertElementToNextVersion(LNElement element, T context, LNElement newNode) {
    convertAttributesToNextVersion(element, newNode, context);
    // The check runs after the attributes are converted because it inspects newNode. A null
    // context skips it, and returning null signals that the element is dropped.
    if ((context != null) && (context.elementShouldBeRemoved(newNode))) {
      return null;
    }
    String oldElementName = getOldElementName();
    for (LNElement child : (List<LNElement>) element.getChildren()) {
      // Children carrying the element's own old name are skipped, so nested elements of the same
      // kind are not added by this method.
      if (child.getName().equals(oldElementName)) {
        continue;
      }
      LNElement childNew = convertContentToNextVersion(child, context);
      // A null result, as NullContentHandler always returns, leaves that child out.
      if (childNew != null) {
        newNode.addChild(childNew);
      }
    }
    for (LNElement additionalContent : getAdditionalContentForNextVersion(context)) {
      // Null entries from getAdditionalContentForNextVersion are ignored.
      if (additionalContent != null) {
        newNode.addChild(additionalContent);
      }
    }
    return newNode;
  }

  public LNElement convertElementToPreviousVersion(XMLElementConverterContext xmlElementConverterContext,
      LNElement element, T context, LNElement newNode) {
    // In this direction there is no removal check and no additional content.
    convertAttributesToPreviousVersion(xmlElementConverterContext, element, newNode, context);
    String newElementName = getNewElementName();
    for (LNElement child : (List<LNElement>) element.getChildren()) {
      if (child.getName().equals(newElementName)) {
        continue;
      }
      LNElement childNew = convertContentToPreviousVersion(xmlElementConverterContext, child, context);
      if (childNew != null) {
        newNode.addChild(childNew);
      }
    }

    return newNode;
  }

  protected List<LNElement> getAdditionalContentForNextVersion(T context) {
    return Collections.emptyList();
  }

  /**
   * By default this returns the given list unchanged and ignores element.
   */
  public List<LNElement> convertChildrenListToNextVersion(LNElement element, List<LNElement> childNodesOfNewElement) {
    return childNodesOfNewElement;
  }
}
