/*
 * Builds the script XML transformer for DOMVersion.V1911 on the version_9_1
 * DefaultElementConverter and registers a new FieldElementConverter from the version_1909 package,
 * so the same LegalEntityPartner category step also runs at this version.
 */
package com.calnolio.common.dom.script.xml.version_1911;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_1909.FieldElementConverter;

public class V1911_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {
    
    public V1911_ScriptXMLTransformer() {
        super(new DefaultElementConverter<>(), DOMVersion.V1911);
        addConverter(new FieldElementConverter());
    }
    
}
