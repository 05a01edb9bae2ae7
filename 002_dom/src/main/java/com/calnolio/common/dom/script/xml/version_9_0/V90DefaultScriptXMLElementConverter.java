/*
 * Fallback converter for 9.0 elements that no specific converter claims. It registers no class
 * names, copies attributes unchanged in both directions and leaves content to the inherited
 * handler chain.
 */
package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

public class V90DefaultScriptXMLElementConverter extends ContentHandlingScriptXMLElementConverter {

    public V90DefaultScriptXMLElementConverter() {
        super();
    }

    @Override
    public Iterable<String> getHandledClassNames() {
        // Because it is used only as the default converter, any lookup of its class names fails
        // with this exception.
        throw new UnsupportedOperationException("use as DefaultConverter only");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement source, LNElement target, ScriptXMLTransformerContext context) {
        copyAttributes(source, target);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement source, LNElement target, ScriptXMLTransformerContext transformerContext) {
        copyAttributes(source, target);
    }
}
