/*
 * Registers only the default element converter under DOMVersion.V111_4. No element-specific
 * converters are added, so every element gets the default conversion.
 */
package com.calnolio.common.dom.script.xml.version_111_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.DefaultScriptXMLElementConverter;

public class V111_2_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

  public V111_2_ScriptXMLTransformer() {
    super(new DefaultScriptXMLElementConverter(), DOMVersion.V111_4);
  }
}
