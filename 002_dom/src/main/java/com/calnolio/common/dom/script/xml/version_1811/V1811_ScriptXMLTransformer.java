/*
 * Builds the script XML transformer for DOMVersion.V1811 on the version_9_1
 * DefaultElementConverter and registers RuntimeImportJavaCodeConverter, so script imports move
 * between the rt and runtime packages.
 */
package com.calnolio.common.dom.script.xml.version_1811;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

public class V1811_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {
  
  public V1811_ScriptXMLTransformer() {
    super(new DefaultElementConverter<>(), DOMVersion.V1811);
    addConverter(new RuntimeImportJavaCodeConverter());
  }
  
}
