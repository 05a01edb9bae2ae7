/*
 * Collects taxonomy concepts from a parsed schema DOM. handleNode is called once per DOM node and
 * turns each xs:element that has a usable id into an EBalanceNode. That node goes into a map keyed
 * by its full name, which getNodes hands out. Period-type and balance attribute strings are
 * translated through two static lookup tables.
 */
package com.calnolio.common.dom.taxonomy.sections.ebalance;

import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;

import java.util.HashMap;
import java.util.Map;

import ln.base_util.StringUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class EBalanceNodeHandler implements NodeHandler {

    private final Map<String, EBalanceNode> nodes = new HashMap<>();
    private static final Map<String, PeriodTypeEnum> periodTypes = new HashMap<>();

    @Override
    public void handleNode(Node node) {
        // The name test is exact, so elements written with any prefix other than xs are ignored.
        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("xs:element")){
            NamedNodeMap nodeAttributes = node.getAttributes();
            EBalanceNode eBalanceNode = new EBalanceNode();
            String label;
            Node itemNode = nodeAttributes.getNamedItem("id");
            // Elements without an id, or whose id value StringUtil.isEmpty rejects, are skipped
            // and never stored.
            if(itemNode==null || StringUtil.isEmpty(itemNode.getNodeValue())) {
                return;
            }
            label = itemNode.getNodeValue();
            eBalanceNode.setNamespaceAndID(label);
            itemNode = nodeAttributes.getNamedItem("substitutionGroup");
            if(itemNode!=null){
                eBalanceNode.setSubstitutionGroup(itemNode.getNodeValue());
            }

            itemNode = nodeAttributes.getNamedItem("xbrli:periodType");
            if(itemNode!=null){
                // A value missing from the table stores null, since Map.get returns null for an
                // unknown key.
                eBalanceNode.setPeriodType(periodTypes.get(itemNode.getNodeValue()));
            }

            itemNode = nodeAttributes.getNamedItem("xbrli:balance");
            if(itemNode!=null){
                eBalanceNode.setDebitCreditEnum(debitCreditTypes.get(itemNode.getNodeValue()));
            }

            itemNode = nodeAttributes.getNamedItem("type");
            if(itemNode!=null){
                eBalanceNode.setType(itemNode.getNodeValue());
            }

            itemNode = nodeAttributes.getNamedItem("abstract");
            if(itemNode!=null){
                eBalanceNode.setAbstract(itemNode.getNodeValue());
            }

            // The key is the full id, which stays null when setNamespaceAndID found no usable
            // underscore. A later element with an equal key replaces the earlier one.
            nodes.put(eBalanceNode.getNameIncludingNamespaceAndId(), eBalanceNode);
        }
    }

    static {
        periodTypes.put("instant", PeriodTypeEnum.INSTANT_TYPE);
        periodTypes.put("duration", PeriodTypeEnum.DURATION_TYPE);
    }

    private static final Map<String, DebitCreditEnum> debitCreditTypes = new HashMap<>();

    static {
        debitCreditTypes.put("debit", DebitCreditEnum.DEBIT);
        debitCreditTypes.put("credit", DebitCreditEnum.CREDIT);
    }

     /**
      * Returns the live map, not a copy.
      */
     Map<String, EBalanceNode> getNodes() {
        return nodes;
    }
}
