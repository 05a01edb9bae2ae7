/*
 * Builds small projects on in-memory H2 databases and checks what a pipeline run writes. A SQL
 * query node provides rows, transformer nodes created beneath it reshape them, and a JDBC insert
 * node writes them into a target table. Each test seeds its tables through sql and builds the
 * project with query, which also stores the field and connection used later. It then adds
 * transformers and the insert with insertInto and calls run, which executes the query's task and
 * closes the project. Finally it reads the target back with rows and compares each row as text.
 */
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
import com.calnolio.common.ide.nodes.pipeline.transformer.aggregatevalues.AggregateConfigContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.aggregatevalues.AggregateValueTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.jdbc.JDBCInsertTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.CSVTextTransformerConfiguration;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.CSVTextTransformerNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;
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

	/**
	 * DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after its last connection closes, so
	 * tables seeded over one connection still exist for the pipeline and for the later read. Only
	 * the first test uses this name; the other tests use their own names so their tables stay
	 * apart.
	 */
	private static final String URL = "jdbc:h2:mem:pipeline;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	/**
	 * Set by query and read by insertInto and run, so query has to be called first in every test.
	 */
	private IDETestProject ide;
	/**
	 * The field whose dashboard value run binds to the H2 settings; the connection node takes its
	 * configuration from this field.
	 */
	private IDEFieldNode field;
	/**
	 * Shared by the query and by the insert transformer, so rows are read from and written to the
	 * same database.
	 */
	private JDBCConnectionNode connection;

	@Test
	void queriedRowsAreInsertedByTheTransformer() throws Exception {
		sql(URL, "CREATE TABLE QUELLE (NAME VARCHAR(20), BETRAG INT)",
				"INSERT INTO QUELLE VALUES ('Meier', 10), ('Huber', 25), ('Schulz', 7)",
				"CREATE TABLE ZIEL (NAME VARCHAR(20), BETRAG INT)");
		// The ORDER BY hands the rows over with amounts 7, 10, 25. The two column configurations
		// declare NAME as text and BETRAG as a 32-bit integer.
		SQLQueryProviderNode query = query("SELECT NAME, BETRAG FROM QUELLE ORDER BY BETRAG",
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)),
				new ColumnConfiguration(Name.valueOf("BETRAG"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE)));
		insertInto(query, "ZIEL");
		run(query, URL);

		// Reading back ordered by BETRAG turns each row into name and amount joined by a space, so
		// the expected list follows the amounts 7, 10 and 25.
		assertEquals(List.of("Schulz 7", "Meier 10", "Huber 25"), rows(URL, "SELECT NAME, BETRAG FROM ZIEL ORDER BY BETRAG"));
	}

	@Test
	void failedInsertLeavesTheClearedTableAsItWas() throws Exception {
		// A database of its own, so this test's five-character ZIEL does not meet the first test's
		// table.
		String url = "jdbc:h2:mem:pipelinefail;DB_CLOSE_DELAY=-1";
		// ZIEL.NAME holds at most five characters and already contains one row. That row is what
		// has to survive.
		sql(url, "CREATE TABLE QUELLE (NAME VARCHAR(20))", "INSERT INTO QUELLE VALUES ('Meier'), ('Schulz')",
				"CREATE TABLE ZIEL (NAME VARCHAR(5))", "INSERT INTO ZIEL VALUES ('Alt')");
		SQLQueryProviderNode query = query("SELECT NAME FROM QUELLE",
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)));
		// With clear table on, ZIEL is emptied before the insert. The later check for the single
		// old row shows that the clearing is undone along with the failed insert.
		ide.set(insertInto(query, "ZIEL"), JDBCInsertTransformerNode.PROPERTY_CLEAR_TABLE, Bool.TRUE);
		// 'Schulz' is too long for ZIEL.NAME, so the insert fails
		assertThrows(Exception.class, () -> run(query, url));

		assertEquals(List.of("Alt"), rows(url, "SELECT NAME FROM ZIEL"));
	}

	@Test
	void csvTextIsSplitWithTheConfiguredValueDelimiter() throws Exception {
		String url = "jdbc:h2:mem:pipelinecsv;DB_CLOSE_DELAY=-1";
		// In SQL a doubled quote stands for one, so the stored line is a quoted value containing a
		// comma, then a comma and 10.
		sql(url, "CREATE TABLE QUELLE (ZEILE VARCHAR(40))", "INSERT INTO QUELLE VALUES ('''Meier, Hans'',10')",
				"CREATE TABLE ZIEL (NAME VARCHAR(20), BETRAG VARCHAR(20))");
		SQLQueryProviderNode query = query("SELECT ZEILE FROM QUELLE",
				new ColumnConfiguration(Name.valueOf("ZEILE"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)));
		CSVTextTransformerNode csv = ide.create(query, IDENodeMetaInfo.NODE_ID_CSV_TEXT_TRANSFORMER_NODE, "Zerlegen");
		ide.set(csv, CSVTextTransformerConfiguration.PROPERTY_INPUT_COLUMN, Name.valueOf("ZEILE"));
		// A single quote as value delimiter keeps the comma inside the quotes as part of the
		// value, so the line splits into two values rather than three.
		ide.set(csv, CSVTextTransformerConfiguration.PROPERTY_COLUMN_VALUE_DELIMITER, VarChar.valueOf("'"));
		// A user defined output type with two text columns gives the split values the names NAME
		// and BETRAG, the same names ZIEL uses.
		ide.set(csv, AbstractPipelineEntryNode.PROPERTY_OUTPUT_TYPE, AbstractPipelineEntryNode.OutputType.USER_DEFINED);
		ide.set(csv, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, new ColumnMetaData(
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)),
				new ColumnConfiguration(Name.valueOf("BETRAG"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
		insertInto(query, "ZIEL");
		run(query, url);

		assertEquals(List.of("Meier, Hans 10"), rows(url, "SELECT NAME, BETRAG FROM ZIEL"));
	}

	@Test
	void ungroupedAggregateGivesOneRowDespiteGroupColumns() throws Exception {
		String url = "jdbc:h2:mem:pipelineaggregate;DB_CLOSE_DELAY=-1";
		sql(url, "CREATE TABLE QUELLE (NAME VARCHAR(20), BETRAG INT)",
				"INSERT INTO QUELLE VALUES ('Meier', 10), ('Huber', 25), ('Meier', 7)", "CREATE TABLE ZIEL (SUMME INT)");
		SQLQueryProviderNode query = query("SELECT NAME, BETRAG FROM QUELLE",
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)),
				new ColumnConfiguration(Name.valueOf("BETRAG"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE)));
		AggregateValueTransformerNode aggregate = ide.create(query, IDENodeMetaInfo.NODE_ID_AGGREGATE_VALUE_TRANSFORMER_NODE, "Summe");
		AggregateConfigContainer sum = new AggregateConfigContainer();
		sum.setColumnName(Name.valueOf("BETRAG"));
		sum.setFunction(AggregateFunction.SUM);
		sum.setAliasWithoutPrefix("SUMME");
		// A single aggregate, the sum of BETRAG, under the alias SUMME, which matches ZIEL's only
		// column.
		ide.set(aggregate, AggregateValueTransformerNode.PROPERTY_AGGREGATE_CONTAINER_LIST, List.of(sum));
		// grouped by NAME, then grouping switched off again: the column stays in the list
		ide.set(aggregate, AggregateValueTransformerNode.PROPERTY_IS_GROUPED, Bool.TRUE);
		ide.set(aggregate, AggregateValueTransformerNode.PROPERTY_COLUMNS_TO_GROUP, List.of(Name.valueOf("NAME")));
		ide.set(aggregate, AggregateValueTransformerNode.PROPERTY_IS_GROUPED, Bool.FALSE);
		insertInto(query, "ZIEL");
		run(query, url);

		// Without grouping, all three rows fold into one: 10 + 25 + 7 = 42. Grouping by NAME would
		// instead give two rows, 17 and 25.
		assertEquals(List.of("42"), rows(url, "SELECT SUMME FROM ZIEL"));
	}

	/**
	 * Runs the statements in order on one connection as user sa with an empty password, then
	 * closes it. A failing statement throws and skips the rest.
	 */
	private static void sql(String url, String... statements) throws Exception {
		try (Connection db = DriverManager.getConnection(url, "sa", "")) {
			for (String statement : statements) {
				db.createStatement().execute(statement);
			}
		}
	}

	/** A new project with a JDBC connection and an SQL query on it that provides the given columns. */
	private SQLQueryProviderNode query(String statement, ColumnConfiguration... columns) throws Exception {
		// Set before IDETestProject.start, so the project starts with the per-test temporary
		// directory as its home.
		System.setProperty("user.home", dir.toString());
		ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
		// The connection's settings come from the field, whose value is only supplied when run is
		// called.
		ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		SQLQueryProviderNode query = ide.create(module, IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE, "Abfrage");
		ide.set(query, QueryProviderNode.PROPERTY_QUERY_PROVIDER_CONNECTION, connection);
		ide.set(query, QueryProviderNode.PROPERTY_QUERY_PROVIDER_STATEMENT, VarChar.valueOf(statement));
		// Declares the names and types of the columns the query yields, which the nodes below it
		// work with.
		ide.set(query, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, new ColumnMetaData(columns));
		return query;
	}

	private JDBCInsertTransformerNode insertInto(SQLQueryProviderNode query, String table) {
		// Created as a child of the query, which puts it in the query's pipeline. The tests add it
		// after any other transformer.
		JDBCInsertTransformerNode insert = ide.create(query, IDENodeMetaInfo.NODE_ID_JDBC_INSERT_TRANSFORMER_NODE, "Einfuegen");
		ide.set(insert, AbstractConnectionTransformerNode.PROPERTY_TRANSFORMER_CONNECTION_NODE, connection);
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_TABLE_NAME, Name.valueOf(table));
		ide.set(insert, JDBCInsertTransformerNode.PROPERTY_SELECT_ALL_COLUMN_NAMES, Bool.TRUE);
		return insert;
	}

	/** Runs the query's pipeline on the database at url, then closes the project. */
	private void run(SQLQueryProviderNode query, String url) throws Exception {
		// Binds the field's dashboard key to H2 driver settings for url. This is where the
		// connection configured through the field gets its database.
		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", url, "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);
		try {
			// Exceptions from the task reach the caller, which the failure test relies on through
			// assertThrows.
			context.getTaskExecutionEngine().executeTask(query.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader()));
		} finally {
			// In finally, so the context and the project are closed even when the task throws.
			context.shutdown();
			ide.close();
		}
	}

	/** The rows of the query, their values separated by a space. */
	private static List<String> rows(String url, String select) throws Exception {
		// Values are read with getString, so numbers come back as text and a SQL NULL is joined as
		// the word null.
		List<String> rows = new ArrayList<>();
		try (Connection db = DriverManager.getConnection(url, "sa", ""); ResultSet rs = db.createStatement().executeQuery(select)) {
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				// JDBC result columns are numbered from 1.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					values.add(rs.getString(i));
				}
				rows.add(String.join(" ", values));
			}
		}
		return rows;
	}
}
