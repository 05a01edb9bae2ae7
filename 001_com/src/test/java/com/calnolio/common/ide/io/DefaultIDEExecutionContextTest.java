/*
 * Builds a module with one field node and JDBC connection nodes whose connection configuration all
 * points at that field. The field's value, an in-memory H2 configuration, is supplied through a
 * dashboard data provider handed to the execution context. The first test checks that both nodes
 * get one shared Connection that stays open until both are closed, and that a later open is closed
 * by shutdown. The second opens twice through one node and checks that shutdown alone closes the
 * connection.
 */
package com.calnolio.common.ide.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.nio.file.Path;

import ln.base_connection.Connection;
import ln.base_data.connection.JDBCConnectionConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Connections at runtime: connection nodes with the same configuration share one open connection, which closes when
 * the last of them is closed.
 */
class DefaultIDEExecutionContextTest {

	@TempDir
	Path dir;

	@Test
	void connectionsOfOneConfigurationAreSharedUntilTheLastCloses() throws Exception {
		// Keeps the IDE's user files inside the temporary folder.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		JDBCConnectionNode reading = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Lesen");
		// Both nodes take the same field as their configuration, which is what lets them share one
		// connection below.
		ide.set(reading, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		JDBCConnectionNode writing = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Schreiben");
		ide.set(writing, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		// The H2 configuration is stored under the field's dashboard key in the provider that the
		// execution context is built from.
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(
				new JDBCDatabaseConfig("org.h2.Driver", "jdbc:h2:mem:geteilt", "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);

		Connection first = context.openConnection(ProcessLogger.EMPTY, reading);
		// assertSame: the second node gets the very same Connection object, not an equal one.
		assertSame(first, context.openConnection(ProcessLogger.EMPTY, writing));
		context.closeConnection(ProcessLogger.EMPTY, reading);
		// Closing one of the two nodes leaves the shared connection open.
		assertTrue(first.isOpened());
		context.closeConnection(ProcessLogger.EMPTY, writing);
		// Closing the last node that uses it closes the connection.
		assertFalse(first.isOpened());
		// opened again after the last close: a new connection
		Connection again = context.openConnection(ProcessLogger.EMPTY, reading);
		assertTrue(again.isOpened());
		context.shutdown();
		// shutdown closes what is still open, even without a closeConnection call.
		assertFalse(again.isOpened());
		ide.close();
	}

	@Test
	void connectionOpenedTwiceIsClosedWhenTheRunEnds() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		JDBCConnectionNode reading = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Lesen");
		ide.set(reading, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(
				new JDBCDatabaseConfig("org.h2.Driver", "jdbc:h2:mem:zweifach", "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);

		Connection connection = context.openConnection(ProcessLogger.EMPTY, reading);
		// A second open through the same node with no close afterwards, so shutdown alone has to
		// close the connection.
		context.openConnection(ProcessLogger.EMPTY, reading);
		context.shutdown();
		assertFalse(connection.isOpened());
		ide.close();
	}
}
