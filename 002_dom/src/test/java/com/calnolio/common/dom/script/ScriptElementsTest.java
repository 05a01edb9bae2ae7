/*
 * Creates elements of a new script through the named "new" entries of its folders, saves and
 * reopens the script, and checks the class or a flag of the loaded node. Most tests use
 * createSaveReopen with a folder name, a menu entry and a node name. The longer tests open an
 * editor on the event thread, build nested nodes with create, and then either go through
 * saveAndReopen or discard the editor. All saving goes to one script file in the test's temporary
 * folder.
 */
package com.calnolio.common.dom.script;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.createSaveReopen;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.TableIndexElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.dimension.AnalysisServicesDimensionElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Elements of a script created through the folders' "new" menus survive saving and loading the script. */
class ScriptElementsTest {

	@TempDir
	Path dir;

	@Test
	void variable() throws Exception {
		// Folder "Variablen", menu entry "Feld", node "Kunde": the reopened node must be an
		// InputFieldElement.
		assertInstanceOf(InputFieldElement.class, createSaveReopen(DOMMain.Kind.SCRIPT, file(), "Variablen", "Feld", "Kunde"));
	}

	@Test
	void connection() throws Exception {
		assertInstanceOf(JDBCConnectionElement.class,
				createSaveReopen(DOMMain.Kind.SCRIPT, file(), "Verbindungen", "SQL-Server", "Datenbank"));
	}

	@Test
	void dataModel() throws Exception {
		assertInstanceOf(JDBCDataModelElement.class,
				createSaveReopen(DOMMain.Kind.SCRIPT, file(), "Datenmodelle", "Relationales Datenmodell", "Vertrieb"));
	}

	/** An index marked unique stays unique after saving and loading the script. */
	@Test
	void uniqueTableIndex() throws Exception {
		// The editor work runs on the event thread; the lambda returns the loaded index's flag,
		// and assertTrue checks it outside.
		assertTrue(onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode model = create(section, child(section.getCurrentDOMRoot(), "Datenmodelle"), "Relationales Datenmodell", "Vertrieb");
			// The inner create makes the table definition "Kunde" in the model, and the outer one
			// makes the index "Nummer" under that table.
			AbstractDOMNode index = create(section, create(section, model, "Tabellendefinition", "Kunde"), "Index", "Nummer");
			index.getEditController().setValue(section.getUIContext(), TableIndexElement.TableIndexEditController.IS_UNIQUE, true);
			AbstractDOMNode root = saveAndReopen(editor, DOMMain.Kind.SCRIPT, file()).getSection().getCurrentDOMRoot();
			// The reopened node is reached by names, in order: folder, model, table, index.
			return ((TableIndexElement) child(child(child(child(root, "Datenmodelle"), "Vertrieb"), "Kunde"), "Nummer")).isUnique();
		}));
	}

	/** A table whose column was renamed before it got any style properties is saved and loaded. */
	@Test
	void tableWithRenamedColumn() throws Exception {
		assertInstanceOf(ScriptTableElement.class, onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode table = create(section, child(section.getCurrentDOMRoot(), "Variablen"), "Tabelle (DE:Darstellung)", "Kunden");
			// COLUMN_NAME_CHANGED gets a two-element array, here "Spalte" and "Name", while the
			// table has no style properties yet.
			table.getEditController().setValue(section.getUIContext(), TableValueElement.TableValueElementEditController.COLUMN_NAME_CHANGED,
					new String[] { "Spalte", "Name" });
			// Only the reopened node's class is asserted, so the main check is that saving and
			// loading succeed.
			return child(child(saveAndReopen(editor, DOMMain.Kind.SCRIPT, file()).getSection().getCurrentDOMRoot(), "Variablen"), "Kunden");
		}));
	}

	@Test
	void userDefinedDataType() throws Exception {
		assertInstanceOf(UserDefinedDataTypeElement.class, createSaveReopen(DOMMain.Kind.SCRIPT, file(),
				"Benutzerdefinierte Datentypen", "[Benutzerdefinierter] Datentyp", "Anrede"));
	}

	/** The new dimension finds its data model through its future parent, a folder of the model. */
	@Test
	void analysisServicesDimension() throws Exception {
		assertInstanceOf(AnalysisServicesDimensionElement.class, onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode model = create(section, child(section.getCurrentDOMRoot(), "Datenmodelle"), "Analysis Services-Datenmodell", "Vertrieb");
			// The dimension is created inside the folder "Dimensionen" of the model, not directly
			// under the model.
			AbstractDOMNode dimension = create(section, create(section, model, "Ordner", "Dimensionen"), "Analysis Services-Dimension", "Kunde");
			// Nothing is saved here: the editor is discarded, and only the created node's class is
			// checked.
			discard(editor);
			return dimension;
		}));
	}

	private File file() {
		// Every call returns the same path, so a later save in the same test writes over an
		// earlier one.
		return dir.resolve("script.lnscript").toFile();
	}
}
