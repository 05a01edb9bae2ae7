/*
 * Converts InputFieldElement script nodes by copying attributes unchanged in both directions. For
 * a default value whose data starts with the SAP driver prefix, it also strips the unicode and
 * validateQuery parameters from that string. The parent converter builds the result first, and the
 * stripping then edits that result's Value child in place.
 */
package com.calnolio.common.dom.script.xml.version_2111;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Arrays;
import java.util.List;

import ln.xml.LNElement;

public class InputFieldElementConverter extends
        AbstractScriptXMLElementConverter {

    public InputFieldElementConverter() {
        super("com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement");
    }

    @Override
    public LNElement convertElementToNextVersion(LNElement element, ScriptXMLTransformerContext transformationContext, LNElement parent) {
        LNElement result = super.convertElementToNextVersion(element, transformationContext, parent);

        // The converted result must have a Value child; if getChild returns null, the next line
        // throws a NullPointerException.
        LNElement defaultValueContent = result.getChild("Value");
        String value = defaultValueContent.getValue("data");
        if (value != null && value.startsWith("301:com.calnolio.driver.sap.SAPDriver")) {
            // %3B is a URL-encoded semicolon, so the separator is removed together with the
            // parameter. For example, data ending in SAPDriver...%3Bunicode=true%3Bx=1 becomes
            // ...SAPDriver...%3Bx=1.
            List<String> attributeNames = Arrays.asList("%3Bunicode=", "%3BvalidateQuery=");
            for (String name : attributeNames) {
                List<String> possibleValues = Arrays.asList("true", "false");
                for (String value2 : possibleValues) {
                    String parameter = name + value2;
                    // For each name, only the first matching value of true or false is handled,
                    // because break ends the inner loop. replace removes every occurrence of that
                    // exact text.
                    if (value.contains(parameter)) {
                        value = value.replace(parameter, "");
                        // The attribute is rewritten after each removal, so the element holds the
                        // latest string.
                        defaultValueContent.setAttribute("data", value);
                        break;
                    }
                }
            }

        }
        return result;
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement element, LNElement converted, ScriptXMLTransformerContext context) {
        copyAttributes(element, converted);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext elementConvertContext, LNElement source,
                                                      LNElement result, ScriptXMLTransformerContext transformationContext) {

        copyAttributes(source, result);
    }

}
