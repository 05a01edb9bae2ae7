/*
 * Drives the task management editor through its detail panels on the event thread. Job maps are
 * made under "Ausführungsgruppen"/"Exklusiv" and edited by typing into the field found next to a
 * caption. Most tests then save to a temporary file, reopen it and check the reopened elements.
 * The backup directory test saves nothing and waits for the validation manager between its steps.
 */
package com.calnolio.host.taskmanagement;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.press;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.UserSteps.toolbarButton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.NewNodes;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.config.MonthlyExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.WeeklyExecutionConfig;
import com.calnolio.lisa.time.Weekday;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.time.point.MonthOfYear;
import ln.base_data.time.point.TimeOfDay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job maps and jobs edited in their detail panels, with the host's task management service of this machine. */
class TaskManagementEditTest {

	/** A backup job, as its element offers it (the job map's menu offers none without a licence). */
	private static final DOMUserActions.NewNodeConfiguration<BackupJobElement> BACKUP_JOB = new DOMUserActions.NewNodeConfiguration<>(
			BackupJobElement.class, UIText.DE("Datensicherung durchführen"), Symbol.JOB_16);

	@TempDir
	Path dir;

	/**
	 * A job map started weekly and a backup job with its own directory are made in the detail panels; a number of
	 * weeks below one is not taken; the file keeps the values.
	 */
	@Test
	void weeklyJobMapAndBackupJobAreKept() throws Exception {
		File file = dir.resolve("jobs.lntask").toFile();
		String backupDir = dir.resolve("sicherung").toString();
		DOMMain reopened = onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.TASKMANAGEMENT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode map = create(section, exclusiveGroup(section), "Job-Mappe", "Nachts");
			select(section, map);
			((JComboBox<?>) field(section, "Ausführung:")).setSelectedItem(JobExecutionTrigger.WEEKLY);
			type(section, "Uhrzeiten:", "18:30, 08:00");
			type(section, "Wochentage:", "Freitag, Montag");
			type(section, "Alle n Wochen:", "2");
			// A count of 0 is typed after 2, and the assertion below shows that it is refused and
			// the field keeps 2.
			type(section, "Alle n Wochen:", "0");
			assertEquals("2", ((LNFormattedTextField) field(section, "Alle n Wochen:")).getText());
			// the menus offer backup jobs only under a licence
			select(section, NewNodes.add(section.getUIContext(), map, BACKUP_JOB, "Sicherung"));
			press(section, "Standard-Datensicherungsverzeichnis verwenden");
			type(section, "Datensicherungsverzeichnis:", backupDir);
			return saveAndReopen(editor, DOMMain.Kind.TASKMANAGEMENT, file);
		});
		onEventThread(() -> {
			JobMapElement map = (JobMapElement) child(exclusiveGroup(reopened.getSection()), "Nachts");
			WeeklyExecutionConfig config = (WeeklyExecutionConfig) map.getConfig();
			// The times and weekdays were typed out of order and come back sorted, so "18:30,
			// 08:00" gives 08:00, 18:30.
			assertEquals(List.of(TimeOfDay.valueOf(8, 0, 0), TimeOfDay.valueOf(18, 30, 0)), config.getValue(WeeklyExecutionConfig.TIMES));
			assertEquals(List.of(Weekday.MONDAY, Weekday.FRIDAY), config.getValue(WeeklyExecutionConfig.WEEKDAYS));
			assertEquals(2, ((Number) config.getValue(WeeklyExecutionConfig.REPEATING_WEEKS)).intValue());
			BackupJobElement backup = (BackupJobElement) child(map, "Sicherung");
			assertFalse(backup.isUseStandardBackupDir());
			assertEquals(backupDir, backup.getBackupDir());
			reopened.close();
			return null;
		});
	}

	/** "every month" switched off, one month picked and switched on again is saved with each month once. */
	@Test
	void monthlyJobMapSwitchedBackToEveryMonthKeepsEachMonthOnce() throws Exception {
		File file = dir.resolve("jobs.lntask").toFile();
		DOMMain reopened = onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.TASKMANAGEMENT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode map = create(section, exclusiveGroup(section), "Job-Mappe", "Monatlich");
			map.getEditController().setValue(section.getUIContext(), JobMapElement.TRIGGER, JobExecutionTrigger.MONTHLY);
			map.getEditController().setValue(section.getUIContext(), MonthlyExecutionConfig.REPEAT_MONTHLY, false);
			map.getEditController().setValue(section.getUIContext(), MonthlyExecutionConfig.MONTHS,
					new ArrayList<>(List.of(MonthOfYear.valueOf(3))));
			map.getEditController().setValue(section.getUIContext(), MonthlyExecutionConfig.REPEAT_MONTHLY, true);
			return saveAndReopen(editor, DOMMain.Kind.TASKMANAGEMENT, file);
		});
		onEventThread(() -> {
			JobMapElement map = (JobMapElement) child(exclusiveGroup(reopened.getSection()), "Monatlich");
			List<MonthOfYear> everyMonth = new ArrayList<>();
			for (int month = 1; month < 13; month++) {
				everyMonth.add(MonthOfYear.valueOf(month));
			}
			assertEquals(everyMonth, map.getConfig().getValue(MonthlyExecutionConfig.MONTHS));
			reopened.close();
			return null;
		});
	}

	/** The mail recipients of a job map, all removed in its detail panel, are gone from the file. */
	@Test
	void removedRecipientsOfAJobMapAreNotSaved() throws Exception {
		File file = dir.resolve("jobs.lntask").toFile();
		DOMMain reopened = onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.TASKMANAGEMENT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			select(section, create(section, exclusiveGroup(section), "Job-Mappe", "Nachts"));
			type(section, "E-Mail-Empfänger:", "admin@example.org");
			type(section, "E-Mail-Empfänger:", "");
			return saveAndReopen(editor, DOMMain.Kind.TASKMANAGEMENT, file);
		});
		onEventThread(() -> {
			assertEquals(List.of(), ((JobMapElement) child(exclusiveGroup(reopened.getSection()), "Nachts")).getRecipients());
			reopened.close();
			return null;
		});
	}

	/** The backup directory is looked up in this machine's file system: a file is refused, a missing directory made. */
	@Test
	void backupDirectoryIsCheckedAndMade() throws Exception {
		Path existingFile = Files.writeString(dir.resolve("datei.txt"), "x");
		Path missingDir = dir.resolve("neu/sicherung");
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.TASKMANAGEMENT, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		DOMNodeValidationManager validation = section.getUIContext().getNodeValidationManager();
		BackupJobElement backup = onEventThread(() -> {
			AbstractDOMNode map = create(section, exclusiveGroup(section), "Job-Mappe", "Nachts");
			BackupJobElement job = NewNodes.add(section.getUIContext(), map, BACKUP_JOB, "Sicherung");
			select(section, job);
			press(section, "Standard-Datensicherungsverzeichnis verwenden");
			type(section, "Datensicherungsverzeichnis:", existingFile.toString());
			return job;
		});
		// Waits for validation before reading the messages. The path of a file gives a directory
		// message, and the missing path typed next is valid and gets created.
		validation.waitForValidation();
		onEventThread(() -> {
			assertEquals(List.of("Bitte wählen Sie ein Verzeichnis!"),
					validation.getNodeValidationState(backup).getValidationMessages().stream().map(String::valueOf).toList());
			type(section, "Datensicherungsverzeichnis:", missingDir.toString());
			return null;
		});
		validation.waitForValidation();
		onEventThread(() -> {
			assertTrue(validation.isNodeValid(backup));
			assertTrue(Files.isDirectory(missingDir));
			discard(editor);
			return null;
		});
	}

	/** A reopened job map started once (now, to the second) is shown and left without changing the file. */
	@Test
	void shownJobMapLeavesTheFileUnchanged() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.TASKMANAGEMENT, null, false);
			create(editor.getSection(), exclusiveGroup(editor.getSection()), "Job-Mappe", "Nachts");
			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.TASKMANAGEMENT, dir.resolve("jobs.lntask").toFile());
			DOMExplorerDetailSection section = reopened.getSection();
			select(section, child(exclusiveGroup(section), "Nachts"));
			select(section, exclusiveGroup(section));
			assertFalse(toolbarButton(section, "Speichern").isEnabled());
			reopened.close();
			return null;
		});
	}

	private static AbstractDOMNode exclusiveGroup(DOMExplorerDetailSection section) {
		return child(child(section.getCurrentDOMRoot(), "Ausführungsgruppen"), "Exklusiv");
	}

	/** The field right of the shown caption in the detail panel. */
	private static Component field(DOMExplorerDetailSection section, String caption) {
		for (LNLabel label : components(section, LNLabel.class)) {
			if (label.isVisible() && caption.equals(label.getText())) {
				List<Component> row = Arrays.asList(label.getParent().getComponents());
				// The field is the component right after the visible label in the label's parent,
				// so a missing or hidden caption ends in an AssertionError.
				return row.get(row.indexOf(label) + 1);
			}
		}
		throw new AssertionError("no field '" + caption + "'");
	}

	/** Types the text into the field and presses Enter. */
	private static void type(DOMExplorerDetailSection section, String caption, String text) {
		LNFormattedTextField field = (LNFormattedTextField) field(section, caption);
		field.setText(text);
		field.commitEditing();
	}
}
