/*
 * Copies content unchanged in both directions by rebuilding each element, so the result holds new
 * LNElement instances rather than the source's.
 */
package com.calnolio.common.dom.base.xml.contenthandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;

public class DeepCopyContentHandler implements ContentHandler {

  @Override
  public LNElement convertContentToNextVersion(LNElement node) {
    return convertContent(node);
  }

  @Override
  public LNElement convertContentToPreviousVersion(LNElement node) {
    return convertContent(node);
  }

  /**
   * Recursive copy of name, attributes, text and all children; very deep trees can overflow the stack.
   */
  public static LNElement convertContent(LNElement node) {
    LNElement copy = new LNElement(node.getName());
    copy.setText(node.getText());
    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) (Set) node.getAttributes().entrySet()) {
      copy.setAttribute(entry.getKey(), entry.getValue());
    }
    for (LNElement child : (List<LNElement>) node.getChildren()) {
      // Children are appended in source order, and each is copied recursively before it is added.
      copy.addChild(convertContent(child));
    }
    return copy;
  }
}
