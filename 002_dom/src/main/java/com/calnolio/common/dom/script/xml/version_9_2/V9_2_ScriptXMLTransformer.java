/*
 * Builds the transformer for DOMVersion.V9_2. The base receives a DefaultScriptXMLElementConverter
 * and the version, then eight element converters are registered, one of them reused from the
 * version_2013_2 package.
 */
package com.calnolio.common.dom.script.xml.version_9_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.DefaultScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.ActionElementConverter;

public final class V9_2_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

    public V9_2_ScriptXMLTransformer() {
        super(new DefaultScriptXMLElementConverter(), DOMVersion.V9_2);
        addConverter(new ActionElementConverter());
        addConverter(new TimerRootElementConverter());
        addConverter(new ScriptElementConverter());
        addConverter(new FormattingRootElementConverter());
        addConverter(new InputFieldTableConverter());
        // Script mode makes downgraded top-level scenes take the LNPanelElement classname.
        addConverter(new PanelConverter(PanelConverter.PreviousPanelType.Script));
        addConverter(new UserDefinedRootNodeElementConverter());
        addConverter(new ReportAndInsertAndLoadTransformerElementConverter());
    }
}
