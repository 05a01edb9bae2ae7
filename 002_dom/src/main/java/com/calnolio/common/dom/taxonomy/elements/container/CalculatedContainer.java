/*
 * Declares a source of nodes that are relevant to a calculation, returned as an iterator.
 */
package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

import java.util.Iterator;

public interface CalculatedContainer {
    Iterator<AbstractDOMNode> getRelevantNodes();
}
