/*
 * Defines an IDE task node that, when run, creates an Analysis Services data model on the server
 * of its Analysis Services connection, using the database of a second, JDBC connection as the data
 * source. The node keeps a reference to the JDBC connection and a container for the data model.
 * Both are written to the property map, restored by the import constructor, and updated when the
 * nodes they point to are deleted or renamed. Validation checks the JDBC connection, including the
 * MS SQL rule, before DataModelCreationTask runs. That task creates the server elements in order:
 * data source, data source view, active dimensions, then active cubes, because each later element
 * refers to earlier ones.
 */
package com.calnolio.common.ide.nodes.tasks.analysis_services;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.connections.MSAnalysisServicesConnectionNode;
import com.calnolio.common.ide.nodes.datamodel.DataModelContainer;
import com.calnolio.common.ide.nodes.datamodel.DataModelHolder;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datamodel.olap.AnalysisServicesDataModelContainer;
import com.calnolio.common.ide.nodes.datamodel.olap.AnalysisServicesDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.olap.cube.AnalysisServicesCubeNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AnalysisServicesDimensionNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.analysis_services.JDBCConnectionReferenceRowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.DataModelReferenceRowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.impl.ASConnection;
import com.calnolio.lisa.connections.olap.ln.as.AS2005Driver;
import com.calnolio.lisa.connections.olap.ln.as.AS2012Driver;
import com.calnolio.lisa.connections.olap.ln.as.SQLDriver;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.olap.xmla.assl.ASSLCube;
import com.calnolio.lisa.olap.xmla.assl.ASSLDataSource;
import com.calnolio.lisa.olap.xmla.assl.ASSLDataSourceView;
import com.calnolio.lisa.olap.xmla.assl.ASSLDimension;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.jdbc.JDBCDatabase;
import ln.base_data.jdbc.urlhandler.MSSQLUrlHandler;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import lombok.SneakyThrows;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class AnalysisServicesCreateDataModelNode extends AbstractConnectionTaskNode<MSAnalysisServicesConnectionNode>
		implements DataModelHolder<AnalysisServicesDataModelNode> {

	/**
	 * Name der Datenbankverbindungs-Property
	 */
	public static final String PROPERTY_JDBC_CONNECTION_REFERENCE = "jdbcConnectionReferenceKey";

	/**
	 * One shared, fixed-size list returned by getRowBuilderList for every instance, holding the
	 * data model, JDBC connection and Analysis Services connection rows in that order.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(

			DataModelReferenceRowBuilder.ROW_BUILDER,

			JDBCConnectionReferenceRowBuilder.ROW_BUILDER,

			new ConnectionReferenceRowBuilder((DataType) MSAnalysisServicesConnectionConfig.TYPE, true,
					MSAnalysisServicesConnectionNode.class));

	/**
	 * Knoten-Klassen für JDBC-Verbindungen (brauchen wird für getSupportedNodeClasses)
	 */
	private static final NodeClassSet jdbcConnectionNodeClasses = NodeClassSet.of(JDBCConnectionNode.class);

	/**
	 * Referenz zur JDBC-Verbindung
	 */
	private final NodeReference<JDBCConnectionNode> jdbcConnectionReference = new NodeReference<>(this);

	/**
	 * Container für das Datenmodell
	 */
	private final AnalysisServicesDataModelContainer dataModelContainer;

	/**
	 * Konstruktor für das Erzeugen von neuen Knoten
	 * 
	 * @param ideContext
	 * @param additionalData
	 */
	public AnalysisServicesCreateDataModelNode(IDEContext ideContext, NewNodeConfigurationContainer additionalData) {
		super(ideContext, additionalData);
		// A new node gets an empty data model container, and its JDBC reference stays unset until
		// the user picks a connection.
		this.dataModelContainer = new AnalysisServicesDataModelContainer(this);
	}

	/**
	 * Konstruktor für das Importieren von bestehenden Knoten
	 * 
	 * @param importHandler
	 * @param additionalProperties
	 */
	public AnalysisServicesCreateDataModelNode(ImportHandler importHandler,
			Map<String, Data> additionalProperties) {
		super(importHandler, additionalProperties);
        // Restores the JDBC reference from the imported properties under the same key that
        // fillInFurtherAdditionalProperties writes, so renaming the key would break loading of
        // saved nodes.
        jdbcConnectionReference.initByUUID(importHandler, additionalProperties, PROPERTY_JDBC_CONNECTION_REFERENCE, this);
		this.dataModelContainer = new AnalysisServicesDataModelContainer(this, importHandler, additionalProperties);
	}

	public static void initEditControllerProperties() {
		AbstractConnectionTaskNode.initEditControllerProperties();
		// Registers the operation that maps edits of PROPERTY_JDBC_CONNECTION_REFERENCE onto the
		// node's jdbcConnectionReference field; without it, property changes could not reach the
		// reference.
		IDENodeEditController.registerPropertyChangeOperation(new JdbcConnectionReferenceChangeOperation());
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CREATE_MODEL_NODE,
				BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
				AdvancedTaskConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	@NotNull
	public Task createTask(IDEExecutionContext executionContext, ProcessLogger executionLogger, ClassLoader classLoader) {
		// Each call builds a fresh task; it is an inner class, so it reads this node's references
		// when it executes, not when it is created.
		return new DataModelCreationTask(executionLogger, toString());
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CREATE_MODEL_NODE;
	}

	@Override
	public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
		super.nodeKilled(ideContext, killContext);
        // If the deleted node is the referenced JDBC connection, the property is set to null
        // through an action that runs at once and is undone together with the current action;
        // validation then reports the missing connection.
        if (jdbcConnectionReference.pointsToNode(killContext.getDashboardDataKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
					new PropertyChangeAction(ideContext, this, PROPERTY_JDBC_CONNECTION_REFERENCE, null));
		}
		this.dataModelContainer.nodeKilled(ideContext, killContext);
	}

	@Override
	public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
		super.nodeKeyChanged(ideContext, keyChangeContext);
        // When the referenced JDBC connection is renamed, the stored key is rewritten the same
        // way, so undoing the rename also restores the old key.
        if (jdbcConnectionReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
					new NodeKeyUpdateAction(this, PROPERTY_JDBC_CONNECTION_REFERENCE, keyChangeContext));
		}
		// The data model container handles key changes of its own references separately from the
		// JDBC reference.
		this.dataModelContainer.nodeKeyChanged(ideContext, keyChangeContext);
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Combines the superclass classes, JDBC connection nodes and the container's classes, so
		// that every node type this node can reference is reported.
		return NodeClassSet.of(super.getSupportedNodeClasses(), jdbcConnectionNodeClasses,
				dataModelContainer.getSupportedNodeClasses());
	}

	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	public DataModelContainer<AnalysisServicesDataModelNode> getDataModelContainer() {
		return this.dataModelContainer;
	}

	@Override
	public AnalysisServicesDataModelNode getDataModelNode(NodeResolver resolver) {
		return getDataModelContainer().getDataModelNode(resolver);
	}

	@Override
	protected void fillInFurtherAdditionalProperties(Map<String, Data> additionalPropertyMap) {
		super.fillInFurtherAdditionalProperties(additionalPropertyMap);
		// Writes the JDBC reference under the same key that the import constructor reads, followed
		// by the data model container's own properties.
		jdbcConnectionReference.fillPropertiesMap(PROPERTY_JDBC_CONNECTION_REFERENCE, additionalPropertyMap);
		dataModelContainer.fillPropertyMap(additionalPropertyMap);
	}

	@Override
	protected void doFurtherValidation(ValidationResult results, IDEExternalAccessManager externalAccessManager) {
		super.doFurtherValidation(results, externalAccessManager);

		NodeResolver nodeResolver = externalAccessManager.getNodeResolver();

		// validate the jdbc-connection
		JDBCConnectionNode jdbcConnectionNode = jdbcConnectionReference.getNode(nodeResolver);
		// A missing reference and a read-only connection both report an error, because the task
		// needs a usable data source connection.
		if (jdbcConnectionNode != null) {
			if (jdbcConnectionNode.isReadOnly().isTrue()) {
				results.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
			}
		} else {
			results.error(UIText.DE("Bitte w\u00E4hlen Sie eine Verbindung!"));
		}

		// a data model on an SSAS server needs a JDBC connection to an MS SQL server
		MSAnalysisServicesConnectionNode asConnectionNode = getConnectionNode(nodeResolver);
		// The MS SQL rule applies only when the Analysis Services URL starts with
		// "jdbc:calnolio:as:". For any other URL, any JDBC connection type is accepted. Both field
		// values are cast to JDBCDatabaseConfig without an instanceof check.
		if (jdbcConnectionNode != null && asConnectionNode != null) {
			IDEFieldNode jdbcConfigField = jdbcConnectionNode.getConnectionFieldNode(nodeResolver);
			IDEFieldNode lisaConnectionConfigField = asConnectionNode.getConnectionFieldNode(nodeResolver);
			// If either connection has no resolvable field node, the MS SQL check is skipped and
			// no error is reported for it.
			if (jdbcConfigField != null && lisaConnectionConfigField != null) {
				JDBCDatabaseConfig jdbcDatabaseConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(jdbcConfigField.getValue());
				JDBCDatabaseConfig asJdbcConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(lisaConnectionConfigField.getValue());
				if (asJdbcConfig.getUrl().startsWith("jdbc:calnolio:as:")
						&& !JDBCConnectionFactory.isMsSqlUrl(jdbcDatabaseConfig.getUrl())) {
					results.error(UIText.DE(
							"Bitte w\u00E4hlen Sie eine Verbindung zu einem MS SQL-Server, wenn Sie das Datenmodell auf einem MS SSAS-Server erstellen wollen!"));
				}
			}
		}

		// Validation of the data model itself runs last and adds its results to the same result
		// object.
		dataModelContainer.validate(results, externalAccessManager);
	}

	private static class JdbcConnectionReferenceChangeOperation extends
			AbstractNodeReferencePropertyChangeOperation<AnalysisServicesCreateDataModelNode, JDBCConnectionNode> {

		JdbcConnectionReferenceChangeOperation() {
			super(PROPERTY_JDBC_CONNECTION_REFERENCE);
		}

		@Override
		public NodeReference<JDBCConnectionNode> getNodeReference(NodeResolver resolver,
				AnalysisServicesCreateDataModelNode root) {
			// Returns the private field of the given root node, so property changes update that
			// node's own reference object.
			return root.jdbcConnectionReference;
		}

	}

	private class DataModelCreationTask extends Task {

		protected DataModelCreationTask(ProcessLogger executionLogger, String instanceId) {
			super(executionLogger, instanceId);
		}

		@Override
		@SneakyThrows
		protected void doExecute(IDEExecutionContext executionContext)
				throws ScriptExecutionException {
			NodeResolver resolver = executionContext.getExternalAccessManager().getNodeResolver();
			DataProvider dataProvider = executionContext.getDataProvider();
			MSAnalysisServicesConnectionNode asConnection = getConnectionNode(resolver);
			final ASConnection connection;
			try {
				// Opening the connection can fail in two ways. I/O and configuration errors become
				// ScriptExecutionException, while a user cancel becomes
				// ScriptExecutionAbortedException so the run is treated as aborted rather than
				// failed.
				connection = (ASConnection) executionContext.openConnection(this, asConnection);
			} catch (IOException | InvalidConnectionConfigException e) {
				throw new ScriptExecutionException(e);
			} catch (UserAbortedException e) {
				throw new ScriptExecutionAbortedException(e);
			}
			// This second try covers all server calls. OLAP API errors are wrapped as execution
			// failures and user cancels as aborts, matching the handling of the open call.
			try {
				ProcessLogger logger = logProcess(UIText.DE("Datenmodell erzeugen"));

				// create datasource
				// get data-source-info
				JDBCConnectionNode dataSourceNode = jdbcConnectionReference.getNode(resolver);
				IDEFieldNode dataSourceConfigField = dataSourceNode.getConnectionFieldNode(resolver);
				// Only the existence of the field node is checked here; the configuration itself
				// is read from the data provider under the node's configuration key.
				if (dataSourceConfigField == null) {
					throw new ScriptExecutionException(
							UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
				}
				JDBCDatabaseConfig dataSourceJdbcDatabaseConfig =
						(JDBCDatabaseConfig) DataUtil.getJavaObject(dataProvider.getValue(dataSourceNode.getConfigurationDataKey()));
				// fill-in name, host and database
				String dataSourceUrl = dataSourceJdbcDatabaseConfig.getUrl();
				MSSQLUrlHandler msUrlHandler = new MSSQLUrlHandler();
				// The data source URL is parsed with the MS SQL handler, consistent with the
				// validation rule for SSAS targets. If an instance name is present, it is appended
				// after a backslash: host "db1" with instance "SQLEXPRESS" gives "db1\SQLEXPRESS".
				Map<?, ?> configMap = msUrlHandler.parseConfigMapFromUrl(dataSourceUrl);
				String host = configMap.get(JDBCDatabase.DatabaseConfigKey.Host).toString();
				String instanceName = (String) configMap.get(JDBCDatabase.DatabaseConfigKey.Instance);
				if (!StringUtil.isEmpty(instanceName)) {
					host += "\\" + instanceName;
				}
				// get data-source-view-info
				IDEFieldNode asConfigField = asConnection.getConnectionFieldNode(resolver);
				if (asConfigField == null) {
					throw new ScriptExecutionException(
							UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
				}
				// The Analysis Services configuration is read here only for its driver class name,
				// which decides the SQL client driver of the data source.
				JDBCDatabaseConfig asConfig =
						(JDBCDatabaseConfig) DataUtil.getJavaObject(dataProvider.getValue(asConnection.getConfigurationDataKey()));
				// The data source takes the database name and credentials from the JDBC
				// configuration, the combined host and instance built above, and the driver chosen
				// by toSqlDriver.
				ASSLDataSource asslDataSource =
						new ASSLDataSource((String) configMap.get(JDBCDatabase.DatabaseConfigKey.Database), host,
								dataSourceJdbcDatabaseConfig.getUserName(),
								dataSourceJdbcDatabaseConfig.getPassword(),
								toSqlDriver(asConfig.getDriverJavaClassName()));
				// The data source must exist on the server first, because the data source view
				// created below refers to it.
				connection.createElement(logger, asslDataSource, asslDataSource.createElement());

				// relationships and fields
				AnalysisServicesDataModelNode asDataModelNode = getDataModelNode(resolver);
				List<TableDefinitionNode> tableDefinitionNodes =
						InternalIDEUtil.getIDENodes(asDataModelNode.getDataModelNode(resolver),
								TableDefinitionNode.class);
				// Tables are keyed by the table definition node's toString value. Relationships,
				// dimensions and cubes look tables up by that key, and two nodes with the same
				// string would leave only the last table in the map.
				Map<String, SQLTable> asslSQLTables = new HashMap<>();
				for (TableDefinitionNode tableDefinitionNode : tableDefinitionNodes) {
					asslSQLTables.put(tableDefinitionNode.toString(), AnalysisServicesTaskUtil.createSqlTable(
							dataSourceJdbcDatabaseConfig.getSchemaName(), tableDefinitionNode, resolver));
				}
				// Relationships are collected from the same inner data model as the tables and
				// built against the finished table map, so the tables must be filled in first.
				List<JDBCTableRelationNode> tableRelationNodes =
						InternalIDEUtil.getIDENodes(asDataModelNode.getDataModelNode(resolver),
								JDBCTableRelationNode.class);
				List asslTableRelationships = new ArrayList<>();
				for (JDBCTableRelationNode jdbcTableRelationNode : tableRelationNodes) {
					asslTableRelationships
							.add(AnalysisServicesTaskUtil.createTableRelationship(jdbcTableRelationNode, resolver, asslSQLTables));
				}
				// dataSourceView
				ASSLDataSourceView asslDataSourceView = new ASSLDataSourceView(asDataModelNode.toString(),
						asslDataSource, asslSQLTables.values().toArray(new SQLTable[asslSQLTables.size()]));
				// Relationships are attached before the view is sent to the server, so the view is
				// created with its tables and relationships in one step.
				asslDataSourceView.addTableRelationships(asslTableRelationships);
				connection.createElement(logger, asslDataSourceView, asslDataSourceView.createElement());

				// Dimensions and cubes are searched in the Analysis Services data model node
				// itself, while tables and relationships come from the data model it returns
				// through getDataModelNode.
				List<AnalysisServicesDimensionNode> dimensionNodes =
						InternalIDEUtil.getIDENodes(asDataModelNode, AnalysisServicesDimensionNode.class);
				List<AnalysisServicesCubeNode> cubeNodes =
						InternalIDEUtil.getIDENodes(asDataModelNode, AnalysisServicesCubeNode.class);
				List<ASSLDimension> asslDimensions = new ArrayList<>(dimensionNodes.size());
				// create dimensions
				for (AnalysisServicesDimensionNode asDimNode : dimensionNodes) {
					// Inactive dimensions are neither created nor added to asslDimensions, so
					// cubes built later cannot refer to them.
					if (asDimNode.getActivationFlag().isTrue()) {
						ASSLDimension asslDimension = asDimNode.getASSLDimension(asslSQLTables, resolver);
						asslDimensions.add(asslDimension);
						connection.createElement(logger, asslDimension,
								asslDimension.createElement(asslDataSourceView));
					}
				}
				// create cubes
				for (AnalysisServicesCubeNode cubeNode : cubeNodes) {
					// Cubes are created only after all dimensions exist, and they receive the list
					// of created dimensions along with the table map.
					if (cubeNode.getActivationFlag().isTrue()) {
						ASSLCube asslCube = cubeNode.getASSLCube(resolver, asslSQLTables, asslDimensions);
						connection.createElement(logger, asslCube, asslCube.createElement(asslDataSourceView));
					}
				}

			} catch (final OLAPAPIException e) {
				throw new ScriptExecutionException(e);
			} catch (UserAbortedException e) {
				throw new ScriptExecutionAbortedException(e);
			}
		}

		/**
		 * Maps the Analysis Services driver class name to a SQL client driver: AS2012Driver gives
		 * SQLNCLI2012, AS2005Driver gives SQLNCLI2005, and any other name gives SQLNCLI2008.
		 */
		private SQLDriver toSqlDriver(String driverClassName) {
			if (Util.equals(driverClassName, AS2012Driver.class.getName())) {
				return SQLDriver.SQLNCLI2012;
			} else if (Util.equals(driverClassName, AS2005Driver.class.getName())) {
				return SQLDriver.SQLNCLI2005;
			} else {
				return SQLDriver.SQLNCLI2008;
			}
		}

	}

}
