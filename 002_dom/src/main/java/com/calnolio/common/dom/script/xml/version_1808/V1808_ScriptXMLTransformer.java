/*
 * Builds the script XML transformer for DOMVersion.V1808, passing the version_9_1
 * DefaultElementConverter to the base class and registering no further converters.
 */
package com.calnolio.common.dom.script.xml.version_1808;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

public class V1808_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

    public V1808_ScriptXMLTransformer() {
        super(new DefaultElementConverter<>(), DOMVersion.V1808);
    }

}
