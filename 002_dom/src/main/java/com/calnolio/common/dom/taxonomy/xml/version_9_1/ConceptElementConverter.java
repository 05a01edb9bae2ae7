/*
 * Converts concept elements one attribute at a time. keyPeriodType values INSTANT and DURATION are
 * mapped crosswise to DURATION_TYPE and INSTANT_TYPE, and any other value is copied. A fieldType
 * attribute is copied and also decides the new iconId and rowFormatID. The old iconId and
 * rowFormat attributes are never copied directly; only the POSITION case reuses their values.
 * Every other attribute passes through unchanged.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.base.xml.LegacyRowFormat;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;
import com.calnolio.lisa.util.Resources;

import java.util.Iterator;
import java.util.Map.Entry;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The class <code>ConceptElementConverter</code> converts the concept element to the next
 * taxonomy version.
 * 
 * @see AbstractTaxonomyXMLElementConverter
 */
public class ConceptElementConverter extends AbstractTaxonomyXMLElementConverter {

  public ConceptElementConverter() {
    super("com.calnolio.dom.taxonomy.elements.ConceptElement");
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement old, LNElement newE,
      TaxonomyXMLTransformerContext context) {
    for (Iterator<Entry<String, String>> it = old.getAttributes().entrySet().iterator(); it
        .hasNext();) {
      Entry<String, String> next = it.next();
      String key = next.getKey();
      // Example: keyPeriodType="INSTANT" becomes DURATION_TYPE, "DURATION" becomes INSTANT_TYPE,
      // and a value such as "INSTANT_TYPE" is copied as it stands.
      if (key.equals("keyPeriodType")) {
        if (next.getValue().equals("INSTANT")) {
          newE.setAttribute(key, PeriodTypeEnum.DURATION_TYPE.name());
        } else if (next.getValue().equals("DURATION")) {
          newE.setAttribute(key, PeriodTypeEnum.INSTANT_TYPE.name());
        } else {
          newE.setAttribute(key, next.getValue());
        }
      } else if (key.equals("fieldType")) {
        // The value is read again through XMLUtil rather than taken from the entry. valueOf throws
        // IllegalArgumentException for any name that is not a FieldType constant. FIELD and
        // REFERENCE get the same blue square icon and content format, FORMULA gets a blue flag,
        // and SUM gets an equal-sign icon with the total-sum format.
        FieldType fieldType = FieldType.valueOf(XMLUtil.getString(old, "fieldType"));
        switch (fieldType) {
          case FIELD:
            newE.setAttribute("iconId", XMLUtil.toString(Symbol.SQUARE_BLUE_16.getIconID()));
            newE.setAttribute("rowFormatID", XMLUtil.toString(Resources.FORMAT_CONTENT_BLUE));
            break;
          case FORMULA:
            newE.setAttribute("iconId", XMLUtil.toString(Symbol.FLAG_BLUE_16.getIconID()));
            newE.setAttribute("rowFormatID", XMLUtil.toString(Resources.FORMAT_CONTENT_BLUE));
            break;
          case POSITION:
            // POSITION keeps its old iconId and turns the old rowFormat name into a row format ID
            // through LegacyRowFormat.
            newE.setAttribute("iconId", XMLUtil.getString(old, "iconId"));
            newE
                .setAttribute("rowFormatID",
                    XMLUtil.toString(LegacyRowFormat.getRowFormatID(XMLUtil.getString(old, "rowFormat"))));
            break;
          case REFERENCE:
            newE.setAttribute("iconId", XMLUtil.toString(Symbol.SQUARE_BLUE_16.getIconID()));
            newE.setAttribute("rowFormatID", XMLUtil.toString(Resources.FORMAT_CONTENT_BLUE));
            break;
          case SUM:
            newE.setAttribute("iconId", XMLUtil.toString(Symbol.SIGN_EQUAL_16.getIconID()));
            newE.setAttribute("rowFormatID", XMLUtil.toString(Resources.FORMAT_CONTENT_TOTAL_SUM));
            break;
          default:
            break;
        }
        // The fieldType itself is always kept. Constants that reach the default branch set neither
        // icon nor format.
        newE.setAttribute(key, next.getValue());
      } else if (key.equals("iconId") || key.equals("rowFormat")) {
        // ignore those versions, they are in the fieldType block acounted for
        continue;
      } else {
        // Because iconId and rowFormat are skipped above, a concept without a fieldType attribute
        // ends up with neither iconId nor rowFormatID.
        newE.setAttribute(next.getKey(), next.getValue());

      }
    }
  }
}
