/*
 * Builds the script XML transformer for DOMVersion.V1806_0, passing the version_2013_2
 * DefaultElementConverter to the base class and registering no further converters.
 */
package com.calnolio.common.dom.script.xml.version_1806_0;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

public class V1806_0_ScriptXmlTransformer extends AbstractDefaultScriptXMLTransformer {

    public V1806_0_ScriptXmlTransformer() {
        super(new DefaultElementConverter<>(), DOMVersion.V1806_0);
    }

}
