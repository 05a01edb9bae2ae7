/*
 * Builds per-language labels for concepts from XML label nodes, using arcs that link each label id
 * back to its concept. The two-argument handleNode does both jobs: a label resource is stored
 * under the concept found through the arc map for defaultIdPositive, and an arc node adds a
 * to-to-from entry to that map. An arc must therefore be handled before its label node; otherwise
 * the lookup yields null and the label lands under a null key in labelMap. The one-argument
 * handleNode throws.
 */
package com.calnolio.common.dom.taxonomy.sections.ebalance;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LabelNodeHandler implements NodeHandler {

  private final Map<String, Map<String, String>> arcMaps = new HashMap<>();
  private final Map<String, Map<String, String>> labelMap = new HashMap<>();

  @Override
  public void handleNode(Node node){
    throw new UnsupportedOperationException("snh - not implemented yet: handleNode");
  }

  /**
   * Read the labels and the label arcs out of the XML.
   *
   * @param node current node being processed.
   * @param defaultIdPositive key of the arc map to use.
   */
  public void handleNode(Node node, String defaultIdPositive) {
    NamedNodeMap attributes = node.getAttributes();
    if (attributes == null) {
      return;
    }

    final Node lang = attributes.getNamedItem("xml:lang");
    final Node id = attributes.getNamedItem("id");
    final Node xLinkRole = attributes.getNamedItem("xlink:role");

    // only label resources are of interest; non-english terse labels are stored under "terse"
    if (xLinkRole != null && xLinkRole.getNodeValue().toLowerCase().endsWith("label")
      && lang != null && id != null) {
      // Rewrites the xml:lang attribute on the DOM node itself, so this label is stored under the
      // key "terse" and any later reader of the node also sees "terse".
      if (xLinkRole.getNodeValue().contains("terse") && !lang.getNodeValue().contains("en")) {
        lang.setNodeValue("terse");
      }
      final String concept = id.getNodeValue();
      // Resolves the label id to its concept through the arcs recorded so far, then gets or
      // creates that concept's language-to-text map.
      final Map<String, String> currentConceptLabels = labelsFor(arcsFor(defaultIdPositive).get(concept));
      currentConceptLabels.put(lang.getNodeValue(), node.getTextContent());
    }


    final Node referenceNodeFrom = attributes.getNamedItem("xlink:from");
    final Node referenceNodeTo = attributes.getNamedItem("xlink:to");
    if (referenceNodeFrom == null || referenceNodeTo == null) {
      return;
    }

    // Stored reversed, label id to concept; a repeated to value overwrites the concept recorded
    // earlier.
    arcsFor(defaultIdPositive).put(referenceNodeTo.getNodeValue(), referenceNodeFrom.getNodeValue());
  }

  private Map<String, String> labelsFor(final String conceptNode) {
    // computeIfAbsent creates an empty map on first use, so callers can put into the result
    // directly.
    return labelMap.computeIfAbsent(conceptNode, n -> new HashMap<>());
  }

  private Map<String, String> arcsFor(final String defaultIdPositive) {
    return arcMaps.computeIfAbsent(defaultIdPositive, n -> new HashMap<>());
  }

  /**
   * The live map of concept to language-to-text labels, not a copy.
   */
  public Map<String, Map<String, String>> getLabelMap() {
    return labelMap;
  }
}
