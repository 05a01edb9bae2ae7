/*
 * Lays out the backup job's rows below the generic job rows: a check box for the standard backup
 * directory, the directory text, a check box for deleting old backups and the retention in days.
 */
package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;

/** Section of a backup job: where the backups go and whether old ones are deleted. */
public class BackupJobDPSection extends JobDPSection {

	public BackupJobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		addCheckBox("Standard-Datensicherungsverzeichnis verwenden", BackupJobElement.USE_STANDARD_BACKUP_DIR);
		addField("Datensicherungsverzeichnis:", stringField(BackupJobElement.BACKUP_DIR));
		addCheckBox("Alte Datensicherungen löschen", BackupJobElement.DELETE_OLD_BACKUPS);
		// Retention accepts 1 up to Integer.MAX_VALUE days, so zero or negative counts are not
		// taken.
		addField("Löschen nach Tagen:", numberField(BackupJobElement.DELETE_BACKUPS_AFTER_IN_DAYS, 1, Integer.MAX_VALUE));
	}
}
