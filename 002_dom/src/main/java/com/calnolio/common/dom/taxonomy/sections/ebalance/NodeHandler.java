/*
 * Callback that receives XML DOM nodes one at a time for processing.
 */
package com.calnolio.common.dom.taxonomy.sections.ebalance;

import org.w3c.dom.Node;

public interface NodeHandler {

  void handleNode(Node node);
}
