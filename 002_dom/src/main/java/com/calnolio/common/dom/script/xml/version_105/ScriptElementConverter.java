/*
 * Sets the Script element's "compilationResultDeprecated" attribute to "true" after copying its
 * attributes. Both the upgrade and the downgrade do this, so a converted script carries the flag
 * in either format.
 */
package com.calnolio.common.dom.script.xml.version_105;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

class ScriptElementConverter extends AbstractScriptXMLElementConverter {

  ScriptElementConverter() {
    super("com.calnolio.common.dom.script.elements.Script");
  }

  @Override
  protected void convertAttributesToNextVersion(final LNElement fromElement,
      final LNElement toElement, final ScriptXMLTransformerContext context) {
    copyAttributes(fromElement, toElement);
    toElement.setAttribute("compilationResultDeprecated", "true");
  }

  @Override
  protected void convertAttributesToPreviousVersion(final XMLElementConverterContext context,
      final LNElement fromElement, final LNElement toElement, final ScriptXMLTransformerContext transCtx) {
    copyAttributes(fromElement, toElement);
    // The downgrade sets the same flag instead of removing it.
    toElement.setAttribute("compilationResultDeprecated", "true");
  }

}
