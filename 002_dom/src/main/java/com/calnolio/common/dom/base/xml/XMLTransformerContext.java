/*
 * Carries per-conversion state; by default no converted element is marked for removal.
 */
package com.calnolio.common.dom.base.xml;

import ln.xml.LNElement;

public interface XMLTransformerContext {

  default boolean elementShouldBeRemoved(LNElement newElement) {
    return false;
  }

}
