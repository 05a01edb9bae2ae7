/*
 * Records parent-child links from XML arc nodes. Each node with xlink:from and xlink:to adds the
 * child under its parent, sorted by the numeric order attribute. The LinkedHashMap keeps parents
 * in the order they were first seen.
 */
package com.calnolio.common.dom.taxonomy.sections.ebalance;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Hook into the parsing of the DOM and save the parent child relations out of the presentation file.
 */
public class PresentationNodeHandler implements NodeHandler {

  private final Map<String, TreeMap<BigDecimal, String>> parentChildMap = new LinkedHashMap<>();

  @Override
  public void handleNode(Node node) {
    final NamedNodeMap attributes = node.getAttributes();
    if (attributes == null) {
      return;
    }

    final Node elementNodeFrom = attributes.getNamedItem("xlink:from");
    final Node elementNodeTo = attributes.getNamedItem("xlink:to");
    if (elementNodeFrom == null || elementNodeTo == null) {
      return;
    }

    final String parent = elementNodeFrom.getNodeValue();
    final String child = elementNodeTo.getNodeValue();

    final Map<BigDecimal, String> children = parentChildMap.computeIfAbsent(parent, (value) -> new TreeMap<>());
    // The order attribute must be present and numeric. Otherwise this throws a
    // NullPointerException or a NumberFormatException. BigDecimal keys sort "1.5" between "1" and
    // "2". TreeMap treats "1.0" and "1" as equal, so a later child with the same order replaces
    // the earlier one.
    children.put(new BigDecimal(attributes.getNamedItem("order").getNodeValue()), child);

  }

  public Map<String, TreeMap<BigDecimal, String>> getParentChildMap() {
    return parentChildMap;
  }
}
