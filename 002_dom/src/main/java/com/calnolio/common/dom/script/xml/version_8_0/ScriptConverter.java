/*
 * Upgrades the root Script element. After its children are converted, a new DataModelFolderElement
 * is inserted when exactly five children result. A default encrypted viewing password is added
 * when none is present; the other attributes follow the base class copy and class name mapping.
 */
package com.calnolio.common.dom.script.xml.version_8_0;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.security.SecurityKeys;
import com.calnolio.lisa.security.SecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.DataUtils;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ScriptConverter
        extends ScriptElementBaseConverter {

    @Override
    public Iterable<String> getHandledClassNames() {
        return Arrays.asList("com.calnolio.lisa.script.elements.Script");
    }

    @Override
    public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> result, ScriptXMLTransformerContext ctx) {
        // Insertion depends only on the child count. A list of five gets the folder at index 3,
        // making six, while any other count is returned as is; the input list itself is never
        // modified.
        if (result.size() == 5) {
            // DataModelFolderElement an Position 3 einfuegen
            List<LNElement> synced = new ArrayList<LNElement>();
            synced.addAll(result);
            synced.add(3, createDataModelFolderElement());
            return synced;
        }
        else {
            return result;
        }
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement element, LNElement converted, ScriptXMLTransformerContext context) {
        super.convertAttributesToNextVersion(element, converted, context);

        // An existing encryptedPasswordForViewingScript is kept. Otherwise the default password
        // from SecurityKeys is encrypted and its encoded bytes are stored as a string.
        if(!XMLUtil.containsAttribute(converted, "encryptedPasswordForViewingScript")) {
            converted.setAttribute("encryptedPasswordForViewingScript", XMLUtil.toString(
                    SecurityUtil.encrypt(SecurityKeys.DEFAULT_PASSWORD).getEncoded()));
        }
    }

    private LNElement createDataModelFolderElement() {
        LNElement result = new LNElement(getNewElementName());
        result.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
        result.setAttribute("javaClassName", XMLUtil.toString("com.calnolio.lisa.script.elements.datamodel.DataModelFolderElement"));
        // The name is the plain German text, not passed through display formatting as
        // DataModelFolderConverter does.
        result.setAttribute("name", XMLUtil.toString("Datenmodelle"));
        return result;
    }

}
