/*
 * Transforms script XML from version 8.0 to the next format. ScriptElementBaseConverter is the
 * default converter, and ScriptConverter, DataModelFolderConverter and CSVFileProviderConverter
 * are registered for the classes they list. The data source name plays no part in this step; it is
 * only passed on to the 8.1 transformer returned as the next stage.
 */
package com.calnolio.common.dom.script.xml.version_8_0;

import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.script.xml.AbstractLegacyScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerResult;
import com.calnolio.common.dom.script.xml.version_8_1.V8_1_ScriptXMLTransformer;

public class V8_0_ScriptXMLTransformer
        extends AbstractLegacyScriptXMLTransformer {
    /**
     * The data source name is kept only to be handed to each V8_1_ScriptXMLTransformer this class
     * creates.
     */
    private final String dataSourceName;

    public V8_0_ScriptXMLTransformer(String dataSourceName) {
        super("ScriptElement", "ScriptElement", "javaClassName", "javaClassName", new ScriptElementBaseConverter());

        addConverter(new ScriptConverter());
        addConverter(new DataModelFolderConverter());
        addConverter(new CSVFileProviderConverter());

        this.dataSourceName = dataSourceName;
    }

    @Override
    public XMLTransformer<ScriptXMLTransformerResult, ScriptXMLTransformerContext> getNextTransformer() {
        // A new 8.1 transformer is built on every call, receiving the same data source name.
        return new V8_1_ScriptXMLTransformer(dataSourceName);
    }
}
