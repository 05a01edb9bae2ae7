/*
 * Runs the data model synchronizer against an in-memory H2 database and checks that the missing
 * table is added to a data model node. It also checks that the connection chosen for a data model
 * is still the same node after saving and reopening the project.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.sections.DefaultIDEDPSectionModel;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Datenmodell synchronisieren" over a connection with no schema set adds the tables of the connection's own schema;
 * the connection chosen for it is kept through saving and reopening.
 */
class DataModelSynchronizerTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection closes,
	 * so the table made in setup is still there for the synchronizer.
	 */
	private static final String URL = "jdbc:h2:mem:synchronize;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	@Test
	void missingTablesOfTheOwnSchemaAreAdded() throws Exception {
		// The setup connection is closed by try-with-resources; the table outlives it because of
		// the URL setting.
		try (Connection db = DriverManager.getConnection(URL, "sa", "")) {
			db.createStatement().execute("CREATE TABLE KUNDE (ID INT PRIMARY KEY, NAME VARCHAR(40))");
		}
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		JDBCDataModelNode model = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_NODE, "Datenmodell");

		// The config gives driver, URL, user and password and sets no schema.
		JDBCDatabaseConfig config = new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "");
		JDBCConnection connection = JDBCConnectionFactory.createConnection(config);
		connection.open();
		// The synchronizer gets the IDE context, the target model, the config and an already
		// opened connection.
		DataModelSynchronizer synchronizer = new DataModelSynchronizer(ide.ctx, model, config, connection);
		synchronizer.addTables(ProcessLogger.EMPTY);
		// Called after addTables and before the connection is closed.
		synchronizer.finish();
		connection.close();

		List<String> tables = new ArrayList<>();
		// Each table reference is resolved through the node resolver to get the table node's name.
		model.getDataModelTables().forEach(table -> tables.add(table.getNode(ide.ctx.getExternalAccessManager().getNodeResolver()).getName().stringValue()));
		assertEquals(List.of("KUNDE"), tables);
		ide.close();
	}

	@Test
	void chosenConnectionIsKeptThroughSavingAndReopening() throws Exception {
		// Starts an IDE in dir with a project holding "Modul1".
		IDETestProject ide = IDETestProject.of(IDETestStart.start(dir, "Modul1"));
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode module = (AbstractIDENode) IDETestStart.node(ide.panel, "Modul1");
			AbstractIDENode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
			JDBCDataModelNode model = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_NODE, "Datenmodell");
			// The reference is set through the section model, the same path the editor uses.
			new DefaultIDEDPSectionModel(ide.ctx, model).set(JDBCDataModelNode.PROPERTY_CONNECTION_REFERENCE, connection);
		});
		// Saves the project into dir, where the reopen below reads it.
		ide.closeAndSave();

		IDETestProject reopened = IDETestProject.of(IDETestStart.reopen(dir));
		// assertSame: the stored reference must resolve to the very "Verbindung" node of the
		// reopened tree.
		SwingUtilities.invokeAndWait(() -> assertSame(IDETestStart.node(reopened.panel, "Verbindung"),
				new DefaultIDEDPSectionModel(reopened.ctx, (AbstractIDENode) IDETestStart.node(reopened.panel, "Datenmodell"))
						.get(JDBCDataModelNode.PROPERTY_CONNECTION_REFERENCE)));
		reopened.close();
	}
}
