/*
 * Keeps the set of nodes currently marked as cut and answers membership queries against it; as a
 * node listener it drops a node from the set when that node is killed and ignores the other
 * notifications.
 */
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;

import java.util.HashSet;
import java.util.Set;

import ln.base_data.other.UUID;

public class DOMCuttedNodesManager implements DOMNodeListener {
  
  private final Set<AbstractDOMNode> cutNodes;
  
  public DOMCuttedNodesManager() {
    cutNodes = new HashSet<>();
  }
  
  @Override
  public void nodeKilled(DOMExecutionContext execContext, AbstractDOMNode node, AbstractDOMNode parent) {
    cutNodes.remove(node);
  }
  
  /**
   * Has no element ID of its own, so any call throws.
   */
  @Override
  public UUID getElementID() {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void subjectChanged(DOMExecutionContext execContext, Subject subject) {
    // do nothing
  }
  
  @Override
  public void register(Set<Subject> subjects) {
    // do nothing
  }
  
  /**
   * Adding a node already marked, or removing one not marked, changes nothing; membership follows
   * AbstractDOMNode's equals and hashCode.
   */
  public void setMarkedAsCut(AbstractDOMNode node, boolean set) {
    if (set) {
      cutNodes.add(node);
    } else {
      cutNodes.remove(node);
    }
  }
  
  public boolean isMarkedAsCut(AbstractDOMNode node) {
    return cutNodes.contains(node);
  }
}
