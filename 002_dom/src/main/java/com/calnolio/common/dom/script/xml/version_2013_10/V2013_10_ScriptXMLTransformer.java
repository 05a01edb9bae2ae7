/*
 * Builds the script XML transformer for DOMVersion.V2013_10 on the MoveClassXMLElementConverter
 * and registers ScriptConverter for the Script classname move and the REST root folder child.
 */
package com.calnolio.common.dom.script.xml.version_2013_10;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_10.MoveClassXMLElementConverter;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

public class V2013_10_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {
    
    public V2013_10_ScriptXMLTransformer() {
        super(new MoveClassXMLElementConverter<>(), DOMVersion.V2013_10);
        addConverter(new ScriptConverter());
    }
    
}
