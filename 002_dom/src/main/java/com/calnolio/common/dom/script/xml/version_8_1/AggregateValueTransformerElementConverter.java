/*
 * Handles the aggregate-value transformer under both its lisa and dom class names. In each
 * direction it pins the class name to a fixed constant instead of using the default prefix swap.
 * The two package names differ in case (aggregateValues versus aggregatevalues), so a prefix swap
 * alone would keep the old casing.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Arrays;

import ln.xml.LNElement;

class AggregateValueTransformerElementConverter extends DefaultVersionElementConverter {
    private static final String lisaAggregateValueClassName = "com.calnolio.lisa.script.elements.transformers.aggregateValues.AggregateValueTransformerElement";
    private static final String domAggregateValueClassName  = "com.calnolio.dom.script.elements.transformers.aggregatevalues.AggregateValueTransformerElement";

    public Iterable<String> getHandledClassNames() {
        return Arrays.asList(lisaAggregateValueClassName, domAggregateValueClassName);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement,
        ScriptXMLTransformerContext context) {
        super.convertAttributesToNextVersion(oldElement, newElement, context);
        // Runs after the default conversion, so it overwrites the classname that the prefix swap
        // wrote.
        liftClassName(newElement, domAggregateValueClassName);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement newElement,
        LNElement oldElement, ScriptXMLTransformerContext scriptContext) {
        super.convertAttributesToPreviousVersion(context, newElement, oldElement, scriptContext);
        // Likewise replaces the javaClassName that the default conversion set.
        lowerClassName(oldElement, lisaAggregateValueClassName);
    }
}
