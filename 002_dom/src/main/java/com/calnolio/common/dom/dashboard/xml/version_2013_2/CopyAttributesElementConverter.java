/*
 * Converts element attributes for the 2013.2 dashboard step unchanged in both directions;
 * V2013_2_DashboardXMLTransformer passes it to its base constructor, alongside the specific
 * converters it registers.
 */
package com.calnolio.common.dom.dashboard.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

/**
 * Copies attributes exactly without changes.
 *
 */
class CopyAttributesElementConverter extends AbstractScriptXMLElementConverter
{
    @Override
    protected void convertAttributesToNextVersion(final LNElement previousVersionElement, //
                                                  final LNElement convertedElement, //
                                                  final ScriptXMLTransformerContext context)
    {
        // Upgrading keeps every attribute of the older element; the transformer context is not
        // consulted.
        copyAttributes(previousVersionElement, convertedElement);
    }

    @Override
    protected void convertAttributesToPreviousVersion(final XMLElementConverterContext ctx, //
                                                      final LNElement nextVersionElement, //
                                                      final LNElement convertedElement, //
                                                      final ScriptXMLTransformerContext context)
    {
        // Downgrading mirrors the upgrade path: the newer element's attributes are copied
        // unchanged, and neither context is read.
        copyAttributes(nextVersionElement, convertedElement);
    }
}
