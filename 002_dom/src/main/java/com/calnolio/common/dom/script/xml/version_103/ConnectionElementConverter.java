/*
 * Maps a stored connection element between two class names when script XML is upgraded or
 * downgraded across this format step. The constructor gives the base converter the older and newer
 * class names. Each direction copies the attributes and then overwrites "classname" with the
 * target class name, so every other attribute passes through unchanged.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Element converter for the connection elements changed in 103: the CalnoLio connection became
 * the CalnoLio MDX connection.
 */
class ConnectionElementConverter extends AbstractScriptXMLElementConverter {

  ConnectionElementConverter() {
    super("com.calnolio.common.dom.script.elements.connections.CalnoLioConnectionElement",
        "com.calnolio.common.dom.script.elements.connections.CalnoLioMDXConnectionElement");
  }

  @Override
  protected void convertAttributesToNextVersion(final LNElement fromElement,
      final LNElement toElement, final ScriptXMLTransformerContext context) {
    // The copy runs first so that setting "classname" afterwards replaces the copied value rather
    // than being overwritten by it.
    copyAttributes(fromElement, toElement);
    toElement.setAttribute("classname",
        XMLUtil.toString("com.calnolio.common.dom.script.elements.connections.CalnoLioMDXConnectionElement"));
  }

  /**
   * Downgrading copies attributes and restores the class name of the older connection element.
   */
  @Override
  protected void convertAttributesToPreviousVersion(final XMLElementConverterContext context,
      final LNElement fromElement, final LNElement toElement, final ScriptXMLTransformerContext transCtx) {
    copyAttributes(fromElement, toElement);
    toElement.setAttribute("classname",
        XMLUtil.toString("com.calnolio.common.dom.script.elements.connections.CalnoLioConnectionElement"));
  }

}
