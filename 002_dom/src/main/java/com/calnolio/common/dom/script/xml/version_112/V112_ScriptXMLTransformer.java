/*
 * Transformer for DOMVersion.V112. It adds the API import converter, which rewrites calnolio.api
 * import prefixes to ln packages in Java code.
 */
package com.calnolio.common.dom.script.xml.version_112;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.DefaultScriptXMLElementConverter;

public class V112_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

  public V112_ScriptXMLTransformer() {
    super(new DefaultScriptXMLElementConverter(), DOMVersion.V112);

    addConverter(new ApiImportConverter());
  }
}
