package com.calnolio.common.ide.nodes.pipeline.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.io.DefaultIDEExecutionContext;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractConnectionTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.jdbc.JDBCInsertTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.CSVTextTransformerConfiguration;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.CSVTextTransformerNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data pipelines: the rows an SQL query provides flow through its transformer into another table.
 */
class ProviderPipelineRunnerTest {

	private static final String URL = "jdbc:h2:mem:pipeline;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	@Test
	void queriedRowsAreInsertedByTheTransformer() throws Exception {
		try (Connection db = DriverManager.getConnection(URL, "sa", "")) {
			db.createStatement().execute("CREATE TABLE QUELLE (NAME VARCHAR(20), BETRAG INT)");
			db.createStatement().execute("INSERT INTO QUELLE VALUES ('Meier', 10), ('Huber', 25), ('Schulz', 7)");
			db.createStatement().execute("CREATE TABLE ZIEL (NAME VARCHAR(20), BETRAG INT)");
		}
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		JDBCConnectionNode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
		ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		SQLQueryProviderNode query = ide.create(module, IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE, "Abfrage");
		ide.set(query, QueryProviderNode.PROPERTY_QUERY_PROVIDER_CONNECTION, connection);
		ide.set(query, QueryProviderNode.PROPERTY_QUERY_PROVIDER_STATEMENT, VarChar.valueOf("SELECT NAME, BETRAG FROM QUELLE ORDER BY BETRAG"));
		ide.set(query, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, new ColumnMetaData(
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)),
				new ColumnConfiguration(Name.valueOf("BETRAG"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE))));
		JDBCInsertTransformerNode insert = ide.create(query, IDENodeMetaInfo.NODE_ID_JDBC_INSERT_TRANSFORMER_NODE, "Einfuegen");
		ide.set(insert, AbstractConnectionTransformerNode.PROPERTY_TRANSFORMER_CONNECTION_NODE, connection);
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_TABLE_NAME, Name.valueOf("ZIEL"));
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_SELECT_ALL_COLUMN_NAMES, Bool.TRUE);

		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);
		context.getTaskExecutionEngine().executeTask(query.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader()));
		context.shutdown();
		ide.close();

		List<String> rows = new ArrayList<>();
		try (Connection db = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = db.createStatement().executeQuery("SELECT NAME, BETRAG FROM ZIEL ORDER BY BETRAG")) {
			while (rs.next()) {
				rows.add(rs.getString(1) + " " + rs.getInt(2));
			}
		}
		assertEquals(List.of("Schulz 7", "Meier 10", "Huber 25"), rows);
	}

	@Test
	void failedInsertLeavesTheClearedTableAsItWas() throws Exception {
		String url = "jdbc:h2:mem:pipelinefail;DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(url, "sa", "")) {
			db.createStatement().execute("CREATE TABLE QUELLE (NAME VARCHAR(20))");
			db.createStatement().execute("INSERT INTO QUELLE VALUES ('Meier'), ('Schulz')");
			db.createStatement().execute("CREATE TABLE ZIEL (NAME VARCHAR(5))");
			db.createStatement().execute("INSERT INTO ZIEL VALUES ('Alt')");
		}
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		JDBCConnectionNode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
		ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		SQLQueryProviderNode query = ide.create(module, IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE, "Abfrage");
		ide.set(query, QueryProviderNode.PROPERTY_QUERY_PROVIDER_CONNECTION, connection);
		ide.set(query, QueryProviderNode.PROPERTY_QUERY_PROVIDER_STATEMENT, VarChar.valueOf("SELECT NAME FROM QUELLE"));
		ide.set(query, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, new ColumnMetaData(
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
		JDBCInsertTransformerNode insert = ide.create(query, IDENodeMetaInfo.NODE_ID_JDBC_INSERT_TRANSFORMER_NODE, "Einfuegen");
		ide.set(insert, AbstractConnectionTransformerNode.PROPERTY_TRANSFORMER_CONNECTION_NODE, connection);
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_TABLE_NAME, Name.valueOf("ZIEL"));
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_SELECT_ALL_COLUMN_NAMES, Bool.TRUE);
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_CLEAR_TABLE, Bool.TRUE);

		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", url, "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);
		// 'Schulz' is too long for ZIEL.NAME, so the insert fails
		assertThrows(Exception.class, () -> context.getTaskExecutionEngine()
				.executeTask(query.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader())));
		context.shutdown();
		ide.close();

		List<String> rows = new ArrayList<>();
		try (Connection db = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = db.createStatement().executeQuery("SELECT NAME FROM ZIEL")) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		assertEquals(List.of("Alt"), rows);
	}

	@Test
	void csvTextIsSplitWithTheConfiguredValueDelimiter() throws Exception {
		String url = "jdbc:h2:mem:pipelinecsv;DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(url, "sa", "")) {
			db.createStatement().execute("CREATE TABLE QUELLE (ZEILE VARCHAR(40))");
			db.createStatement().execute("INSERT INTO QUELLE VALUES ('''Meier, Hans'',10')");
			db.createStatement().execute("CREATE TABLE ZIEL (NAME VARCHAR(20), BETRAG VARCHAR(20))");
		}
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		JDBCConnectionNode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
		ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		SQLQueryProviderNode query = ide.create(module, IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE, "Abfrage");
		ide.set(query, QueryProviderNode.PROPERTY_QUERY_PROVIDER_CONNECTION, connection);
		ide.set(query, QueryProviderNode.PROPERTY_QUERY_PROVIDER_STATEMENT, VarChar.valueOf("SELECT ZEILE FROM QUELLE"));
		ide.set(query, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, new ColumnMetaData(
				new ColumnConfiguration(Name.valueOf("ZEILE"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
		CSVTextTransformerNode csv = ide.create(query, IDENodeMetaInfo.NODE_ID_CSV_TEXT_TRANSFORMER_NODE, "Zerlegen");
		ide.set(csv, CSVTextTransformerConfiguration.PROPERTY_INPUT_COLUMN, Name.valueOf("ZEILE"));
		ide.set(csv, CSVTextTransformerConfiguration.PROPERTY_COLUMN_VALUE_DELIMITER, VarChar.valueOf("'"));
		ide.set(csv, AbstractPipelineEntryNode.PROPERTY_OUTPUT_TYPE, AbstractPipelineEntryNode.OutputType.USER_DEFINED);
		ide.set(csv, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, new ColumnMetaData(
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)),
				new ColumnConfiguration(Name.valueOf("BETRAG"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
		JDBCInsertTransformerNode insert = ide.create(query, IDENodeMetaInfo.NODE_ID_JDBC_INSERT_TRANSFORMER_NODE, "Einfuegen");
		ide.set(insert, AbstractConnectionTransformerNode.PROPERTY_TRANSFORMER_CONNECTION_NODE, connection);
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_TABLE_NAME, Name.valueOf("ZIEL"));
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_SELECT_ALL_COLUMN_NAMES, Bool.TRUE);

		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", url, "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);
		context.getTaskExecutionEngine().executeTask(query.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader()));
		context.shutdown();
		ide.close();

		List<String> rows = new ArrayList<>();
		try (Connection db = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = db.createStatement().executeQuery("SELECT NAME, BETRAG FROM ZIEL")) {
			while (rs.next()) {
				rows.add(rs.getString(1) + "|" + rs.getString(2));
			}
		}
		assertEquals(List.of("Meier, Hans|10"), rows);
	}
}
