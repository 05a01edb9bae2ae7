/*
 * Converts one element class between versions by copying all of its attributes and then writing
 * rootFolderName with the name configured for the target version. Content is deep-copied by the
 * base class.
 */
package com.calnolio.common.dom.base.xml;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class RootFolderRenamingConverter<T extends XMLTransformerContext> extends AbstractXMLElementConverter<T> {

  private final String previousRootFolderName;
  private final String nextRootFolderName;

  public RootFolderRenamingConverter(String handledClassName, String previousRootFolderName, String nextRootFolderName) {
    super(handledClassName);
    this.previousRootFolderName = previousRootFolderName;
    this.nextRootFolderName = nextRootFolderName;
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement currentElement, LNElement newElement, T context) {
    copyAttributes(currentElement, newElement);
    // This runs after copyAttributes, so the configured next-version name is the last value
    // written for this attribute.
    newElement.setAttribute("rootFolderName", XMLUtil.toString(nextRootFolderName));
  }

  @Override
  protected void convertAttributesToPreviousVersion(XMLElementConverterContext xmlElementConverterContext,
      LNElement newElement, LNElement previousVersion, T context) {
    copyAttributes(newElement, previousVersion);
    // This mirrors the forward step: the previous-version name is written after the copy.
    previousVersion.setAttribute("rootFolderName", XMLUtil.toString(previousRootFolderName));
  }
}
