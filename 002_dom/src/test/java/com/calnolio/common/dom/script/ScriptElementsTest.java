package com.calnolio.common.dom.script;

import static com.calnolio.common.dom.base.UserSteps.createSaveReopen;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Elements of a script created through the folders' "new" menus survive saving and loading the script. */
class ScriptElementsTest {

	@TempDir
	Path dir;

	/** J17 */
	@Test
	void variable() throws Exception {
		assertInstanceOf(InputFieldElement.class, createSaveReopen(DOMMain.Kind.SCRIPT, file(), "Variablen", "Feld", "Kunde"));
	}

	/** J18 */
	@Test
	void connection() throws Exception {
		assertInstanceOf(JDBCConnectionElement.class,
				createSaveReopen(DOMMain.Kind.SCRIPT, file(), "Verbindungen", "SQL-Server", "Datenbank"));
	}

	/** J19 */
	@Test
	void dataModel() throws Exception {
		assertInstanceOf(JDBCDataModelElement.class,
				createSaveReopen(DOMMain.Kind.SCRIPT, file(), "Datenmodelle", "Relationales Datenmodell", "Vertrieb"));
	}

	/** J10 */
	@Test
	void userDefinedDataType() throws Exception {
		assertInstanceOf(UserDefinedDataTypeElement.class, createSaveReopen(DOMMain.Kind.SCRIPT, file(),
				"Benutzerdefinierte Datentypen", "[Benutzerdefinierter] Datentyp", "Anrede"));
	}

	private File file() {
		return dir.resolve("script.lnscript").toFile();
	}
}
