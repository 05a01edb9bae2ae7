/*
 * Provides static helpers for DOM-node XML. One builds a node element with a fresh UUID and a
 * German label. Another reads a node's label for a language, falling back to any non-empty label.
 * A third collects nested elements by a class-name attribute without searching inside matches.
 */
package com.calnolio.common.dom.base.xml;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ln.base_data.DataUtils;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class XMLTransformerUtil {

  private XMLTransformerUtil() {
    // Throwing here also blocks instantiation through reflection.
    throw new AssertionError("not meant to be instantiated!");
  }

  public static LNElement createNewNodeElement(String xmlNodeType, String className, String label) {
    // Builds node > Attributes > ID(id=label) > Entry(languageKey=de, value=label), the shape that
    // getNameFromAttributeMap reads.
    LNElement attributesEl = new LNElement("Attributes", true);
    LNElement idEl = new LNElement("ID");
    idEl.setAttribute("id", "label");
    attributesEl.addChild(idEl);
    LNElement entry = new LNElement("Entry");
    entry.setAttribute("languageKey", "de");
    entry.setAttribute("value", XMLUtil.toString(label));
    idEl.addChild(entry);
    LNElement newNodeEl = new LNElement(xmlNodeType);
    newNodeEl.setAttribute("classname", className);
    // Each call draws a new UUID, so two nodes built from the same arguments still get different
    // elementIDs.
    newNodeEl.setAttribute("elementID", XMLUtil.toString(DataUtils
        .createUUID()));
    newNodeEl.addChild(attributesEl);
    return newNodeEl;
  }

  public static String getNameFromAttributeMap(LNElement element, String dmLanguage) {
    LNElement attributeMap = element.getChild("Attributes");
    for (LNElement id : (List<LNElement>) attributeMap.getChildren("ID")) {
      String identifier = XMLUtil.getString(id, "id");
      if (Util.equals(identifier, "label")) {
        // First pass, exact language match: its value is returned even when empty, so an entry
        // en="" with language "en" gives "".
        for (LNElement entry : (List<LNElement>) id.getChildren("Entry")) {
          String languageKeyEntry = XMLUtil.getString(entry, "languageKey");
          if (Util.equals(languageKeyEntry, dmLanguage)) {
            return XMLUtil.getString(entry, "value", "");
          }
        }
        // Fallback, first non-empty label in any language: with language "en" and only de="Konto",
        // the first pass finds nothing and this returns "Konto".
        for (LNElement entry : (List<LNElement>) id.getChildren("Entry")) {
          String label = XMLUtil.getString(entry, "value", "");
          if (!StringUtil.isEmpty(label)) {
            return label;
          }
        }
      }
    }
    // Returns an empty string when there is no label ID or no entry with a value.
    return "";
  }


  public static List<LNElement> getElementWithClassName(LNElement root, String elementName,
      String classNameAttribute, String className) {
    ArrayList<LNElement> returnList = new ArrayList<>();
    // Only children named elementName are searched, and removeFirst with addAll at the tail makes
    // the search breadth-first.
    Deque<LNElement> searchStack = new ArrayDeque<>((List<LNElement>) root.getChildren(elementName));
    while (!searchStack.isEmpty()) {
      LNElement stackHead = searchStack.removeFirst();
      // A match is not expanded further, so an element nested inside a match is never returned.
      if (XMLUtil.getString(stackHead, classNameAttribute).equals(className)) {
        returnList.add(stackHead);
      } else {
        searchStack.addAll((List<LNElement>) stackHead.getChildren(elementName));
      }
    }
    return returnList;
  }

}
