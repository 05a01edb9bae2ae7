/*
 * Converts job map elements between DOM XML versions and copies their attributes unchanged in both
 * directions. When converting to the next version, it first runs the base conversion, then checks
 * the result's elementID against one fixed ID. On a match it walks up from the old element to its
 * TaskManagement ancestor and reads selectedLanguage from it. If that value is present, a freshly
 * built DelayedExecutionJobElement is inserted just before the first LNInternalJobElement or
 * BackupJobElement child. The child list is then rebuilt so that the original order is kept around
 * the new entry.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_1909;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class JobMapElementConverter extends AbstractXMLElementConverter<JobMapXMLTransformerContext> {

    private static final String jobMapClassName = "com.calnolio.common.dom.taskmanagement.elements.JobMapElement";

    JobMapElementConverter() {
        super(jobMapClassName);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, JobMapXMLTransformerContext context) {
        copyAttributes(oldElement, newElement);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement oldElement, LNElement newElement, JobMapXMLTransformerContext transformerContext) {
        copyAttributes(oldElement, newElement);
    }

    @Override
    public LNElement convertElementToNextVersion(LNElement oldElement, JobMapXMLTransformerContext context, LNElement newParent) {
        LNElement newElement = super.convertElementToNextVersion(oldElement, context, newParent);
        String elementID = newElement.getAttribute("elementID");
        // check if the converted element is the predefined job map
        assert (elementID != null);
        // The ID comparison ignores case; for any other job map the element is returned exactly as
        // the base conversion produced it.
        if (!elementID.equalsIgnoreCase("b8281cc1-02b1-409b-968b-571bc6a7ed93")) {
            return newElement;
        }
        // The selectedLanguage value is what gets passed as the "label" value of the new element;
        // with no TaskManagement ancestor, or no such attribute, nothing is inserted.
        String newLabel = findSelectedLanguage(oldElement);
        if (newLabel == null) {
            return newElement;
        }
        // Both lists are snapshots, so the live child list is never changed while it is being
        // scanned; oldChildren drives the loop and the later removal, and newChildren receives the
        // insertion.
        List<LNElement> oldChildren = new ArrayList<LNElement>(newElement .getChildren());
        List<LNElement> newChildren = new ArrayList<LNElement>(newElement.getChildren());

        boolean hasChanged = false;
        for (int i = 0; i < oldChildren.size(); ++i) {
            LNElement child = oldChildren.get(i);
            String className = XMLUtil.getString(child, "classname");
            if (!Util.equals(className, "com.calnolio.common.dom.taskmanagement.elements.LNInternalJobElement") &&
                    !Util.equals(className, "com.calnolio.common.dom.taskmanagement.elements.BackupJobElement")) {
                continue;
            }
            DelayedExecutionJobElement delayedExecutionElement = new DelayedExecutionJobElement();
            delayedExecutionElement.addAttributeMapValue(null, "label", newLabel, DisplayDataFormatContextManager.toDisplayString(DelayedExecutionJobElement.ELEMENT_NAME));
            LNElement newDelayedExecutionElement = DOMImportExportHandler.createHandlerForDOMExecution().getXMLElement(delayedExecutionElement);
            // Inserting at the matched index puts the new element in front of the match, e.g. [A,
            // Backup, C] with i = 1 becomes [A, Delayed, Backup, C].
            newChildren.add(i, newDelayedExecutionElement);
            hasChanged = true;
            // Only one element is inserted, before the first matching child; later matches are
            // ignored.
            break;
        }
        // The children are removed and then re-added as a whole because the insertion was made in
        // a detached copy; without a match the element is left untouched.
        if (hasChanged) {
            for (LNElement child : oldChildren) {
                newElement.removeChild(child);
            }
            newElement.addChildren(newChildren);
        }
        return newElement;
    }

    /**
     * The search starts at the element itself and climbs through parents, returning
     * selectedLanguage from the nearest element whose classname is TaskManagement, or null once
     * the root is passed.
     */
    private String findSelectedLanguage(LNElement oldElement) {
        while (oldElement != null) {
            String className = oldElement.getAttribute("classname");
            if (Util.equals(className, "com.calnolio.common.dom.taskmanagement.elements.TaskManagement")) {
                return oldElement.getAttribute("selectedLanguage");
            }
            oldElement = oldElement.getParent();
        }
        return null;
    }

}
