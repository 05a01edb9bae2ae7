/*
 * Converts RestartJob and UpdateJob elements of a job map to the next version by folding
 * update-job settings into restart jobs. An UpdateJob that has a RestartJob after it in its job
 * map yields no element. Its release and update-server settings are stored in the shared
 * JobMapXMLTransformerContext, and a RestartJob converted afterwards writes them onto itself. An
 * UpdateJob with no later RestartJob is turned into a RestartJob directly. RestartJobs flagged
 * restartWithBackup are recorded in the context for the transformer to add a backup job.
 * Conversion to the previous version copies attributes unchanged.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

import java.util.Iterator;

import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

class RestartJobConverter extends AbstractXMLElementConverter<JobMapXMLTransformerContext> {

    static final String restartJobClassName = "com.calnolio.dom.taskmanagement.elements.RestartJobElement";
    static final String backupJobClassName = "com.calnolio.dom.taskmanagement.elements.BackupJobElement";
    static final String updateJobClassName = "com.calnolio.dom.taskmanagement.elements.UpdateJobElement";
    static final String jobMapClassName = "com.calnolio.dom.taskmanagement.elements.JobMapElement";

    static boolean hasLaterRestartJob(LNElement updateJobElement) {
        // The iterator yields the job map root first and then its descendants depth-first; the
        // skip loop compares references, so it stops at this exact node and needs it to lie inside
        // that job map, e.g. children [Update, Backup, Restart] give true, while [Restart, Update]
        // give false.
        Iterator<LNElement> jobMapElements = jobMapIterator(updateJobElement);
        // find updateJobElement from start
        while (jobMapElements.next() != updateJobElement);

        while (jobMapElements.hasNext()) {
            LNElement element = jobMapElements.next();
            if (XMLUtil.getString(element, "classname", "").equals(restartJobClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Children are visited in their stored order, so depth-first order here matches document
     * order.
     */
    private static Iterator<LNElement> jobMapIterator(LNElement updateJobElement) {
        final LNElement jobMapElement = findEnclosingJobMap(updateJobElement);
        return IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, new Tree<LNElement>() {
            @Override
            public LNElement getRoot() {
                return jobMapElement;
            }

            @Override
            public Iterator<? extends LNElement> getChildren(LNElement element) {
                return element.getChildren().iterator();
            }
        });
    }

    /**
     * The climb starts at the parent and uses "" for a missing classname, so the comparison never
     * sees null; an enclosing job map ancestor must exist.
     */
    private static LNElement findEnclosingJobMap(LNElement updateJobElement) {
        LNElement jobMapElement = updateJobElement.getParent();
        while (!XMLUtil.getString(jobMapElement, "classname", "")
                .equals(jobMapClassName)) {
            jobMapElement = jobMapElement.getParent();
        }
        return jobMapElement;
    }

    /**
     * The converter is built for both restart and update job class names, so both element kinds
     * pass through the methods below.
     */
    RestartJobConverter() {
        super(restartJobClassName, updateJobClassName);
    }

    @Override
    public LNElement convertElementToNextVersion(LNElement oldElement, @NotNull JobMapXMLTransformerContext context, LNElement newParent) {
        String className = XMLUtil.getString(oldElement, "classname", "");
        // Returning null makes this UpdateJob produce no element; its settings survive only in the
        // context, for a later RestartJob to pick up.
        if (className.equals(updateJobClassName) && hasLaterRestartJob(oldElement)) {
            // remove UpdateJobs that influence later RestartJobs
            readUpdateSettings(oldElement, context);
            return null;
        } else {
            return super.convertElementToNextVersion(oldElement, context, newParent);
        }
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, @NotNull JobMapXMLTransformerContext context) {
        String className = XMLUtil.getString(oldElement, "classname", "");
        // Reaching this branch means hasLaterRestartJob was false, so the update job becomes a
        // restart job itself.
        if (className.equals(updateJobClassName)) {
            convertUpdateJobToRestart(oldElement, newElement);
        } else if (className.equals(restartJobClassName)) {
            // The attribute defaults to false when absent, so only an explicit true records the
            // job for an extra backup.
            if (XMLUtil.getBoolean(oldElement, "restartWithBackup", false)) {
                context.addLegacyRestartJobForAdditionalBackup(oldElement);
            }
            // The flag is set by an earlier dropped UpdateJob; in that case the restart job keeps
            // only its identity attributes and takes the stored update settings instead of its
            // own.
            if (context.legacyUpdateJobFound()) {
                copyIdentityAttributes(oldElement, newElement);
                writeUpdateSettings(newElement, context);
            } else {
                copyAttributes(oldElement, newElement);
                // Otherwise the legacy restartWithBackup value is carried over under the name
                // restartWithDatabaseReorganization.
                if (XMLUtil.containsAttribute(oldElement, "restartWithBackup")) {
                    newElement.setAttribute("restartWithDatabaseReorganization", oldElement.getAttributes().get("restartWithBackup"));
                }
            }
        } else {
            // Only the two class names given to the constructor are expected here.
            throw new IllegalStateException("unknown class: " + className);
        }
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext,
                                                            LNElement oldElement, LNElement newElement, JobMapXMLTransformerContext transformerContext) {
        copyAttributes(oldElement, newElement);
    }

    private void convertUpdateJobToRestart(LNElement oldElement, LNElement newElement) {
        // A fresh context keeps this job's settings out of the shared one, so legacyUpdateJobFound
        // is not set there for later restart jobs.
        JobMapXMLTransformerContext context = new JobMapXMLTransformerContext();
        readUpdateSettings(oldElement, context);
        copyIdentityAttributes(oldElement, newElement);
        newElement.setAttribute("classname", restartJobClassName);
        writeUpdateSettings(newElement, context);
    }

    private void writeUpdateSettings(LNElement element, JobMapXMLTransformerContext context) {
        // Database reorganization and software update are always switched on; the release and
        // server names are written only when the actual release or the default server is not used.
        element.setAttribute("restartWithDatabaseReorganization", XMLUtil.toString(true));
        element.setAttribute("restartWithSoftwareUpdate", XMLUtil.toString(true));
        element.setAttribute("useActualRelease", XMLUtil.toString(context.isUseActualVersionOfRelease()));
        if (!context.isUseActualVersionOfRelease()) {
            element.setAttribute("otherReleaseName", context.getOtherReleaseName());
        }
        element.setAttribute("useDefaultUpdateServer", XMLUtil.toString(context.isUseDefaultUpdateServer()));
        if (!context.isUseDefaultUpdateServer()) {
            element.setAttribute("otherUpdateServerName", context.getOtherUpdateServerName());
        }
    }

    private void readUpdateSettings(LNElement oldElement, JobMapXMLTransformerContext context) {
        // Both flags default to true when missing; the legacy names are mapped as
        // useActualVersionOfRelease to useActualRelease, otherReleaseVersion to otherReleaseName,
        // useStandardUpdateServer to useDefaultUpdateServer and otherUpdateServer to
        // otherUpdateServerName.
        boolean actualReleaseUsed = XMLUtil.getBoolean(oldElement, "useActualVersionOfRelease", true);
        context.setUseActualVersionOfRelease(actualReleaseUsed);
        if (!actualReleaseUsed) {
            context.setOtherReleaseName(XMLUtil.getString(oldElement, "otherReleaseVersion", null));
        }
        boolean standardServerUsed = XMLUtil.getBoolean(oldElement, "useStandardUpdateServer", true);
        context.setUseDefaultUpdateServer(standardServerUsed);
        if (!standardServerUsed) {
            context.setOtherUpdateServerName(XMLUtil.getString(oldElement, "otherUpdateServer", null));
        }
        // Nothing here clears this flag, so once set it stays on in this context.
        context.setLegacyUpdateJobFound(true);
    }

    /**
     * Only classname, activated and elementID are carried over; all other attributes of the old
     * element are dropped.
     */
    private void copyIdentityAttributes(LNElement oldElement, LNElement newElement) {
        newElement.setAttribute("classname", oldElement.getAttributes().get("classname"));
        newElement.setAttribute("activated", oldElement.getAttributes().get("activated"));
        newElement.setAttribute("elementID", oldElement.getAttributes().get("elementID"));
    }
}
