/*
 * Discards all content: both directions return null, which XMLElementConverter treats as a child
 * to leave out.
 */
package com.calnolio.common.dom.base.xml.contenthandler;

import ln.xml.LNElement;

public class NullContentHandler implements ContentHandler {

  @Override
  public LNElement convertContentToNextVersion(LNElement node) {
    return null;
  }

  @Override
  public LNElement convertContentToPreviousVersion(LNElement node) {
    return null;
  }

}
