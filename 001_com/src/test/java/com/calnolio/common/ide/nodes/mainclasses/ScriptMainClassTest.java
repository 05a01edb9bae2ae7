package com.calnolio.common.ide.nodes.mainclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.execution.RuntimeEnvironment;
import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.io.DefaultIDEExecutionContext;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeContainer;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCExecuteStatementNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A script program saved by the IDE runs in the client: its start task executes a statement over the project's JDBC
 * connection.
 */
class ScriptMainClassTest {

	private static final String URL = "jdbc:h2:mem:scriptmainclass;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	@Test
	void savedProgramRunsItsStartTaskOverTheConnection() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDEPanel[] panel = new IDEPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = IDEMain.start(null));
		IDEContext ctx = panel[0].getIDEContext();
		CheckoutNode project = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Projekt"));
		ModuleNode module = add(project, new ModuleNode(ctx, config("Modul", IDENodeMetaInfo.NODE_ID_MODULE_NODE, project)));
		IDEFieldNode field = add(module, new IDEFieldNode(ctx, config("Datenbank", IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, module)));
		JDBCConnectionNode connection = add(module, new JDBCConnectionNode(ctx, config("Verbindung", IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, module)));
		JDBCExecuteStatementNode statement = add(module, new JDBCExecuteStatementNode(ctx, config("Anlegen", IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, module)));
		ScriptMainClass program = add(module, new ScriptMainClass(ctx, config("Programm", IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS, module)));

		IDESerializedTree tree = IDESerializationUtil.serializeTree(project, project.getLanguageLevel());
		Map<String, Data> connectionProps = tree.getSerializedProperties().get(connection.getUUID());
		reference(connectionProps, "connectionConfig", field);
		Map<String, Data> statementProps = tree.getSerializedProperties().get(statement.getUUID());
		reference(statementProps, ConnectionNodeContainer.PROPERTY_CONNECTION_NODE_REF, connection);
		statementProps.put(JDBCExecuteStatementNode.PROPERTY_STATEMENT, VarChar.valueOf("CREATE TABLE ERGEBNIS AS SELECT 42 AS WERT"));
		reference(tree.getSerializedProperties().get(program.getUUID()), ScriptMainClass.PROPERTY_START_TASK, statement);
		IDERootNode configured = (IDERootNode) IDESerializationUtil.createTree(tree);

		File file = dir.resolve("programm.ide").toFile();
		IDESerializationUtil.writeIDEProgramToFile(file, ProcessLogger.EMPTY, configured, program.getUUID(), Int32.valueOf(0));

		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(panel[0].getIDEContext());
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "")));

		IDEProgram read = IDESerializationUtil.readExecutable(file);
		ProjectNode root = read.getProjectNode();
		ScriptMainClass start = (ScriptMainClass) NodeResolver.findNodeInTree(root, read.getFileHeader().getMainClassID());
		assertNotNull(start);
		RuntimeEnvironment environment = new RuntimeEnvironment(panel[0].getIDEContext().getExternalAccessManager(),
				IDECommunicationHandler.NO_COMMUNICATION_HANDLER, new DialogExecutionConfiguration(), data,
				DashboardHandler.HEAD_LESS, FormPanelHandler.HEAD_LESS, ProcessLogger.EMPTY, false);
		DefaultIDEExecutionContext context = new DefaultIDEExecutionContext(environment, start, root);
		start.run(context, ProcessLogger.EMPTY, context.getExternalAccessManager().getNodeResolver());
		context.shutdown();

		try (Connection db = DriverManager.getConnection(URL, "sa", ""); ResultSet rs = db.createStatement().executeQuery("SELECT WERT FROM ERGEBNIS")) {
			rs.next();
			assertEquals(42, rs.getInt(1));
		}
	}

	static NewNodeConfigurationContainer config(String name, ln.modeling.node.NodeID id, AbstractIDENode parent) {
		return new NewNodeConfigurationContainer(Identifier.valueOf(name), IDENodeMetaInfo.getNodeMetaInfo(id), parent);
	}

	static <T extends AbstractIDENode> T add(AbstractIDENode parent, T child) {
		parent.addChild(null, child);
		return child;
	}

	/** Stores a reference to the node under the key the way a node reference writes it. */
	static void reference(Map<String, Data> props, String key, IDENode node) {
		props.put(key + ".nodeID", node.getUUID());
		props.put(key + ".projectID", node.createDashboardDataKey().getModuleUUID());
		node.getNodeMetaInfoID().fillPropertiesMap(props, key + ".nodeMetaInfoID");
	}
}
