/*
 * Builds the script XML transformer for DOMVersion.V2014_02. It uses the default element converter
 * as the base and registers AccountingHierarchyConverter for the accounting hierarchy Folder
 * addition.
 */
package com.calnolio.common.dom.script.xml.version_2014_02;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.DefaultScriptXMLElementConverter;

/**
 * Version, in der Buchhaltungshierarchien mit Positionen zusätzlich ein Ordner-Element erhalten.
 */
public class V2014_02_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

    /**
     * Standardkonstruktor
     */
    public V2014_02_ScriptXMLTransformer() {
        super(new DefaultScriptXMLElementConverter(), DOMVersion.V2014_02);
        addConverter(new AccountingHierarchyConverter());
    }

}
