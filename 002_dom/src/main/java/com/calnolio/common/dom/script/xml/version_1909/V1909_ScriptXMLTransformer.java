/*
 * Builds the script XML transformer for DOMVersion.V1909 on the version_9_1
 * DefaultElementConverter and registers FieldElementConverter, which adds or strips the
 * LegalEntityPartner category on field value sources.
 */
package com.calnolio.common.dom.script.xml.version_1909;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

public class V1909_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {
    
    public V1909_ScriptXMLTransformer() {
        super(new DefaultElementConverter<>(), DOMVersion.V1909);
        addConverter(new FieldElementConverter());
    }
    
}
