/*
 * Extends the dimension conversion for currency dimensions. After the parent fills
 * defaultDimensionElementElement, this class also sets groupCurrencyUUID if it is missing. The
 * value is the elementID of the first child DOMNode of the currency dimension element class.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.base.xml.XMLTransformerUtil;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * This class is similar to the {@link DimensionElementConverter} but additionally sets the
 * groupCurrencyUUID attribute.
 * 
 */
public class CurrencyDimensionElementConverter extends DimensionElementConverter {

  /**
   * Registers the currency dimension node class and names CurrencyDimensionElementNode as the
   * child class that both defaults are searched in.
   */
  public CurrencyDimensionElementConverter() {
    super("com.calnolio.dom.taxonomy.elements.CurrencyDimensionNode",
        "com.calnolio.dom.taxonomy.elements.CurrencyDimensionElementNode");
  }

  @Override
  public LNElement convertElementToNextVersion(LNElement old, TaxonomyXMLTransformerContext context,
      LNElement newE) {
    // The parent runs first, so the converted element and its default dimension element already
    // exist when groupCurrencyUUID is checked.
    LNElement superConverted = super.convertElementToNextVersion(old, context, newE);
    if (!XMLUtil.containsAttribute(superConverted, "groupCurrencyUUID")) {
      // problem: supertype adds defaultDimensionElementElement, but subtype needs groupCurrencyUUID
      List<LNElement> defaultDimensionElements = XMLTransformerUtil
          .getElementWithClassName(superConverted, "DOMNode", "classname",
              getDimensionElementClass());
      // With no matching child, groupCurrencyUUID stays absent. Otherwise it receives the same
      // first child's elementID that the parent may have used for defaultDimensionElementElement.
      if (!defaultDimensionElements.isEmpty()) {
        LNElement defaultDimensionElement = defaultDimensionElements.get(0);
        superConverted.setAttribute("groupCurrencyUUID",
            defaultDimensionElement.getValue("elementID"));
      }
    }
    return superConverted;
  }
}
