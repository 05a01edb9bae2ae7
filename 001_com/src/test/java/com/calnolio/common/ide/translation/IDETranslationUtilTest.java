package com.calnolio.common.ide.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.excel.export.ExcelExporter;
import calnolio.service.excel.ExcelVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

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
 * added there is imported back into the node.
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
		ide.set(field, IDEFieldNode.PROPERTY_DATA_TYPE_SOURCE, UIText.TYPE);
		ide.set(field, IDEFieldNode.PROPERTY_VALUE, UIText.DE("Willkommen"));

		File file = dir.resolve("texte.xlsx").toFile();
		IDETranslationExportObject export = IDETranslationUtil.createExportObject(
				ide.ctx.getExternalAccessManager().getNodeResolver(), LanguageTag.de_DE, ide.root());
		ExcelExporter.createExporter(ExcelVersion.EXCEL_2007).execute(export, file, false, false);

		// the translator fills in the English column
		try (Workbook workbook = WorkbookFactory.create(new FileInputStream(file))) {
			Sheet sheet = workbook.getSheetAt(0);
			assertEquals("Willkommen", sheet.getRow(1).getCell(0).getStringCellValue());
			Row header = sheet.getRow(0);
			int english = -1;
			for (Cell cell : header) {
				if (cell.getStringCellValue().equals("Englisch (Vereinigtes Königreich)")) {
					english = cell.getColumnIndex();
				}
			}
			sheet.getRow(1).createCell(english).setCellValue("Welcome");
			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
		}

		IDETranslationImportObject translations = IDETranslationImportObject.createFromExcelFile(ide.ctx, file);
		IDETranslationUtil.updateTranslations(ide.ctx, translations);
		ide.ctx.getActionHandler().executeAction(ide.ctx, translations.getCompoundAction());
		ide.close();

		UIText value = (UIText) field.getValue();
		assertEquals("Welcome", value.getLocalizedTexts().get(LanguageTag.en_GB).stringValue());
		assertEquals("Willkommen", value.getLocalizedTexts().get(LanguageTag.de_DE).stringValue());
	}
}
