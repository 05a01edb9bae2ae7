/*
 * Leaves the Analysis Services create-data-model element itself to the default conversion and adds
 * one extra DOMNode for a process-data-model element. The extra node gets a fresh UUID as
 * elementID, a German label built from a fixed UI text, and selected settings taken from the old
 * element.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class AnalysisServicesCreateDataModelElementConverter extends DefaultVersionElementConverter {
    public Iterable<String> getHandledClassNames() {
        return Collections.singleton("com.calnolio.lisa.script.elements.tasks.analysisservices.AnalysisServicesCreateDataModelElement");
    }

    public List<LNElement> getAdditionalElements(LNElement oldElement, ScriptXMLTransformerContext scriptContext) {
        LNElement element = new LNElement("DOMNode");
        //set name
        LNElement fakeElement = new LNElement("fakeSource)");
        // setAttributesElement reads only the name attribute, so a throwaway element that carries
        // just that name is enough to build the Attributes tree.
        fakeElement.setAttribute("name", XMLUtil.toString(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Analysis Services-Datenmodell verarbeiten"))));
        setAttributesElement(fakeElement,element);
        //set classname
        element.setAttribute("classname",
                XMLUtil.toString("com.calnolio.dom.script.elements.tasks.analysisservices.AnalysisServicesProcessDataModelElement"));
        // A new ID is created each time, so converting the same script twice gives this node
        // different IDs.
        element.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
        if (XMLUtil.containsAttribute(oldElement,"olapConnectionElementID")) {
            // The old OLAP connection reference is carried over under the new attribute name
            // connectionElementID.
            element.setAttribute("connectionElementID", oldElement.getValue("olapConnectionElementID"));
        }
        if (XMLUtil.containsAttribute(oldElement,"booleanElementIDForConditionalExecution")) {
            element.setAttribute("booleanElementIDForConditionalExecution", oldElement.getValue("booleanElementIDForConditionalExecution"));
        }
        // Unlike the guarded attributes around them, executeOnTrue and activated are copied
        // without a presence check.
        element.setAttribute("executeOnTrue", oldElement.getValue("executeOnTrue"));
        element.setAttribute("activated", oldElement.getValue("activated"));
        if (XMLUtil.containsAttribute(oldElement,"errorHandling")) {
            element.setAttribute("errorHandling", oldElement.getValue("errorHandling"));
        }

        // Exactly one extra element is added per converted source element.
        return Collections.singletonList(element);
    }
}
