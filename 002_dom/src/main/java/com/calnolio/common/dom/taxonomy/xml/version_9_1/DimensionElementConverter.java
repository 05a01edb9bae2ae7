/*
 * Converts dimension nodes generically. Attributes are copied unchanged. After the base
 * conversion, a missing defaultDimensionElementElement is filled with the elementID of the first
 * child DOMNode whose classname equals the configured element class. One class serves several
 * dimension kinds, each registered with its own pair of class names.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.base.xml.XMLTransformerUtil;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * If a dimension has no defaultDimensionElementElement attribute, it is set to the first child
 * node of the given dimension element class.
 * 
 */
public class DimensionElementConverter extends AbstractTaxonomyXMLElementConverter {

  /**
   * Class name of the child nodes a default is picked from; subclasses read it through
   * getDimensionElementClass.
   */
  private final String dimensionElementClass;

  public DimensionElementConverter(String dimensionClass, String dimensionClassElementClass) {
    super(dimensionClass);
    this.dimensionElementClass = dimensionClassElementClass;
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement old, LNElement newE,
      TaxonomyXMLTransformerContext context) {
    copyAttributes(old, newE);
  }

  protected String getDimensionElementClass() {
    return dimensionElementClass;
  }

  @Override
  public LNElement convertElementToNextVersion(LNElement old, TaxonomyXMLTransformerContext context,
      LNElement newE) {
    // The child search runs on the result of the base conversion, not on the old element.
    LNElement superConverted = super.convertElementToNextVersion(old, context, newE);
    if (!XMLUtil.containsAttribute(superConverted, "defaultDimensionElementElement")) {
      List<LNElement> defaultDimensionElements = XMLTransformerUtil
          .getElementWithClassName(superConverted, "DOMNode", "classname",
              dimensionElementClass);
      // Example: matching children with elementID 7 and then 9 give defaultDimensionElementElement
      // 7. No matching child leaves the attribute unset.
      if (!defaultDimensionElements.isEmpty()) {
        LNElement defaultDimensionElement = defaultDimensionElements.get(0);
        superConverted.setAttribute("defaultDimensionElementElement",
            defaultDimensionElement.getValue("elementID"));
      }
    }
    return superConverted;
  }
}
