package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Datenmodell synchronisieren" over a connection with no schema set adds the tables of the connection's own schema.
 */
class DataModelSynchronizerTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
	 * without it KUNDE would vanish when the try block below ends.
	 */
	private static final String URL = "jdbc:h2:mem:synchronize;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	@Test
	void missingTablesOfTheOwnSchemaAreAdded() throws Exception {
		try (Connection db = DriverManager.getConnection(URL, "sa", "")) {
			db.createStatement().execute("CREATE TABLE KUNDE (ID INT PRIMARY KEY, NAME VARCHAR(40))");
		}
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		JDBCDataModelNode model = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_NODE, "Datenmodell");

		// No schema is given, so the synchronizer has to fall back to the connection's own schema,
		// the one KUNDE was created in.
		JDBCDatabaseConfig config = new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "");
		JDBCConnection connection = JDBCConnectionFactory.createConnection(config);
		connection.open();
		DataModelSynchronizer synchronizer = new DataModelSynchronizer(ide.ctx, model, config, connection);
		synchronizer.addTables(ProcessLogger.EMPTY);
		// The tables are checked only after finish.
		synchronizer.finish();
		connection.close();

		List<String> tables = new ArrayList<>();
		// A model table holds a reference to its node, so the name is read through the node
		// resolver.
		model.getDataModelTables().forEach(table -> tables.add(table.getNode(ide.ctx.getExternalAccessManager().getNodeResolver()).getName().stringValue()));
		assertEquals(List.of("KUNDE"), tables);
		ide.close();
	}
}
