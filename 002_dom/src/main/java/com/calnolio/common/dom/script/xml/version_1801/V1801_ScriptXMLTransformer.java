/*
 * Builds the script XML transformer for this version step by pairing the V1801 root folder name
 * converter with DOMVersion.V1806, then registering the time import and CSV converters.
 */
package com.calnolio.common.dom.script.xml.version_1801;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_1801.V1801RootFolderNameConverter;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

public class V1801_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {


    public V1801_ScriptXMLTransformer() {
        super(new V1801RootFolderNameConverter<>(), DOMVersion.V1806);
        addConverter(new TimeImportConverter());
        addConverter(new CSVConverter());
    }
}
