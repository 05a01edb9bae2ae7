/*
 * Builds the script XML transformer for DOMVersion.V2111. It uses the default converter as the
 * base and registers InputFieldElementConverter to clean SAP driver parameters.
 */
package com.calnolio.common.dom.script.xml.version_2111;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.DefaultScriptXMLElementConverter;

/**
 * Script XML Transformer für die Version 2111.
 */
public class V2111ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

    /**
     * Konstruktor mit Setzen des Standard-Converters
     */
    public V2111ScriptXMLTransformer() {
        super(new DefaultScriptXMLElementConverter(), DOMVersion.V2111);
        addConverter(new InputFieldElementConverter());
    }

}
