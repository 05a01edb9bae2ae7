/*
 * Registered by the 1811 transformer step, the converter copies backup job attributes and, only
 * when a custom directory is configured, checks it against the prohibited directory from
 * TaskManagementService. On a match it logs a warning and switches the job to the standard
 * directory. Downgrade copies attributes unchanged.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_1811;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.taskmanagement.spi.TaskManagementService;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

import java.nio.file.Path;
import java.nio.file.Paths;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converts a backup job element; a backup directory inside the prohibited directory is replaced by the standard
 * backup directory.
 */
public class BackupJobElementConverter extends AbstractXMLElementConverter<JobMapXMLTransformerContext> {

    private static final String ELEMENT_NAME = "com.calnolio.common.dom.taskmanagement.elements.BackupJobElement";

    BackupJobElementConverter() {
        super(ELEMENT_NAME);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement, JobMapXMLTransformerContext context) {
        copyAttributes(fromElement, toElement);

        // A missing useStandardBackupDir counts as true, so only an explicit false leads to the
        // directory check.
        if (!XMLUtil.getBoolean(fromElement, "useStandardBackupDir", true)) {
            String backupDirStr = XMLUtil.getString(fromElement, "backupDir");
            if (isProhibitedBackupDir(backupDirStr)) {
                UIText message = UIText.textDE("Das Datensicherungsverzeichnis '%1' kann nicht angelegt werden. Das " +
                        "Datensicherungsverzeichnis wurde im Standardverzeichnis angelegt.").
                        param("%1", Text.safeValueOf(backupDirStr)).build();
                Logger.warning(message);
                // Dropping backupDir and setting the flag to true makes the job use the standard
                // directory.
                toElement.removeAttribute("backupDir");
                toElement.setAttribute("useStandardBackupDir", XMLUtil.toString(true));
            }
        }
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext, LNElement fromElement, LNElement toElement, JobMapXMLTransformerContext context) {
        copyAttributes(fromElement, toElement);
    }

    private boolean isProhibitedBackupDir(String homeDirectory) {
        // Both paths are made absolute against the working directory and normalized before
        // comparing. Path.startsWith compares whole name elements, so /data/backup/x lies inside
        // /data/backup but /data/backup2 does not; an unparsable path string makes Paths.get throw
        // InvalidPathException.
        Path backupDir = Paths.get(homeDirectory).toAbsolutePath().normalize();
        Path rootDir = Paths.get(TaskManagementService.get().getProhibitedBackupDir()).toAbsolutePath().normalize();
        return backupDir.startsWith(rootDir);
    }
}
