/*
 * Converts choice elements by copying every old attribute unchanged. It adds considerFieldOnSend
 * with the value DO_NOT_SEND when the old element lacks that attribute.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Iterator;
import java.util.Map.Entry;

import ln.base_util.Util;
import ln.xml.LNElement;

public class ChoiceElementConverter extends AbstractTaxonomyXMLElementConverter {

  public ChoiceElementConverter() {
    super("com.calnolio.dom.taxonomy.elements.ChoiceElement");
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement old, LNElement newE,
      TaxonomyXMLTransformerContext context) {
    // Records whether the old element already has considerFieldOnSend, so an existing value is
    // kept and only a missing one gets the default.
    boolean containsKey = false;
    for (Iterator<Entry<String, String>> it = old.getAttributes().entrySet().iterator(); it
        .hasNext();) {
      Entry<String, String> next = it.next();
      String key = next.getKey();
      if (Util.equals(key, "considerFieldOnSend")) {
        containsKey = true;
      }

      newE.setAttribute(key, next.getValue());

    }
    // Example: an element carrying only id and classname gets both copied, plus
    // considerFieldOnSend=DO_NOT_SEND.
    if (!containsKey) {
      newE.setAttribute("considerFieldOnSend",
          Taxonomy.ConsiderFieldOnSend.DO_NOT_SEND.name());
    }

  }
}
