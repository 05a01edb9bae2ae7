/*
 * Fallback converter for script elements that have no dedicated converter. It copies all
 * attributes unchanged in both directions and inherits every other step from the base converter.
 */
package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;

import ln.xml.LNElement;

/**
 * Default converter that only copies the attributes of an element.
 */
public class DefaultScriptXMLElementConverter extends AbstractScriptXMLElementConverter {

    public DefaultScriptXMLElementConverter() {
        // The cast makes this a single-element varargs array holding null rather than a null
        // array, so no real class name is registered.
        super((String) null);
    }

    @Override
    public Iterable<String> getHandledClassNames() {
        // Registration by class name is blocked here, so this converter works only when passed in
        // as a transformer's default converter.
        throw new UnsupportedOperationException("use as DefaultConverter only");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement oldNode, LNElement newNode,
            ScriptXMLTransformerContext context) {
        copyAttributes(oldNode, newNode);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext, LNElement newNode,
            LNElement oldNode, ScriptXMLTransformerContext context) {

        copyAttributes(newNode, oldNode);
    }

}
