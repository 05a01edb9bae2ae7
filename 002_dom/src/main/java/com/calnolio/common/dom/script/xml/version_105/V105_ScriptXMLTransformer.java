/*
 * Transformer for DOMVersion.V105. It adds converters for Script elements, for data wrapper
 * imports in Java code, and for the renamed dashboard panel element.
 */
package com.calnolio.common.dom.script.xml.version_105;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.DefaultScriptXMLElementConverter;

public class V105_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

  public V105_ScriptXMLTransformer() {
    super(new DefaultScriptXMLElementConverter(), DOMVersion.V105);

    addConverter(new ScriptElementConverter());
    addConverter(new DataWrapperImportConverter());
    addConverter(new LNPanelElementConverter());
  }
}
