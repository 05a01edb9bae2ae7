/*
 * Transformer for DOMVersion.V104. It uses the default element converter and adds the repository
 * resource converter, which turns placeholders into an isDynamic flag.
 */
package com.calnolio.common.dom.script.xml.version_104;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.DefaultScriptXMLElementConverter;

public class V104_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

  public V104_ScriptXMLTransformer() {
    super(new DefaultScriptXMLElementConverter(), DOMVersion.V104);

    addConverter(new RepositoryResourceElementConverter());
  }
}
