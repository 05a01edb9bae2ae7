package com.calnolio.common.dom.taxonomy.sections.ebalance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Hook into the parsing of the DOM and save the def-nodes for the taxonomy parsing.
 */
public class ReferenceNodeHandler implements NodeHandler {

  /** storing the parent-child relationship of the references */
  private final Map<String, String> referenceArcs = new HashMap<>();

  /** storing the nodes which are not relevant for fiscal - reference file not applicable */
  private final ArrayList<String> notFiscalRelevantNodes = new ArrayList<>();

  /** storing the fiscal Requirements for the different concept nodes */
  private final Map<String, String> fiscalRequirements = new HashMap<>();

  /** maps reference id of the element to its sectors */
  private final Map<String, Set<EBalanceNode.Sector>> sectorsByReference = new HashMap<>();
  /** maps reference id to concept element id */
  private final Map<String, String> referenceByConcept = new HashMap<>();
  /** maps reference id of the element to its legal forms */
  private final Map<String, Set<EBalanceNode.LegalForm>> legalFormsByReference = new HashMap<>();

  @Override
  public void handleNode(Node node) {
    final NamedNodeMap attributes = node.getAttributes();
    if (attributes == null) {
      return;
    }

    final Node xlinkType = attributes.getNamedItem("xlink:type");
    final Node referencedElementId = attributes.getNamedItem("id");

    // analyse information about the reference
    if (xlinkType != null && xlinkType.getNodeValue().equals("resource") && referencedElementId != null) {
      final String referencedElementNameNode = referencedElementId.getNodeValue();
      // The child elements of a reference resource describe its exclusions, requirement, legal
      // forms and sectors.
      if (node.hasChildNodes()) {
        final NodeList referenceChildNodes = node.getChildNodes();
        for (int i = 0; i < referenceChildNodes.getLength(); i++) {
          final Node nodeInformation = referenceChildNodes.item(i);
          final String nodeName = nodeInformation.getNodeName();

          // if reference states "not permitted for steuerlich" remember node
          if (nodeName.equals("hgbref:notPermittedFor") && nodeInformation.getTextContent().equals("steuerlich")) {
            notFiscalRelevantNodes.add(referencedElementNameNode);
          } else {
            if (nodeName.equals("hgbref:fiscalRequirement")) {
              // mandatory information from reference (ID with True == Mussfeld OR fiscal requirement value)
              fiscalRequirements.put(referencedElementNameNode, nodeInformation.getTextContent());
            }
            if (nodeName.contains("hgbref:legalForm")) {
              Set<EBalanceNode.LegalForm> currentLegalFormsOfReference = legalFormsByReference.get(referencedElementNameNode);
              if (currentLegalFormsOfReference == null) {
                currentLegalFormsOfReference = new HashSet<>();
              }
              // Only "true" adds a form, but the reference still gets an entry, which may be an
              // empty set.
              if (nodeInformation.getTextContent().equals("true")) {
                   EBalanceNode.LegalForm legalForm;
                // Checked in this order; any name matching neither EU nor KSt counts as PG.
                if (nodeName.contains("EU")) {
                  legalForm = EBalanceNode.LegalForm.LEGAL_FORM_EU;
                } else if (nodeName.contains("KSt")) {
                  legalForm = EBalanceNode.LegalForm.LEGAL_FORM_KSt;
                } else {
                  legalForm = EBalanceNode.LegalForm.LEGAL_FORM_PG;
                }
                currentLegalFormsOfReference.add(legalForm);
              }
                legalFormsByReference.put(referencedElementNameNode, currentLegalFormsOfReference);
            }
            if (nodeName.contains("hgbref:keineBranche")) {
              Set<EBalanceNode.Sector> currentSectorsOfReference = sectorsByReference.get(referencedElementNameNode);
              if (currentSectorsOfReference == null) {
                currentSectorsOfReference = new HashSet<>();
              }
              // Finding keineBranche scans every sibling element for sector tags, not just this
              // element.
              for (int j = 0; j < referenceChildNodes.getLength(); j++) {
                addSector(currentSectorsOfReference, referenceChildNodes.item(j).getNodeName());
                sectorsByReference.put(referencedElementNameNode, currentSectorsOfReference);
              }
            }
          }
        }
      }
    }

    final Node referenceNodeFrom = attributes.getNamedItem("xlink:from");
    final Node referenceNodeTo = attributes.getNamedItem("xlink:to");
    if (referenceNodeFrom != null && referenceNodeTo != null) {
      // The reference arc is stored one way and the concept lookup the other way; for a duplicate
      // source or target, the last arc wins.
      referenceArcs.put(referenceNodeFrom.getNodeValue(), referenceNodeTo.getNodeValue());
      referenceByConcept.put(referenceNodeTo.getNodeValue(), referenceNodeFrom.getNodeValue());
    }
  }

  /**
   * adds correspondent sector to map
   *
   * @param sectors     currently already available sectors
   * @param sectorToAdd new sector to be added
   */
  private void addSector(final Set<EBalanceNode.Sector> sectors, final String sectorToAdd) {
    // Names that are not sector tags are ignored.
    switch (sectorToAdd) {
      case "hgbref:WUV":
        sectors.add(EBalanceNode.Sector.WOHNUNGSWIRTSCHAFT);
        break;
      case "hgbref:LUF":
        sectors.add(EBalanceNode.Sector.LAND_UND_FORSTWIRTSCHAFT);
        break;
      case "hgbref:KHBV":
        sectors.add(EBalanceNode.Sector.KRANKENHAEUSER);
        break;
      case "hgbref:PBV":
        sectors.add(EBalanceNode.Sector.PFLEGEDIENSTLEISTER);
        break;
      case "hgbref:EBV":
        sectors.add(EBalanceNode.Sector.KOMMUNALER_EIGENBETRIEB);
        break;
      case "hgbref:VUV":
        sectors.add(EBalanceNode.Sector.VERKEHRSUNTERNHEMEN);
        break;
    }
  }

  public Map<String, String> getConceptElementToReferenceIdMap() {
    return referenceByConcept;
  }

  public Map<String, String> getReferenceArcMap() {
    return referenceArcs;
  }

  public Map<String, String> getFiscalRequirementValueMap() {
    return fiscalRequirements;
  }

  public ArrayList<String> getNotFiscalRelevantNodes() {
    return notFiscalRelevantNodes;
  }

  public Map<String, Set<EBalanceNode.LegalForm>> getReferenceIDToLegalFormMap() {
    return legalFormsByReference;
  }

  public Map<String, Set<EBalanceNode.Sector>> getReferenceIDToSectorMap() {
    return sectorsByReference;
  }

}
