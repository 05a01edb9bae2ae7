/*
 * Models a scheduled database-backup step in a task tree and keeps four persisted settings:
 * whether the standard directory is used, a custom directory, whether old backups are deleted, and
 * after how many days. The settings are read from and written to XML attributes, handed to the
 * executor as a parameter map, and edited through a per-instance edit controller whose operations
 * call the context-aware setters. Validation checks the custom directory only for activated
 * elements and may create it on disk. The reorganization flag is not stored; it is derived from
 * the later sibling nodes each time parameters are built.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taskmanagement.spi.PathExistenceState;
import com.calnolio.common.dom.taskmanagement.spi.TaskManagementService;
import com.calnolio.lisa.service.ServiceUtils;
import com.calnolio.lisa.util.FormattedNumber;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Job element that performs a backup of the database
 */
public class BackupJobElement extends AbstractDatabaseRelatedJobElement
{
    /**
     * These keys serve as XML attribute names, execution parameter keys and edit-operation
     * identifiers, so renaming one changes all three at once.
     */
    public static final String USE_STANDARD_BACKUP_DIR = "useStandardBackupDir";
    public static final String BACKUP_DIR = "backupDir";
    public static final String DELETE_OLD_BACKUPS = "deleteOldBackups";
    public static final String DELETE_BACKUPS_AFTER_IN_DAYS = "deleteBackupAfterInDays";
    /**
     * Used only as an execution parameter key; the value is computed by
     * isUsedForSubsequentReorganization and is never written to XML.
     */
    public static final String IS_USED_FOR_SUBSEQUENT_REORGANIZATION = "isUsedForSubsequentReorganization";

    /* NON-PERSISTENT */
    private static final Data typeName = UIText.DE("Datensicherung durchführen");
    static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
            BackupJobElement.class, UIText.DE("Datensicherung durchführen"),
            BackupJobElement.TASK_ELEMENT_SYMBOL);

    /**
     * Built per instance with this element as its target, so each element's UI edits reach only
     * its own fields.
     */
    private final DOMEditController editController = new BackupJobElementEditController(this);

    /* PERSISTENT */
    private boolean useStandardBackupDir;
    private boolean deleteOldBackups;
    /**
     * Stays null until set or loaded, because neither constructor assigns it; it matters only when
     * useStandardBackupDir is false.
     */
    private String backupDir;
    private int deleteBackupAfterInDays;

    /**
     * Defaults for a newly created element: standard directory, no deletion, retention of 1 day,
     * and no custom directory.
     */
    public BackupJobElement()
    {
        this.useStandardBackupDir = true;
        this.deleteOldBackups = false;
        this.deleteBackupAfterInDays = 1;
    }

    public BackupJobElement(DOMImportExportHandler importExportHandler, LNElement xmlElement)
    {
        // The superclass reads its own attributes first; this constructor does not apply the
        // defaults of the no-argument constructor, so a missing retention attribute leaves the
        // days at the int default of 0.
        super(importExportHandler, xmlElement);

        /* load */
        loadAttributes(xmlElement);
    }

    @Override
    public DOMEditController getEditController()
    {
        return editController;
    }

    @Override
    public Map<String, Object> getExecutionParameters()
    {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(USE_STANDARD_BACKUP_DIR, useStandardBackupDir);
        // The custom directory is passed only when it is in use, so executors see no BACKUP_DIR
        // key for the standard directory.
        if (!useStandardBackupDir)
        {
            parameters.put(BACKUP_DIR, backupDir);
        }
        parameters.put(DELETE_OLD_BACKUPS, deleteOldBackups);
        parameters.put(DELETE_BACKUPS_AFTER_IN_DAYS, deleteBackupAfterInDays);
        parameters.put(IS_USED_FOR_SUBSEQUENT_REORGANIZATION, isUsedForSubsequentReorganization());
        // The superclass entries are added last and overwrite any entry with the same key set
        // above.
        parameters.putAll(super.getExecutionParameters());
        return parameters;
    }

    @NotNull
    @Override
    public Data getDebugDetails()
    {
        UITextBlockGlobalBuilder tb = UITextBlockGlobalBuilder.create();
        tb.append(super.getDebugDetails()).appendLine();
        tb.append("use standard backup dir: ").append(useStandardBackupDir).appendLine();
        if (!useStandardBackupDir)
        {
            tb.append("backup dir: ").append(backupDir).appendLine();
        }
        tb.append("delete old backups: ").append(deleteOldBackups);
        // The retention period is shown only when deletion is on, although it is always stored and
        // passed as a parameter.
        if (deleteOldBackups)
        {
            // Prefixing an empty string turns the int into a String before it is appended.
            tb.append(" after ").append("" + deleteBackupAfterInDays).append(" days");
        }

        return tb.toUITextBlock();
    }

    public String getBackupDir()
    {
        return backupDir;
    }

    public boolean isUseStandardBackupDir()
    {
        return useStandardBackupDir;
    }

    public void setUseStandardBackupDir(DOMUIContext context, boolean useStandardBackupDir)
    {
        // An unchanged value returns early, so no change notification is sent; a null context
        // updates the field without notifying.
        if (this.useStandardBackupDir == useStandardBackupDir)
            return;

        this.useStandardBackupDir = useStandardBackupDir;
        if (context != null)
            nodeChanged(context);
    }

    public void setBackupDir(DOMUIContext context, String backupDir)
    {
        // Compared through Util.equals because the directory is a String that may be null.
        if (Util.equals(this.backupDir, backupDir))
            return;

        this.backupDir = backupDir;
        if (context != null)
            nodeChanged(context);
    }

    public void setDeleteOldBackups(DOMUIContext context, boolean deleteOldBackups)
    {
        if (this.deleteOldBackups == deleteOldBackups)
            return;

        this.deleteOldBackups = deleteOldBackups;
        if (context != null)
            nodeChanged(context);
    }

    public void setDeleteBackupsAfterInDays(DOMUIContext context, int deleteBackupAfterInDays)
    {
        if (Util.equals(this.deleteBackupAfterInDays, deleteBackupAfterInDays))
            return;

        this.deleteBackupAfterInDays = deleteBackupAfterInDays;
        if (context != null)
            nodeChanged(context);
    }

    @Override
    protected void doValidateNode(List<Data> messages)
    {
        super.doValidateNode(messages);

        /* if this job element is to be executed, check if the backup dir exists */
        if (isActivated())
        {
            if (!useStandardBackupDir)
            {
                if (backupDir == null || backupDir.isBlank())
                {
                    messages.add(UIText.DE("Bitte geben Sie ein Datensicherungsverzeichnis an."));
                    return;
                }

                // Both paths are made absolute and normalized before the comparison. For example,
                // a prohibited dir "/srv/app" and a backup dir "/srv/app/data/../backup" normalize
                // to "/srv/app" and "/srv/app/backup", which match. Path.startsWith compares whole
                // name elements, so "/srv/application" does not match. Relative paths resolve
                // against the working directory of the validating process.
                Path normalizedBackupDir = Paths.get(backupDir).toAbsolutePath().normalize();
                String prohibitedBackupDir = TaskManagementService.get().getProhibitedBackupDir();
                Path normalizedProhibitedBackupDir = Paths.get(prohibitedBackupDir).toAbsolutePath().normalize();
                if (normalizedBackupDir.startsWith(normalizedProhibitedBackupDir))
                {
                    messages.add(UIText
                            .textDE("Das Datensicherungsverzeichnis '%1' kann nicht angelegt werden. Bitte wählen Sie ein Verzeichnis außerhalb von '%2'.")
                            .param("%1", Text.safeValueOf(backupDir)).param("%2", Text.safeValueOf(prohibitedBackupDir))
                            .build());
                    return;
                }

                // The existence query receives the raw string as entered, not the normalized path.
                PathExistenceState pathExistenceState = TaskManagementService.get().getPathExistenceState(backupDir);
                switch (pathExistenceState)
                {
                    case PATH_DOESNT_EXIST ->
                    {
                        // Validation creates a missing directory with its parents as a side
                        // effect; a message is added only if that creation reports failure.
                        if (!TaskManagementService.get().createDirectoryWithParentStructure(backupDir))
                        {
                            UIUnicodeData message = UIText.textDE(
                                    "Das Datensicherungsverzeichnis '%1' kann nicht angelegt werden oder ist nicht vom Server aus zu erreichen!")
                                    .param("%1", Text.safeValueOf(backupDir)).build();
                            // When the server runs as a service, hints about network directories
                            // and service accounts are appended to the message.
                            if (ServiceUtils.isLaunchedAsService())
                            {
                                UITextBlock hints = UITextBlock.DE(
                                        "Bitte beachten Sie, dass der Server als Dienst läuft und daher Netzwerk-Verzeichnisse nur dann verfügbar sind,\n"
                                                + "wenn der Dienst unter einem Benutzer-Konto angemeldet ist (siehe Systemsteuerung -> Verwaltung -> Dienste).\n"
                                                + "Netzwerk-Verzeichnisse müssen in der Form '//server/directory' angegeben werden.");

                                // The base message and the hints are joined with a blank line
                                // between them.
                                message = UITextBlock.textGlobal("%1\n\n%2").param("%1", message).param("%2", hints)
                                        .build();
                            }
                            messages.add(message);
                        }
                    }
                    case PATH_EXISTS_AND_IS_NON_DIRECTORY ->
                    {
                        messages.add(UIText.DE("Bitte wählen Sie ein Verzeichnis!"));
                    }
                    // Any other existence state adds no message.
                    default ->
                    {
                        // nothing to do
                    }
                }
            }
        }
    }

    @Override
    @NotNull
    protected Data doGetTypeName()
    {
        return typeName;
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement)
    {
        super.doFillXMLElement(xmlElement);

        xmlElement.setAttribute(USE_STANDARD_BACKUP_DIR, XMLUtil.toString(useStandardBackupDir));
        xmlElement.setAttribute(DELETE_OLD_BACKUPS, XMLUtil.toString(deleteOldBackups));
        // The directory attribute is written only when non-null, matching loadAttributes, which
        // reads it only when present.
        if (backupDir != null)
        {
            xmlElement.setAttribute(BACKUP_DIR, XMLUtil.toString(backupDir));
        }
        xmlElement.setAttribute(DELETE_BACKUPS_AFTER_IN_DAYS, XMLUtil.toString(deleteBackupAfterInDays));
    }

    @Override
    @NotNull
    protected JobPriority getJobPriority()
    {
        // Every backup element reports the same priority, whatever its settings.
        return JobPriority.LOCKS_DATABASE;
    }

    /**
     * Looks at the siblings that follow this element in its parent's child list and searches each
     * one's tree for a RestartJobElement. For children [Backup, Mail, Restart(active,
     * reorganization)], Backup has index 0, Mail yields no RestartJobElement, and Restart gives
     * true. A node without a parent, or one that is the last child, gives false.
     */
    private boolean isUsedForSubsequentReorganization()
    {
        AbstractDOMNode parent = getParent();
        if (parent == null)
        {
            return false;
        }
        List<AbstractDOMNode> siblings = parent.getChildren();
        int index = siblings.indexOf(this);
        // A last child has no later siblings, so nothing can follow it.
        if (index >= siblings.size() - 1)
        {
            return false;
        }
        // the first RestartJobElement found after this BackupJobElement decides
        for (AbstractDOMNode node : siblings.subList(index + 1, siblings.size()))
        {
            Iterator<RestartJobElement> restartJobElements = IteratorUtil
                    .getTypeFilterIterator(node.getTreeIterator(), n -> n instanceof RestartJobElement ?
                            (RestartJobElement) n : null);
            if (restartJobElements.hasNext())
            {
                RestartJobElement element = restartJobElements.next();
                // The first restart element found ends the search even when it is inactive or not
                // a reorganization, so later restart elements are never consulted.
                return element.isActivated() && element.isDatabaseReorganization();

            }
        }

        return false;
    }

    private void loadAttributes(LNElement xmlElement)
    {
        // Missing boolean attributes fall back to true and false; missing directory and days
        // attributes leave the fields as they were before loading.
        useStandardBackupDir = XMLUtil.getBoolean(xmlElement, USE_STANDARD_BACKUP_DIR, true);
        deleteOldBackups = XMLUtil.getBoolean(xmlElement, DELETE_OLD_BACKUPS, false);
        if (XMLUtil.containsAttribute(xmlElement, BACKUP_DIR))
        {
            backupDir = XMLUtil.getString(xmlElement, BACKUP_DIR);
        }
        if (XMLUtil.containsAttribute(xmlElement, DELETE_BACKUPS_AFTER_IN_DAYS))
        {
            deleteBackupAfterInDays = XMLUtil.getInteger(xmlElement, DELETE_BACKUPS_AFTER_IN_DAYS);
        }
    }

    /**
     * Binds each settings key to an operation, so a UI edit addressed by that key reaches the
     * matching setter of the element.
     */
    static class BackupJobElementEditController
            extends DatabaseRelatedJobElementEditController<BackupJobElement>
    {
        BackupJobElementEditController(BackupJobElement element)
        {
            super(element);
            registerEditControllerOperation(USE_STANDARD_BACKUP_DIR, new UseStandardBackupDirOperation());
            registerEditControllerOperation(BACKUP_DIR, new BackupDirOperation());
            registerEditControllerOperation(DELETE_OLD_BACKUPS, new DeleteOldBackupsOperation());
            registerEditControllerOperation(DELETE_BACKUPS_AFTER_IN_DAYS, new DeleteBackupAfterInDaysOperation());
        }
    }

    /**
     * Each operation reads the field directly and calls the setter with the UI context; it returns
     * a one-item list naming the key it changed.
     */
    private static class UseStandardBackupDirOperation extends AbstractDOMEditController.AbstractEditControllerOperation<BackupJobElement, Boolean>
    {
        @Override
        public List<String> setValue(DOMUIContext uiContext, BackupJobElement element, Boolean value)
        {
            // The Boolean is unboxed for the setter, so a null value throws a
            // NullPointerException.
            element.setUseStandardBackupDir(uiContext, value);
            return Collections.singletonList(USE_STANDARD_BACKUP_DIR);
        }

        @Override
        public Boolean getValue(DOMUIContext uiContext, BackupJobElement element)
        {
            return element.useStandardBackupDir;
        }
    }

    private static class BackupDirOperation extends AbstractDOMEditController.AbstractEditControllerOperation<BackupJobElement, String>
    {
        @Override
        public List<String> setValue(DOMUIContext uiContext, BackupJobElement element, String value)
        {
            element.setBackupDir(uiContext, value);
            return Collections.singletonList(BACKUP_DIR);
        }

        @Override
        public String getValue(DOMUIContext uiContext, BackupJobElement element)
        {
            return element.backupDir;
        }
    }

    private static class DeleteOldBackupsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<BackupJobElement, Boolean>
    {
        @Override
        public List<String> setValue(DOMUIContext uiContext, BackupJobElement element, Boolean value)
        {
            element.setDeleteOldBackups(uiContext, value);
            return Collections.singletonList(DELETE_OLD_BACKUPS);
        }

        @Override
        public Boolean getValue(DOMUIContext uiContext, BackupJobElement element)
        {
            return element.deleteOldBackups;
        }
    }

    /**
     * The UI shows the retention as a FormattedNumber, so values are converted in both directions
     * between that type and the int field.
     */
    private static class DeleteBackupAfterInDaysOperation extends AbstractDOMEditController.AbstractEditControllerOperation<BackupJobElement, FormattedNumber>
    {
        @Override
        public List<String> setValue(DOMUIContext uiContext, BackupJobElement element, FormattedNumber value)
        {
            // intValue turns the edited number into the stored int.
            element.setDeleteBackupsAfterInDays(uiContext, value.intValue());
            return Collections.singletonList(DELETE_BACKUPS_AFTER_IN_DAYS);
        }

        @Override
        public FormattedNumber getValue(DOMUIContext uiContext, BackupJobElement element)
        {
            return new FormattedNumber(element.deleteBackupAfterInDays, 0, false);
        }
    }
}
