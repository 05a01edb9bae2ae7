/*
 * Converts table elements by copying all attributes unchanged. Then, on the converted element, it
 * swaps the periodType of each RowElement child: INSTANT becomes DURATION_TYPE and DURATION
 * becomes INSTANT_TYPE.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The class <code>TableElementConverter</code> converts the TableElement to the next
 * taxonomy version.
 * 
 */
public class TableElementConverter extends AbstractTaxonomyXMLElementConverter {

  public TableElementConverter() {
    super("com.calnolio.dom.taxonomy.elements.TableElement");
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement oldE, LNElement newE,
      TaxonomyXMLTransformerContext context) {
    // Table-level attributes are copied as they stand; only the rows are adjusted later.
    for (Iterator<Entry<String, String>> it = oldE.getAttributes().entrySet().iterator(); it
        .hasNext();) {
      Entry<String, String> next = it.next();
      newE.setAttribute(next.getKey(), next.getValue());
    }
  }

  @Override
  public LNElement convertElementToNextVersion(LNElement oldE, TaxonomyXMLTransformerContext context,
      LNElement newE) {
    // The base conversion runs first and the row adjustment works on its result, so the changes
    // land in the element that is returned.
    LNElement convertToNextVersion = super.convertElementToNextVersion(oldE, context, newE);

    // change periodType of rowElements
    List<LNElement> rowElements = convertToNextVersion.getChildren("RowElement");
    // Each element returned for the name RowElement is visited and changed in place.
    for (LNElement rowElement : rowElements) {
      String value = XMLUtil.getString(rowElement, "periodType");
      // Values other than INSTANT and DURATION are left alone, so rows already holding
      // INSTANT_TYPE or DURATION_TYPE are not touched.
      if (value.equals("INSTANT")) {
        rowElement.setAttribute("periodType", PeriodTypeEnum.DURATION_TYPE.name());
      } else if (value.equals("DURATION")) {
        rowElement.setAttribute("periodType", PeriodTypeEnum.INSTANT_TYPE.name());
      }
    }
    return convertToNextVersion;
  }
}
