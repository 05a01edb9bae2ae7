/*
 * Covers the translation round trip and a cancelled export. The first test gives a field a German
 * UIText and exports the project's texts to an xlsx file. It adds an English cell with POI as a
 * translator would, then imports the file and executes the resulting compound action. Both
 * languages must then be on the field. The second test triggers the export action while a timer
 * presses Abbrechen, and passes if the action and close return without an exception.
 */
package com.calnolio.common.ide.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.excel.export.ExcelExporter;
import calnolio.service.excel.ExcelVersion;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.LanguageTag;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Translations: the project's texts are exported to an Excel workbook with German as primary language; a translation
 * added there is imported back into the node. Cancelling the export dialog before a language is chosen exports nothing.
 */
class IDETranslationUtilTest {

	@TempDir
	Path dir;

	@Test
	void translationAddedInTheExportedWorkbookIsImported() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Gruss");
		// The data type source UIText lets the value carry a text per language.
		ide.set(field, IDEFieldNode.PROPERTY_DATA_TYPE_SOURCE, UIText.TYPE);
		ide.set(field, IDEFieldNode.PROPERTY_VALUE, UIText.DE("Willkommen"));

		File file = dir.resolve("texte.xlsx").toFile();
		// German is passed as the primary language and the whole project root as the scope of the
		// export.
		IDETranslationExportObject export = IDETranslationUtil.createExportObject(
				ide.ctx.getExternalAccessManager().getNodeResolver(), LanguageTag.de_DE, ide.root());
		ExcelExporter.createExporter(ExcelVersion.EXCEL_2007).execute(export, file, false, false);

		// the translator fills in the English column
		try (Workbook workbook = WorkbookFactory.create(new FileInputStream(file))) {
			Sheet sheet = workbook.getSheetAt(0);
			// Row 0 holds the headers, and the first text sits in row 1, with the German text in
			// column 0.
			assertEquals("Willkommen", sheet.getRow(1).getCell(0).getStringCellValue());
			Row header = sheet.getRow(0);
			// The English column is located by its header caption. If several headers matched, the
			// last one would win.
			int english = -1;
			for (Cell cell : header) {
				if (cell.getStringCellValue().equals("Englisch (Vereinigtes Königreich)")) {
					english = cell.getColumnIndex();
				}
			}
			sheet.getRow(1).createCell(english).setCellValue("Welcome");
			// The workbook is written back over the same file that the import reads next.
			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
		}

		IDETranslationImportObject translations = IDETranslationImportObject.createFromExcelFile(ide.ctx, file);
		// The changes reach the node only when the import object's compound action is executed
		// through the action handler afterwards.
		IDETranslationUtil.updateTranslations(ide.ctx, translations);
		ide.ctx.getActionHandler().executeAction(ide.ctx, translations.getCompoundAction());
		ide.close();

		// The field object is still read after the IDE closes, so the imported value stays on the
		// node itself.
		UIText value = (UIText) field.getValue();
		assertEquals("Welcome", value.getLocalizedTexts().get(LanguageTag.en_GB).stringValue());
		assertEquals("Willkommen", value.getLocalizedTexts().get(LanguageTag.de_DE).stringValue());
	}

	@Test
	void exportCanceledBeforeALanguageIsChosenEndsQuietly() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		SwingUtilities.invokeAndWait(() -> {
			// presses "Abbrechen" in the export dialog once it shows
			Timer canceller = new Timer(100, e -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						IDETestStart.all(window, AbstractButton.class).stream().filter(b -> "Abbrechen".equals(b.getText()))
								.findFirst().ifPresent(AbstractButton::doClick);
					}
				}
			});
			canceller.start();
			// The export listener is fetched by its action key from the accelerator manager, as
			// for its key stroke.
			ActionListener action = (ActionListener) ide.ctx.getAcceleratorManager()
					.getKeyStrokeConfiguration(ExportTranslationsAction.ACTION_KEY).getActionListener();
			action.actionPerformed(new ActionEvent(ide.panel, ActionEvent.ACTION_PERFORMED, ExportTranslationsAction.ACTION_KEY));
			canceller.stop();
		});
		// There is no assertion: the test passes when the cancelled action returns and the IDE
		// closes without an exception.
		ide.close();
	}
}
