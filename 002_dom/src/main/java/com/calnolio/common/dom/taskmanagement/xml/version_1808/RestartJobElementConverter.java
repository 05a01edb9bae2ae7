/*
 * Upgrades restart job elements by replacing the software-update restart settings with a single
 * applyUpdates flag, while downgrade copies attributes unchanged.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_1808;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

class RestartJobElementConverter extends AbstractXMLElementConverter<JobMapXMLTransformerContext> {

    private static final String ELEMENT_NAME = "com.calnolio.common.dom.taskmanagement.elements.RestartJobElement";

    RestartJobElementConverter() {
        super(ELEMENT_NAME);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement, JobMapXMLTransformerContext context) {
        copyAttributes(fromElement, toElement);

        // Elements without restartWithSoftwareUpdate are left as plain copies.
        if (hasRestartWithSoftwareUpdate(fromElement)) {
            toElement.removeAttribute("restartWithSoftwareUpdate");
            toElement.removeAttribute("otherReleaseName");
            toElement.removeAttribute("useActualRelease");

            // The flags are read from fromElement because they were just removed from toElement.
            // Example: restartWithSoftwareUpdate true and useActualRelease absent give
            // applyUpdates true; useActualRelease false gives applyUpdates false and also drops
            // both update server attributes.
            if (isUpdateRestart(fromElement)) {
                toElement.setAttribute("applyUpdates", XMLUtil.toString(true));
            } else {
                toElement.setAttribute("applyUpdates", XMLUtil.toString(false));
                toElement.removeAttribute("useDefaultUpdateServer");
                toElement.removeAttribute("otherUpdateServerName");
            }
        }
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext, LNElement fromElement, LNElement toElement, JobMapXMLTransformerContext context) {
        copyAttributes(fromElement, toElement);
    }

    private boolean hasRestartWithSoftwareUpdate(LNElement fromElement) {
        return XMLUtil.containsAttribute(fromElement, "restartWithSoftwareUpdate");
    }

    /**
     * True only when both flags are true; a missing attribute counts as true.
     */
    private boolean isUpdateRestart(LNElement fromElement) {
        return XMLUtil.getBoolean(fromElement, "restartWithSoftwareUpdate", true)
                && XMLUtil.getBoolean(fromElement, "useActualRelease", true);
    }
}
