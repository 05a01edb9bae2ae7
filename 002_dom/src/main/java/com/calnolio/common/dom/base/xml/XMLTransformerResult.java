/*
 * Holds the root element produced by a transformation, set at construction and returned as given.
 */
package com.calnolio.common.dom.base.xml;

import ln.xml.LNElement;

public class XMLTransformerResult {

  private final LNElement resultElement;

  public XMLTransformerResult(LNElement rootElement) {
    this.resultElement = rootElement;
  }

  public LNElement getResultElement() {
    return resultElement;
  }

}
