/*
 * Converts the change-output transformer with the default steps, then marks which
 * ChangeOutputContainer content children are used. processedInputColumns holds the input columns
 * already claimed. It is cleared in convertAttributesToNextVersion and fills as containers are
 * converted, so it is state kept on the converter across calls.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.HashSet;
import java.util.Set;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ChangeOutputTransformerElementConverter extends DefaultVersionElementConverter {
    /**
     * Emptied only in convertAttributesToNextVersion, so it covers every container converted after
     * that call.
     */
    private final Set<String> processedInputColumns = new HashSet<String>();

    public Iterable<String> getHandledClassNames() {
        Set<String> set = new HashSet<String>();
        set.add("com.calnolio.dom.script.elements.transformers.changeoutputtransformer.ChangeOutputTransformerElement");
        set.add("com.calnolio.lisa.script.elements.transformers.changeoutputtransformer.ChangeOutputTransformerElement");
        return set;
    }

    protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement,
                                                  ScriptXMLTransformerContext context) {
        super.convertAttributesToNextVersion(oldElement, newElement, context);
        // Reset so that columns claimed by a previously converted element do not affect this
        // element's containers.
        processedInputColumns.clear();
        // a missing attribute means true
        if (!XMLUtil.containsAttribute(oldElement, "useCustomOrder")) {
            // Set after the default copy, so an existing useCustomOrder value is left untouched.
            newElement.setAttribute("useCustomOrder", XMLUtil.toString(true));
        }
    }

    protected LNElement convertContentToNextVersion(LNElement old, ScriptXMLTransformerContext context)
    {
        LNElement changed = super.convertContentToNextVersion(old, context);
        if ("ChangeOutputContainer".equals( changed.getName() ))
        {
            // Containers that already carry the flag are returned unchanged.
            if (XMLUtil.containsAttribute( changed, "isUseThisContainer" )) return changed;
            String newInputColumn = XMLUtil.getString(changed, "inputColumn");
            // The first container for each non-empty input column is used. Later containers for
            // the same column, and containers with an empty column, become individual. For
            // example, columns A, B, A, "" give isUseThisContainer true, true, false, false.
            if (XMLUtil.getString(changed, "inputColumn").equals("") || processedInputColumns.contains(newInputColumn))
            {
                changed.setAttribute("isIndividual", XMLUtil.toString(true));
                changed.setAttribute("isUseThisContainer", XMLUtil.toString(false));
            }
            else
            {
                changed.setAttribute("isIndividual", XMLUtil.toString(false));
                changed.setAttribute("isUseThisContainer", XMLUtil.toString(true));
                processedInputColumns.add(newInputColumn);
            }
        }
        return changed;
    }
}
