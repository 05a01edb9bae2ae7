/*
 * Sets up the task management transformer for DOM version V2013_2 with the version 2013_2
 * DefaultElementConverter plus RestartJobConverter. When a job map element is validated, its
 * children are detached and re-added recursively. A new BackupJob element is inserted in front of
 * the first restart job that the context recorded for an additional backup, unless a BackupJob was
 * already met earlier in depth-first order. This relies on RestartJobConverter having already
 * filled the context for those restart jobs. All other elements go to the base validation.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_2013_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLTransformerUtil;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class V2013_2_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {
    public V2013_2_TaskManagementXMLTransformer() {
        super(new DefaultElementConverter<JobMapXMLTransformerContext>(), DOMVersion.V2013_2);
        addConverter(new RestartJobConverter());
    }

    @Override
    protected void validateElement(LNElement oldElement, JobMapXMLTransformerContext context) {
        // The class name is read through the attribute name given by getNewClassNameAttribute.
        String classnameAttribute = getNewClassNameAttribute();
        String className = XMLUtil.getString(oldElement, classnameAttribute, "");
        if (className.equals(RestartJobConverter.jobMapClassName)) {
            processJobMapChildren(oldElement, context, false);
        } else {
            super.validateElement(oldElement, context);
        }
    }

    /**
     * backupFound is threaded through the recursion, so one backup covers the whole job map, e.g.
     * [Restart(flagged), Backup] becomes [NewBackup, Restart, Backup], while [Backup,
     * Restart(flagged)] stays as it is.
     */
    private boolean processJobMapChildren(LNElement element, JobMapXMLTransformerContext context, boolean backupFound) {
        List<LNElement> jobMapChildren = detachChildren(element);
        for (LNElement child : jobMapChildren) {
            String classnameAttribute = getNewClassNameAttribute();
            String className = XMLUtil.getString(child, classnameAttribute, "");
            if (className.equals(RestartJobConverter.backupJobClassName)) {
                backupFound = true;
            } else if (className.equals(RestartJobConverter.restartJobClassName)) {
                if (context.isLegacyRestartJobForAdditionalBackup(child) && !backupFound) {
                    // The new backup is added before the restart job itself is re-added, so it
                    // lands directly in front of it.
                    element.addChild(createBackupJobElement(context.getLegacyRestartJobAttributes(child)));
                    backupFound = true;
                }
            } else {
                // Elements of any other class are treated as containers and searched in turn, so a
                // backup found inside them counts for later siblings.
                backupFound = processJobMapChildren(child, context, backupFound) || backupFound;
            }
            element.addChild(child);
        }
        return backupFound;
    }

    /**
     * The snapshot keeps the original order for re-adding, and children are then removed one by
     * one from the front until the element is empty.
     */
    private List<LNElement> detachChildren(LNElement element) {
        List<LNElement> children = new ArrayList<LNElement>(element.getChildren());
        while (!element.getChildren().isEmpty()) {
            LNElement child = element.getChildren().get(0);
            element.removeChild(child);
        }
        return children;
    }

    /**
     * The new BackupJob is always activated and takes its backup settings from the recorded
     * restart job's attributes; backupDir and modelKeys are set only when present there.
     */
    private LNElement createBackupJobElement(Map<String, String> attrs) {
        LNElement element = XMLTransformerUtil.createNewNodeElement(
                getNewElementName(),
                RestartJobConverter.backupJobClassName,
                DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Datensicherung durchf\u00fchren"))
        );
        element.setAttribute("activated", XMLUtil.toString(true));
        element.setAttribute("useStandardBackupDir",
                attrs.get("useStandardBackupDir"));
        element.setAttribute("deleteOldBackups",
                attrs.get("deleteOldBackups"));
        if (attrs.containsKey("backupDir")) {
            element.setAttribute("backupDir",
                    attrs.get("backupDir"));
        }
        element.setAttribute("deleteBackupAfterInDays",
                attrs.get("deleteBackupAfterInDays"));
        element.setAttribute("useAllDatabases",
                attrs.get("useAllDatabases"));
        if (attrs.containsKey("modelKeys")) {
            element.setAttribute("modelKeys",
                    attrs.get("modelKeys"));
        }
        return element;
    }


}
