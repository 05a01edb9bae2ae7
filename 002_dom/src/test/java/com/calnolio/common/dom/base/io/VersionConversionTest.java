package com.calnolio.common.dom.base.io;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Consumer;

import ln.base_data.text.Text;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document saved in an older file version (converted down on writing) reads back (converted up) as the same
 * tree. (Below 2014.02 a script is not the same: 2013.12 and older scripts get a REST folder on reading, and below
 * 2013.10 the data type root cannot be converted down.)
 */
class VersionConversionTest {

	@TempDir
	Path dir;

	@ParameterizedTest
	@EnumSource(value = DOMVersion.class, names = { "V2014_02", "V1801", "V2106" })
	void scriptSavedInOlderVersionReadsBack(DOMVersion version) throws Exception {
		assertReadsBack(DOMMain.Kind.SCRIPT, "Dokumentation", "Kapitel", version);
	}

	@Test
	void styleSheetSavedInOlderVersionReadsBack() throws Exception {
		assertReadsBack(DOMMain.Kind.STYLESHEET, "Ressourcen", "Farbe", DOMVersion.V2013_2);
	}

	/**
	 * A dashboard asked for in 2013.2 is saved, once the user agrees, in the oldest version it can be converted to, and
	 * opens again (with the REST folder that reading a 2013.10 file adds).
	 */
	@Test
	void dashboardSavedInOldestOfferedVersionOpens() throws Exception {
		File file = dir.resolve("document.lndash").toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.DASHBOARD, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			section.getUIContext().getAppFrameViewConfig().setSectionProperties("DOMSaveSection",
					Map.of("lastSelectedFileVersion", DOMVersion.V2013_2.name()));
			answerDialog("Speichern", "Ja");
			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.DASHBOARD, file);
			child(child(reopened.getSection().getCurrentDOMRoot(), "Dokumentation"), "Einleitung");
			reopened.close();
			return null;
		});
	}

	/** The columns of a 2013.12 script table, which have no value source of their own, get the table's. */
	@Test
	void scriptTableOfVersion2013_12Opens() throws Exception {
		ScriptTableElement table = open2013_12ScriptTable(tableXml -> {});
		assertEquals(ValueSource.Input, table.getValueSourceConfiguration().getValueSource());
		assertEquals(ValueSource.Input, table.getColumnMetaData().toColumnList().get(0).getValueSourceConfiguration().getValueSource());
	}

	/** A 2013.12 column value source kept in the attributes of the table's column configuration reaches its column. */
	@Test
	void scriptTableColumnConfigurationOfVersion2013_12Opens() throws Exception {
		ScriptTableElement table = open2013_12ScriptTable(tableXml -> {
			LNElement config = new LNElement("ColumnToValueSourceConfig");
			config.setAttribute("columnName", "name");
			config.setAttribute("valueSource", ValueSource.Systemvariable.name());
			tableXml.addChild(config);
		});
		assertEquals(ValueSource.Systemvariable, table.getColumnMetaData().toColumnList().get(0).getValueSourceConfiguration().getValueSource());
	}

	/**
	 * Writes a script with the table "Kunden" of one column "name" as a 2013.12 file, as that release stored it (the
	 * column without a value source of its own, edited by the caller), and opens it.
	 */
	private ScriptTableElement open2013_12ScriptTable(Consumer<LNElement> edit) throws Exception {
		File file = dir.resolve("document.lnscript").toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			ScriptTableElement table = (ScriptTableElement) create(section, child(section.getCurrentDOMRoot(), "Variablen"),
					"Tabelle (DE:Darstellung)", "Kunden");
			table.setMetaData(section.getUIContext(),
					new ColumnMetaData(new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
			// the editor saves no script element below 2018.06, so the handler it saves with writes the older version
			DOMImportExportHandler.createHandlerForDOMEditing(section.getUIContext()).save(section.getCurrentDOMRoot(), file,
					section.getSectionConfig().createDOMXMLStreamHandler(), DOMVersion.V2013_12);
			discard(editor);
			return null;
		});
		LNElement script;
		try (DOMInputStream in = new DOMInputStream(new FileInputStream(file), DOMApplicationType.ScriptDesigner, true, file.getPath())) {
			script = new XMLReader(in).getCompleteNext();
		}
		LNElement tableXml = script.<LNElement>getChildren("DOMNode").stream().map(folder -> folder.getChild("DOMNode"))
				.filter(node -> node != null).findFirst().orElseThrow();
		tableXml.getChild("ColumnMetaData").getChild("DataColumn").removeChild("ValueSourceConfiguration");
		edit.accept(tableXml);
		DOMStreamCreator creator = new DOMStreamCreator(DOMApplicationType.ScriptDesigner);
		creator.addElement(DOMVersion.V2013_12, script);
		try (OutputStream out = new FileOutputStream(file)) {
			creator.writeTo(out);
		}
		return onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, file, false);
			ScriptTableElement table = (ScriptTableElement) child(child(editor.getSection().getCurrentDOMRoot(), "Variablen"), "Kunden");
			editor.close();
			return table;
		});
	}

	/** Creates an element in the folder, saves the document in the version and compares it with the file read back. */
	private void assertReadsBack(DOMMain.Kind kind, String folder, String entry, DOMVersion version) throws Exception {
		File file = dir.resolve("document." + kind.createSectionConfig().getFileExtension()).toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(kind, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), folder), entry, "Einleitung");
			// the version chosen in the save dialog
			section.getUIContext().getAppFrameViewConfig().setSectionProperties("DOMSaveSection",
					Map.of("lastSelectedFileVersion", version.name()));
			section.getCurrentDOMRoot().setViewPassword(section.getUIContext(), null);
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			String saved = xml(editor);
			editor.close();
			DOMMain reopened = DOMMain.open(kind, file, false);
			assertEquals(saved, xml(reopened));
			reopened.close();
			return null;
		});
	}

	private static String xml(DOMMain editor) {
		// an unset short description reads back as the empty one
		return XMLUtil.transformXMLElementToString(DOMImportExportHandler.createHandlerForDOMExecution()
				.getXMLElement(editor.getSection().getCurrentDOMRoot())).replace(" shortDescription=\"\"", "");
	}
}
