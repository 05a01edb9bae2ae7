/*
 * Renames the dashboard panel element class between LNPanelElement, in the older format, and
 * DashboardContainerElement, in the newer one. Each direction copies the attributes and then
 * overwrites "classname" with the target class name. This converter is registered by the V105
 * transformer.
 */
package com.calnolio.common.dom.script.xml.version_105;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

public class LNPanelElementConverter extends AbstractScriptXMLElementConverter {

  protected LNPanelElementConverter() {
    super("com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement",
        "com.calnolio.common.dom.dashboard.elements.ui.DashboardContainerElement");
  }

  @Override
  protected void convertAttributesToNextVersion(final LNElement fromElement,
      final LNElement toElement, final ScriptXMLTransformerContext context) {
    copyAttributes(fromElement, toElement);
    // The class name is written as a plain string here, without passing through XMLUtil.toString.
    toElement.setAttribute("classname",
        "com.calnolio.common.dom.dashboard.elements.ui.DashboardContainerElement");

  }

  @Override
  protected void convertAttributesToPreviousVersion(final XMLElementConverterContext context,
      final LNElement fromElement, final LNElement toElement, final ScriptXMLTransformerContext transCtx) {
    copyAttributes(fromElement, toElement);
    toElement.setAttribute("classname",
        "com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement");
  }
}
