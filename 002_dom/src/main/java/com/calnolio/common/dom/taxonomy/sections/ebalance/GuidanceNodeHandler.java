/*
 * Collects guidance data from XML nodes passed to handleNode. It keeps two maps: arcs from each
 * xlink:from value to its xlink:to value, and the text content of every node that has both
 * xml:lang and id, keyed by that id.
 */
package com.calnolio.common.dom.taxonomy.sections.ebalance;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GuidanceNodeHandler implements NodeHandler{

  private final Map<String, String> guidanceArcs = new HashMap<>();
  private final Map<String, String> guidanceTexts = new HashMap<>();

  @Override
  public void handleNode(Node node) {
    final NamedNodeMap attributes = node.getAttributes();
    if (attributes == null) {
      return;
    }

    final Node referenceNodeFrom = attributes.getNamedItem("xlink:from");
    final Node referenceNodeTo = attributes.getNamedItem("xlink:to");

    // Only the first arc seen for a given from value is kept; later arcs from the same source are
    // ignored.
    if (referenceNodeFrom != null && referenceNodeTo != null
      && !guidanceArcs.containsKey(referenceNodeFrom.getNodeValue())) {
      guidanceArcs.put(referenceNodeFrom.getNodeValue(), referenceNodeTo.getNodeValue());
    }

    final Node lang = attributes.getNamedItem("xml:lang");
    final Node id = attributes.getNamedItem("id");

    // A later node with the same id replaces the earlier text, whatever its language.
    if (lang != null && id != null) {
      final String concept = id.getNodeValue();
      final String guidanceText = node.getTextContent();
      guidanceTexts.put(concept, guidanceText);
    }
  }

  public Map<String, String> getGuidanceArcMap() {
    return guidanceArcs;
  }

  public Map<String, String> getGuidanceInformationMap() {
    return guidanceTexts;
  }
}
