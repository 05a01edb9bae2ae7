/*
 * Supplies the base service with the default set of IDE node types and with the handlers applied
 * to saved nodes at each IDEVersion step. createNodeId builds each type's NodeID from this class's
 * name and a number. appendNodeMetaInfoBuilders turns each type into a builder that carries its
 * version, class, NodeClassType, constructors, property initializer and sometimes a
 * NewNodeParameterSupplier, and every builder gets the same id cache. getExternalAddableChildren
 * names the types offered under the package node. The registerVxxx overrides key handlers by
 * NodeID, often sharing one handler object across several IDs. registerV1801LegacyHandlers also
 * calls registerV112LegacyHandlers.
 */
package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.DefaultIDEProjectLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDEVersionUpdateLegacyHandler;
import com.calnolio.common.ide.io.legacy.version105.DoFlushMethodLegacyHandler;
import com.calnolio.common.ide.io.legacy.version106.IdentifierNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version106.PerformSceneNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version106.Version106DynamicIDEJavaEnvironmentLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.ChangeLayoutEnumLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.CreateRQLResourceTransformerNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.DashboardMainClassLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.DeleteResourceTaskNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.ResourceTransformerNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.UsesImdbModuleLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.Version107DynamicIDEJavaEnvironmentLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.Version107JavaMethodLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.FileConnectionLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.HelpConfigurationLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.IDETableViewNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.JavaDataNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.LanguageLevelLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.CalnoLioConnectionLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.PrimitiveDatatypeUsageLegayHandler;
import com.calnolio.common.ide.io.legacy.version108.ServiceResourceToRQLStatementLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.Version108JavaMethodLegacyHandler;
import com.calnolio.common.ide.io.legacy.version109.DeploymentClassLegacyHandler;
import com.calnolio.common.ide.io.legacy.version109.GoToComponenentActionLegacyHandler;
import com.calnolio.common.ide.io.legacy.version109.GoToComponentTaskLegacyHandler;
import com.calnolio.common.ide.io.legacy.version109.ProgramIDLegacyHandler;
import com.calnolio.common.ide.io.legacy.version109.RQLQueryProviderNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version109.RemovePlaceholderSupportLegacyHandler;
import com.calnolio.common.ide.io.legacy.version110.ProjectFolderNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version110.SceneReferenceLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.ChildrenToReferencesLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.ColumnAlteringTransformerNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.ColumnMetaDataLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.DashboardChildrenLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.IndexNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.JavaExecuteTaskNodeNameSynchronisationLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.JavaReferenceMethodNodeNameSynchronisationLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.ReportTableLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.TaskGroup111LegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.VirtualFieldsLowerCaseAndDecimalPointLegacyHandler;
import com.calnolio.common.ide.io.legacy.version112.ByteOrderMarkLegacyHandler;
import com.calnolio.common.ide.io.legacy.version112.CSVLoaderLegacyHandler;
import com.calnolio.common.ide.io.legacy.version112.CSVProviderLegacyHandler;
import com.calnolio.common.ide.io.legacy.version112.CSVTransformerLegacyHandler;
import com.calnolio.common.ide.io.legacy.version1801.TaskGroup1801LegacyHandler;
import com.calnolio.common.ide.io.legacy.version1905.Brexit1905LegacyHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.ExcelConnectionNode;
import com.calnolio.common.ide.nodes.connections.FileSystemConnectionNode;
import com.calnolio.common.ide.nodes.connections.HTTPConnectionNode;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioHttpConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioMDXConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.connections.MDXConnectionNode;
import com.calnolio.common.ide.nodes.connections.MSAnalysisServicesConnectionNode;
import com.calnolio.common.ide.nodes.connections.SMTPConnectionNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelTableNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.TableIndexNode;
import com.calnolio.common.ide.nodes.datamodel.olap.AnalysisServicesDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.olap.cube.AnalysisServiceCalculatedMemberNode;
import com.calnolio.common.ide.nodes.datamodel.olap.cube.AnalysisServicesCubeNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AnalysisServicesDimensionNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeHierarchyNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.ElementAttributeNode;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.documentation.IDEDescriptionNode;
import com.calnolio.common.ide.nodes.interfaces.JavaCodeReferenceableIDENode;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaCollectionReferenceMethodNode;
import com.calnolio.common.ide.nodes.java.JavaConstructorNode;
import com.calnolio.common.ide.nodes.java.JavaExecuteTaskMethodNode;
import com.calnolio.common.ide.nodes.java.JavaFieldReferenceMethodNode;
import com.calnolio.common.ide.nodes.java.JavaIDEElementReferenceMemberNode;
import com.calnolio.common.ide.nodes.java.JavaImportNode;
import com.calnolio.common.ide.nodes.java.JavaImportPerReferenceNode;
import com.calnolio.common.ide.nodes.java.JavaInterfaceNode;
import com.calnolio.common.ide.nodes.java.JavaMemberVariableNode;
import com.calnolio.common.ide.nodes.java.JavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaTableReferenceMethodNode;
import com.calnolio.common.ide.nodes.java.JavaTaskNode;
import com.calnolio.common.ide.nodes.java.JavaVariableReferenceMethodNode;
import com.calnolio.common.ide.nodes.mainclasses.AppMainClass;
import com.calnolio.common.ide.nodes.mainclasses.ScriptMainClass;
import com.calnolio.common.ide.nodes.pipeline.provider.BinaryDataProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.CSVFileProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.ExcelSheetInfoProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.ExcelSheetProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.FieldProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.JDBCColumnMetaInfoProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.JDBCTableMetaInfoProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.JDBCTypeMetaInfoProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.JavaCodeProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.MDXDependentStatementNode;
import com.calnolio.common.ide.nodes.pipeline.provider.MDXQueryProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.SQLDependentStatementNode;
import com.calnolio.common.ide.nodes.pipeline.provider.SQLQueryProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.ScriptTableProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.TextFileProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.RQLDependentStatementNode;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.RQLQueryProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.FieldTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.FillTableTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.JavaCodeTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.RemoveDuplicatesTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.SendEmailTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.SortDataRowsTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.TransformerBranchNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.aggregatevalues.AggregateValueTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.ChangeOutputTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.columntorow.ColumnToRowTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.csv.CSVFileTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.dataimport.InsertElementAttributeTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.dataimport.InsertValueTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.drilldown.LoadAccountLinesTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.drilldown.LoadPostingLinesTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.drilldown.LoadPostingTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.filter.FilterDataRowsTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.jdbc.JDBCInsertTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.jdbc.JDBCUpdateTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.res.CreateRQLResourceTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.res.DeleteRQLResourceTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.res.ExecuteRQLServiceTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.res.UpdateRQLResourceTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn.RowToColumnTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.CSVTextTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.FixedWidthTextTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.XMLTextTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.xml.XMLTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.variable.InsertVariableTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.variable.VariableProviderNode;
import com.calnolio.common.ide.nodes.spi.IDENodeDefaultConstructor;
import com.calnolio.common.ide.nodes.spi.IDENodeImportConstructor;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoBuilder;
import com.calnolio.common.ide.nodes.spi.IDENodePropertyInitializer;
import com.calnolio.common.ide.nodes.tasks.CloseConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.OpenConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.PerformSceneTaskNode;
import com.calnolio.common.ide.nodes.tasks.TaskExecutionTaskNode;
import com.calnolio.common.ide.nodes.tasks.TaskGroupNode;
import com.calnolio.common.ide.nodes.tasks.TheaterDialogTaskNode;
import com.calnolio.common.ide.nodes.tasks.analysis_services.AnalysisServicesCreateDataModelNode;
import com.calnolio.common.ide.nodes.tasks.analysis_services.AnalysisServicesCreateDatabaseNode;
import com.calnolio.common.ide.nodes.tasks.analysis_services.AnalysisServicesDeleteDatabaseNode;
import com.calnolio.common.ide.nodes.tasks.analysis_services.AnalysisServicesProcessDataModelNode;
import com.calnolio.common.ide.nodes.tasks.email.SendEmailTaskNode;
import com.calnolio.common.ide.nodes.tasks.file.EditFileTaskNode;
import com.calnolio.common.ide.nodes.tasks.file.LoadFileTaskNode;
import com.calnolio.common.ide.nodes.tasks.file.OpenFileExternallyTaskNode;
import com.calnolio.common.ide.nodes.tasks.file.SaveFileTaskNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCCopyDatabaseNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCCopyTableNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCCreateDataModelNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCCreateTableNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCDropTableNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCExecuteStatementNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCTruncateTableNode;
import com.calnolio.common.ide.nodes.tasks.navigation.HistoryBackTaskNode;
import com.calnolio.common.ide.nodes.tasks.navigation.HistoryNextTaskNode;
import com.calnolio.common.ide.nodes.tasks.navigation.OpenURLTaskNode;
import com.calnolio.common.ide.nodes.tasks.resource.DeleteResourceTaskNode;
import com.calnolio.common.ide.nodes.tasks.variables.ClearFieldsAndTablesTaskNode;
import com.calnolio.common.ide.nodes.tasks.variables.SetFieldValuesTaskNode;
import com.calnolio.common.ide.nodes.timer.TimerNode;
import com.calnolio.common.ide.nodes.timer.TimerStartNode;
import com.calnolio.common.ide.nodes.timer.TimerStopNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEActionNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEDiagramNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEDocumentationViewNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEFieldViewNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEImageNode;
import com.calnolio.common.ide.nodes.ui.elements.IDELegendNode;
import com.calnolio.common.ide.nodes.ui.elements.IDELineNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEMenuNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEPanelNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEPeriodChooserNode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEStageBarNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEStageNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETableViewNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETextNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETheaterNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEVariableViewNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEWebviewNode;
import com.calnolio.common.ide.nodes.ui.elements.PivotTableNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDEListNode;
import com.calnolio.common.ide.nodes.variables.IDEMapNode;
import com.calnolio.common.ide.nodes.variables.IDESetNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.common.ide.useractions.nodecreation.NewNodeParameterSupplier;
import com.calnolio.common.ide.useractions.nodecreation.OptionalReferenceNewNodeParameterSupplier;
import com.calnolio.common.ide.useractions.nodecreation.ParentNameNewNodeParameterSupplier;
import com.calnolio.common.ide.useractions.nodecreation.ReferenceNewNodeParameterSupplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Service that provides access to {@link IDENodeMetaInfo} instances for
 * IDE nodes that may occur in the default IDE environment for
 * RQL, SQL, Excel, ... .
 */
public class DefaultIDENodeMetaInfoService extends AbstractXMLBasedIDENodeMetaInfoService {

  /**
   * Holds the name that Class.getName returns for this class, package included. Its place above
   * the NodeID constants matters. Java initialises static fields in textual order, and
   * createNodeId reads this field while those constants are being built. Moved below them, it
   * would still be null at that moment. It also reaches every builder through the two private
   * create helpers. Renaming or moving the class therefore changes both the namespace of every ID
   * built here and the owner name that each builder receives.
   */
  private static final String CLASS_NAME = DefaultIDENodeMetaInfoService.class.getName();

  /**
   * Each ID is derived from this class name plus the number passed in, for example
   * createNodeId(102) for Java method nodes. The numbers are not in any order, so check for
   * duplicates before adding one.
   */
  public static final NodeID NODE_ID_JAVA_METHOD_NODE = createNodeId(102);
  /**
   * The numbers passed to createNodeId run from 102 to 334, with gaps; 116 and 118, for example,
   * are unused. The number 103 appears only in LEGACY_NODE_ID, which is built with NodeID.valueOf
   * under the separate namespace "Legacy" rather than through createNodeId. A new constant can
   * take 335, one above the current highest, without clashing with any of these constants.
   */
  public static final NodeID NODE_ID_JAVA_CONSTRUCTOR_NODE = createNodeId(315);
  public static final NodeID NODE_ID_JAVA_IMPORT_NODE = createNodeId(211);
  public static final NodeID NODE_ID_JAVA_REFERENCE_IMPORT_NODE = createNodeId(291);
  public static final NodeID NODE_ID_JAVA_MEMBER_VARIABLE_NODE = createNodeId(212);
  public static final NodeID NODE_ID_JAVA_INTERFACE_NODE = createNodeId(304);
  public static final NodeID NODE_ID_JAVA_IDE_ELEMENT_MEMBER_REFERENCE_NODE = createNodeId(320);
  public static final NodeID NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE = createNodeId(226);
  public static final NodeID NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE = createNodeId(227);
  public static final NodeID NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE = createNodeId(228);
  public static final NodeID NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE = createNodeId(231);
  /**
   * Script main class nodes are offered under the package node and are built as
   * NodeClassType.SCRIPT_MAIN. At the 1.07 step they share one UsesImdbModuleLegacyHandler object
   * with NODE_ID_APP_MAIN_CLASS, and at the 1.09 step one DeploymentClassLegacyHandler object. A
   * change to either handler class therefore reaches both main class types, because both IDs point
   * at the same handler.
   */
  public static final NodeID NODE_ID_SCRIPT_MAIN_CLASS = createNodeId(105);
  /**
   * More registrations are keyed to this ID than to most others: the Java environment handler at
   * the 1.06 and 1.07 steps, Version107JavaMethodLegacyHandler, Version108JavaMethodLegacyHandler
   * and PrimitiveDatatypeUsageLegayHandler. The Java method handlers are keyed to this class node
   * ID. NODE_ID_JAVA_METHOD_NODE has only one ID-keyed registration, DoFlushMethodLegacyHandler at
   * the 1.05 step, besides the global identifier handlers.
   */
  public static final NodeID NODE_ID_JAVA_CLASS_NODE = createNodeId(189);
  public static final NodeID NODE_ID_GENERIC_JAVA_CLASS_NODE = createNodeId(312);
  public static final NodeID NODE_ID_DESCRIPTION_NODE = createNodeId(232);
  public static final NodeID NODE_ID_JDBC_CONNECTION_NODE = createNodeId(104);
  public static final NodeID NODE_ID_SMTP_CONNECTION_NODE = createNodeId(178);
  public static final NodeID NODE_ID_MS_ANALYSIS_SERVICES_CONNECTION_NODE = createNodeId(180);
  public static final NodeID NODE_ID_MDX_CONNECTION_NODE = createNodeId(181);
  public static final NodeID NODE_ID_EXCEL_CONNECTION_NODE = createNodeId(182);
  public static final NodeID NODE_ID_CALNOLIO_RQL_CONNECTION_NODE = createNodeId(176);
  public static final NodeID NODE_ID_CALNOLIO_MDX_CONNECTION_NODE = createNodeId(177);
  public static final NodeID NODE_ID_FILE_SYSTEM_CONNECTION_NODE = createNodeId(183);
  public static final NodeID NODE_ID_HTTP_CONNECTION_NODE = createNodeId(229);
  public static final NodeID NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE = createNodeId(334);
  /**
   * Its builder uses NodeClassType.TASK, as does every builder here whose class name ends in
   * ProviderNode. The Java transformer built beside it uses TRANSFORMER instead. Both IDs receive
   * the Java environment handler at the 1.06 and 1.07 steps and PrimitiveDatatypeUsageLegayHandler
   * at the 1.08 step.
   */
  public static final NodeID NODE_ID_JAVA_PROVIDER_NODE = createNodeId(110);
  public static final NodeID NODE_ID_SQL_QUERY_PROVIDER_NODE = createNodeId(140);
  public static final NodeID NODE_ID_SQL_DEPENDENT_QUERY_NODE = createNodeId(217);
  public static final NodeID NODE_ID_RQL_QUERY_PROVIDER_NODE = createNodeId(139);
  public static final NodeID NODE_ID_RQL_DEPENDENT_QUERY_NODE = createNodeId(234);
  public static final NodeID NODE_ID_MDX_QUERY_PROVIDER_NODE = createNodeId(235);
  public static final NodeID NODE_ID_MDX_DEPENDENT_QUERY_NODE = createNodeId(236);
  public static final NodeID NODE_ID_JDBC_TYPE_META_INFO_NODE = createNodeId(138);
  public static final NodeID NODE_ID_JDBC_COLUMN_META_INFO_NODE = createNodeId(141);
  public static final NodeID NODE_ID_SCRIPT_TABLE_PROVIDER_NODE = createNodeId(142);
  public static final NodeID NODE_ID_JDBC_TABLE_META_INFO_NODE = createNodeId(143);
  public static final NodeID NODE_ID_FIELD_PROVIDER_NODE = createNodeId(134);
  public static final NodeID NODE_ID_EXCEL_SHEET_META_INFO_NODE = createNodeId(135);
  public static final NodeID NODE_ID_EXCEL_SHEET_PROVIDER_NODE = createNodeId(136);
  public static final NodeID NODE_ID_CSV_FILE_PROVIDER = createNodeId(146);
  public static final NodeID NODE_ID_BINARY_DATA_PROVIDER = createNodeId(145);
  public static final NodeID NODE_ID_TEXT_FILE_PROVIDER = createNodeId(144);
  public static final NodeID NODE_ID_VARIABLE_PROVIDER_NODE = createNodeId(310);
  public static final NodeID NODE_ID_JAVA_TRANSFORMER_NODE = createNodeId(111);
  public static final NodeID NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE = createNodeId(158);
  public static final NodeID NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE = createNodeId(159);
  public static final NodeID NODE_ID_DELETE_RQL_RESOURCE_TRANSFORMER_NODE = createNodeId(319);
  public static final NodeID NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE = createNodeId(160);
  public static final NodeID NODE_ID_SORT_DATA_ROWS_TRANSFORMER_NODE = createNodeId(164);
  public static final NodeID NODE_ID_TRANSFORMER_BRANCH_NODE = createNodeId(109);
  public static final NodeID NODE_ID_FILL_TABLE_TRANSFORMER_NODE = createNodeId(168);
  public static final NodeID NODE_ID_FILTER_DATA_ROWS_TRANSFORMER_NODE = createNodeId(152);
  public static final NodeID NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE = createNodeId(153);
  public static final NodeID NODE_ID_JDBC_INSERT_TRANSFORMER_NODE = createNodeId(161);
  public static final NodeID NODE_ID_JDBC_UPDATE_TRANSFORMER_NODE = createNodeId(162);
  public static final NodeID NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE = createNodeId(311);
  public static final NodeID NODE_ID_FIELD_TRANSFORMER_NODE = createNodeId(156);
  public static final NodeID NODE_ID_REMOVE_DUPLICATES_TRANSFORMER_NODE = createNodeId(149);
  public static final NodeID NODE_ID_AGGREGATE_VALUE_TRANSFORMER_NODE = createNodeId(155);
  public static final NodeID NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE = createNodeId(166);
  public static final NodeID NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE = createNodeId(167);
  public static final NodeID NODE_ID_INSERT_VALUE_TRANSFORMER_NODE = createNodeId(151);
  public static final NodeID NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE = createNodeId(169);
  public static final NodeID NODE_ID_FIXED_WIDTH_TEXT_TRANSFORMER_NODE = createNodeId(154);
  public static final NodeID NODE_ID_CSV_TEXT_TRANSFORMER_NODE = createNodeId(318);
  public static final NodeID NODE_ID_XML_TEXT_TRANSFORMER_NODE = createNodeId(163);
  public static final NodeID NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE = createNodeId(147);
  public static final NodeID NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE = createNodeId(173);
  public static final NodeID NODE_ID_LOAD_POSTING_TRANSFORMER_NODE = createNodeId(174);
  public static final NodeID NODE_ID_SEND_EMAIL_TRANSFORMER_NODE = createNodeId(157);
  public static final NodeID NODE_ID_XML_TRANSFORMER_NODE = createNodeId(150);
  public static final NodeID NODE_ID_CSV_FILE_TRANSFORMER = createNodeId(148);
  /**
   * The panel, menu, scene and theatre IDs share one DashboardChildrenLegacyHandler object at the
   * 1.11 step and one gated object at the 1.12 step. Of these four, only scene and theatre appear
   * in the package node's addable list.
   */
  public static final NodeID NODE_ID_IDE_PANEL_NODE = createNodeId(112);
  public static final NodeID NODE_ID_IDE_LABEL_NODE = createNodeId(113);
  public static final NodeID NODE_ID_IDE_LINE_NODE = createNodeId(114);
  public static final NodeID NODE_ID_IDE_MENU_NODE = createNodeId(115);
  /**
   * Action nodes receive handlers at the 1.06, 1.07, 1.09, 1.10 and 1.11 steps: the perform-scene
   * handler (1.06, 1.07), GoToComponenentActionLegacyHandler and placeholder removal (1.09),
   * go-to-component again plus scene references (1.10), and wrapped scene references (1.11).
   * Several of these objects are shared with other IDs, such as NODE_ID_PERFORM_SCENE,
   * NODE_ID_THEATER_DIALOG_TASK_NODE and the connection IDs, so changing the handler classes
   * affects those nodes as well.
   */
  public static final NodeID NODE_ID_IDE_ACTION_NODE = createNodeId(117);
  public static final NodeID NODE_ID_IDE_FIELD_NODE = createNodeId(119);
  public static final NodeID NODE_ID_IDE_DIAGRAM_NODE = createNodeId(120);
  public static final NodeID NODE_ID_IDE_LEGEND_NODE = createNodeId(121);
  public static final NodeID NODE_ID_IDE_IMAGE_NODE = createNodeId(122);
  public static final NodeID NODE_ID_IDE_TABLE_NODE = createNodeId(123);
  public static final NodeID NODE_ID_IDE_STAGE_NODE = createNodeId(124);
  public static final NodeID NODE_ID_IDE_SCENE_NODE = createNodeId(125);
  public static final NodeID NODE_ID_IDE_LIST_NODE = createNodeId(126);
  public static final NodeID NODE_ID_IDE_MAP_NODE = createNodeId(127);
  public static final NodeID NODE_ID_IDE_SET_NODE = createNodeId(128);
  public static final NodeID NODE_ID_IDE_STAGE_BAR_NODE = createNodeId(303);
  public static final NodeID NODE_ID_USER_DEFINED_DATA_TYPE = createNodeId(129);
  public static final NodeID NODE_ID_FIELD_VIEW_NODE = createNodeId(241);
  public static final NodeID NODE_ID_DOCUMENTATION_VIEW_NODE = createNodeId(329);
  public static final NodeID NODE_ID_WEBVIEW_NODE = createNodeId(321);
  public static final NodeID NODE_ID_TABLE_VIEW_NODE = createNodeId(242);
  public static final NodeID NODE_ID_PIVOT_TABLE_NODE = createNodeId(307);
  public static final NodeID NODE_ID_THEATRE_NODE = createNodeId(302);
  public static final NodeID NODE_ID_PERIOD_CHOOSER_NODE = createNodeId(322);
  public static final NodeID NODE_ID_APP_MAIN_CLASS = createNodeId(243);
  public static final NodeID NODE_ID_TIMER_START_NODE = createNodeId(130);
  public static final NodeID NODE_ID_TIMER_STOP_NODE = createNodeId(131);
  public static final NodeID NODE_ID_TIMER_NODE = createNodeId(132);
  public static final NodeID NODE_ID_JDBC_DATA_MODEL_NODE = createNodeId(188);
  public static final NodeID NODE_ID_JDBC_DATA_MODEL_TABLE_NODE = createNodeId(208);
  /**
   * IndexNodeLegacyHandler is registered for this ID at both the 1.11 and 1.12 steps. Each time it
   * is wrapped by createSameVersionLegacyHandler and gated by
   * IndexNodeLegacyHandler::needsConversion. Unlike most 1.11 registrations, it is never
   * registered bare.
   */
  public static final NodeID NODE_ID_TABLE_INDEX_NODE = createNodeId(133);
  public static final NodeID NODE_ID_TABLE_RELATION_NODE = createNodeId(175);
  public static final NodeID NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE = createNodeId(209);
  public static final NodeID NODE_ID_ANALYSIS_SERVICES_CUBE_NODE = createNodeId(187);
  public static final NodeID NODE_ID_ANALYSIS_SERVICES_CALCULATED_MEMBER_NODE = createNodeId(186);
  public static final NodeID NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE = createNodeId(185);
  public static final NodeID NODE_ID_ATTRIBUTE_NODE = createNodeId(215);
  public static final NodeID NODE_ID_ELEMENT_ATTRIBUTE_NODE = createNodeId(214);
  public static final NodeID NODE_ID_ATTRIBUTE_HIERACHY_NODE = createNodeId(216);
  public static final NodeID NODE_ID_JAVA_TASK_NODE = createNodeId(108);
  public static final NodeID NODE_ID_SEND_EMAIL_TASK_NODE = createNodeId(193);
  public static final NodeID NODE_ID_OPEN_CONNECTION_NODE = createNodeId(194);
  public static final NodeID NODE_ID_CLOSE_CONNECTION_NODE = createNodeId(198);
  public static final NodeID NODE_ID_COPY_DATABASE_NODE = createNodeId(201);
  public static final NodeID NODE_ID_COPY_TABLES_NODE = createNodeId(202);
  public static final NodeID NODE_ID_DROP_TABLE_NODE = createNodeId(197);
  /**
   * Delete resource task nodes get a bare DeleteResourceTaskNodeLegacyHandler at the 1.07 step. At
   * the 1.08 step they get a new instance gated by its needsConversion. This ID is distinct from
   * NODE_ID_DELETE_RQL_RESOURCE_TRANSFORMER_NODE, which has a builder but no handler registered in
   * any step here.
   */
  public static final NodeID NODE_ID_DELETE_RESOURCE_NODE = createNodeId(196);
  public static final NodeID NODE_ID_OPEN_FILE_EXTERNALLY_NODE = createNodeId(205);
  public static final NodeID NODE_ID_CLEAR_FIELDS_AND_TABLES_TASK_NODE = createNodeId(207);
  public static final NodeID NODE_ID_ANALYSIS_SERVICES_CREATE_DB_NODE = createNodeId(195);
  public static final NodeID NODE_ID_ANALYSIS_SERVICES_DELETE_DB_NODE = createNodeId(200);
  public static final NodeID NODE_ID_ANALYSIS_SERVICES_PROCESS_MODEL_NODE = createNodeId(203);
  public static final NodeID NODE_ID_ANALYSIS_SERVICES_CREATE_MODEL_NODE = createNodeId(192);
  public static final NodeID NODE_ID_JDBC_EXECUTE_STATEMENT_NODE = createNodeId(199);
  public static final NodeID NODE_ID_JDBC_TRUNCATE_TABLE_NODE = createNodeId(191);
  public static final NodeID NODE_ID_JDBC_CREATE_DATAMODEL_NODE = createNodeId(190);
  public static final NodeID NODE_ID_JDBC_CREATE_TABLE_NODE = createNodeId(204);
  /**
   * Task group nodes get TaskGroup111LegacyHandler at the 1.11 step. At the 1.12 step they get a
   * gated instance of that class plus a bare TaskGroup1801LegacyHandler. At the V1801 step they
   * get a gated TaskGroup1801LegacyHandler. Because registerV1801LegacyHandlers also calls
   * registerV112LegacyHandlers, the 1.12 task group registrations are added at that step as well.
   */
  public static final NodeID NODE_ID_TASK_GROUP_NODE = createNodeId(230);
  public static final NodeID NODE_ID_SET_FIELD_VALUE_TASK_NODE = createNodeId(249);
  public static final NodeID NODE_ID_HISTORY_BACK_TASK_NODE = createNodeId(250);
  public static final NodeID NODE_ID_HISTORY_NEXT_TASK_NODE = createNodeId(251);
  public static final NodeID NODE_ID_OPEN_URL_TASK_NODE = createNodeId(252);
  public static final NodeID NODE_ID_EDIT_FILE_TASK_NODE = createNodeId(254);
  public static final NodeID NODE_ID_SAVE_FILE_TASK_NODE = createNodeId(255);
  public static final NodeID NODE_ID_LOAD_FILE_TASK_NODE = createNodeId(256);
  /**
   * Perform-scene task nodes share their 1.06 and 1.07 handler objects with action nodes, and each
   * of those steps creates its own instance. No later step registers anything for this ID.
   */
  public static final NodeID NODE_ID_PERFORM_SCENE = createNodeId(257);
  public static final NodeID NODE_ID_THEATER_DIALOG_TASK_NODE = createNodeId(305);
  /**
   * Built with IDEVersion.V108 and typed TASK. No handler is registered for this ID in any step of
   * this class, although it is offered under the package node.
   */
  public static final NodeID NODE_ID_TASK_EXECUTION_TASK_NODE = createNodeId(317);
  public static final NodeID NODE_ID_DATA_STRUCTURE_NODE = createNodeId(330);
  public static final NodeID NODE_ID_VARIABLE_NODE = createNodeId(331);
  public static final NodeID NODE_ID_VARIABLE_REFERENCE_METHOD_NODE = createNodeId(332);
  public static final NodeID NODE_ID_VARIABLE_VIEW_NODE = createNodeId(333);

  /**
   * ID of the legacy node for which several legacy handlers (Java environment,
   * language level, project folder) are registered.
   */
  private static final NodeID LEGACY_NODE_ID = NodeID.valueOf("Legacy", 103);

  /**
   * Creates a new instance of {@link DefaultIDENodeMetaInfoService} for the
   * default XML resource file.
   */
  public DefaultIDENodeMetaInfoService() {
    // The name of the XML resource that the base class reads node meta information from.
    super("IDENodeMetaInfo.xml");
  }

  /**
   * The list is made by Arrays.asList, so it is fixed-size: a caller may set elements, but adding
   * or removing them throws UnsupportedOperationException. Types absent from it include the Java
   * method, constructor, import, reference import, member variable and interface nodes, and the
   * SQL, RQL and MDX dependent query nodes. Of the panel, menu, action, stage, scene and theatre
   * nodes, only scene and theatre appear.
   */
  @NotNull
  @Override
  public Map<NodeID, List<NodeID>> getExternalAddableChildren() {
    // A new mutable map is built on every call. Only the package node has an entry, listing the
    // node types that can be added under it from outside. Node IDs missing from this list, such as
    // transformer nodes, are not offered there.
    Map<NodeID, List<NodeID>> map = new HashMap<>();
    // The key comes from IDENodeMetaInfo rather than from createNodeId here, while every value is
    // one of this class's own constants. Besides tasks and providers, the list holds connection,
    // data model, variable, collection and main class IDs, so those types are offered under a
    // package as well.
    map.put(
        IDENodeMetaInfo.NODE_ID_PACKAGE_NODE,
        Arrays.asList(
            NODE_ID_SCRIPT_MAIN_CLASS, NODE_ID_APP_MAIN_CLASS, NODE_ID_JAVA_TASK_NODE,
            NODE_ID_JAVA_PROVIDER_NODE, NODE_ID_SQL_QUERY_PROVIDER_NODE, NODE_ID_RQL_QUERY_PROVIDER_NODE,
            NODE_ID_MDX_QUERY_PROVIDER_NODE, NODE_ID_SCRIPT_TABLE_PROVIDER_NODE, NODE_ID_FIELD_PROVIDER_NODE,
            NODE_ID_VARIABLE_PROVIDER_NODE, NODE_ID_COPY_DATABASE_NODE, NODE_ID_COPY_TABLES_NODE,
            NODE_ID_DROP_TABLE_NODE, NODE_ID_DELETE_RESOURCE_NODE, NODE_ID_TIMER_START_NODE,
            NODE_ID_TIMER_STOP_NODE, NODE_ID_SEND_EMAIL_TASK_NODE, NODE_ID_OPEN_CONNECTION_NODE,
            NODE_ID_CLOSE_CONNECTION_NODE, NODE_ID_SET_FIELD_VALUE_TASK_NODE, NODE_ID_CLEAR_FIELDS_AND_TABLES_TASK_NODE,
            NODE_ID_OPEN_FILE_EXTERNALLY_NODE, NODE_ID_ANALYSIS_SERVICES_CREATE_DB_NODE,
            NODE_ID_ANALYSIS_SERVICES_DELETE_DB_NODE, NODE_ID_ANALYSIS_SERVICES_PROCESS_MODEL_NODE,
            NODE_ID_ANALYSIS_SERVICES_CREATE_MODEL_NODE, NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, NODE_ID_JDBC_TRUNCATE_TABLE_NODE,
            NODE_ID_JDBC_CREATE_DATAMODEL_NODE, NODE_ID_JDBC_CREATE_TABLE_NODE, NODE_ID_JDBC_TYPE_META_INFO_NODE, 
            NODE_ID_JDBC_COLUMN_META_INFO_NODE, NODE_ID_JDBC_TABLE_META_INFO_NODE, NODE_ID_EXCEL_SHEET_META_INFO_NODE,
            NODE_ID_EXCEL_SHEET_PROVIDER_NODE, NODE_ID_CSV_FILE_PROVIDER, NODE_ID_EDIT_FILE_TASK_NODE,
            NODE_ID_SAVE_FILE_TASK_NODE, NODE_ID_LOAD_FILE_TASK_NODE, NODE_ID_PERFORM_SCENE, NODE_ID_THEATER_DIALOG_TASK_NODE,
            NODE_ID_BINARY_DATA_PROVIDER, NODE_ID_TEXT_FILE_PROVIDER, NODE_ID_HISTORY_BACK_TASK_NODE,
            NODE_ID_HISTORY_NEXT_TASK_NODE, NODE_ID_OPEN_URL_TASK_NODE, NODE_ID_TASK_GROUP_NODE, NODE_ID_TASK_EXECUTION_TASK_NODE,
            NODE_ID_JAVA_CLASS_NODE, NODE_ID_GENERIC_JAVA_CLASS_NODE, NODE_ID_USER_DEFINED_DATA_TYPE, NODE_ID_DATA_STRUCTURE_NODE,
            NODE_ID_DESCRIPTION_NODE, NODE_ID_IDE_LIST_NODE, NODE_ID_IDE_MAP_NODE, NODE_ID_IDE_SET_NODE,
            NODE_ID_IDE_FIELD_NODE, NODE_ID_IDE_TABLE_NODE, NODE_ID_VARIABLE_NODE, NODE_ID_JDBC_CONNECTION_NODE, NODE_ID_MDX_CONNECTION_NODE,
            NODE_ID_MS_ANALYSIS_SERVICES_CONNECTION_NODE, NODE_ID_CALNOLIO_MDX_CONNECTION_NODE,
            NODE_ID_CALNOLIO_RQL_CONNECTION_NODE, NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE,
            NODE_ID_SMTP_CONNECTION_NODE, NODE_ID_EXCEL_CONNECTION_NODE, NODE_ID_FILE_SYSTEM_CONNECTION_NODE,
            NODE_ID_HTTP_CONNECTION_NODE, NODE_ID_THEATRE_NODE, NODE_ID_IDE_SCENE_NODE, NODE_ID_TIMER_NODE,
            NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE, NODE_ID_ANALYSIS_SERVICES_CUBE_NODE,
            NODE_ID_JDBC_DATA_MODEL_NODE, NODE_ID_JDBC_DATA_MODEL_TABLE_NODE, NODE_ID_TABLE_RELATION_NODE,
            NODE_ID_TABLE_INDEX_NODE));
    return map;
  }

  /**
   * Registers one builder per node type of this service. The map passed in is forwarded to every
   * builder unchanged as its idCache. Each call names the IDEVersion passed on with the node, the
   * node class, its NodeClassType, the default and import constructors, and the initializer of its
   * edit controller properties.
   */
  @Override
  protected void appendNodeMetaInfoBuilders(List<IDENodeMetaInfoBuilder> builders,
      Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> map) {
    // Builders created without a supplier use the plain createNodeMetaInfoBuilder overload. The
    // "WithSupplier" variant adds a NewNodeParameterSupplier that is used when a new node is
    // created.
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_METHOD_NODE, IDEVersion.V105, JavaMethodNode.class, NodeClassType.NONE,
        JavaMethodNode::new, JavaMethodNode::new, JavaMethodNode::initEditControllerProperties));
    // A constructor node is created with a ParentNameNewNodeParameterSupplier, unlike ordinary
    // Java method nodes.
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_JAVA_CONSTRUCTOR_NODE, IDEVersion.V107, JavaConstructorNode.class,
        NodeClassType.NONE, JavaConstructorNode::new, JavaConstructorNode::new, new ParentNameNewNodeParameterSupplier(),
        JavaConstructorNode::initEditControllerProperties));
    // Each builder passes the same ::new reference twice. Java resolves it once against
    // IDENodeDefaultConstructor and once against IDENodeImportConstructor, so the two arguments
    // can select different constructors of the node class. Every connection builder, from this one
    // down to the HTTP connection builder, uses NodeClassType.CONNECTION. All of them pass
    // IDEVersion.V105 except the single one that passes V1910.
    builders.add(
        createMetaInfoBuilder(map, NODE_ID_JDBC_CONNECTION_NODE, IDEVersion.V105, JDBCConnectionNode.class,
            NodeClassType.CONNECTION, JDBCConnectionNode::new, JDBCConnectionNode::new,
            JDBCConnectionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_SMTP_CONNECTION_NODE, IDEVersion.V105, SMTPConnectionNode.class,
        NodeClassType.CONNECTION, SMTPConnectionNode::new, SMTPConnectionNode::new, SMTPConnectionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_MDX_CONNECTION_NODE, IDEVersion.V105, MDXConnectionNode.class,
        NodeClassType.CONNECTION, MDXConnectionNode::new, MDXConnectionNode::new, MDXConnectionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_MS_ANALYSIS_SERVICES_CONNECTION_NODE, IDEVersion.V105, MSAnalysisServicesConnectionNode.class,
        NodeClassType.CONNECTION, MSAnalysisServicesConnectionNode::new, MSAnalysisServicesConnectionNode::new,
        MSAnalysisServicesConnectionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_EXCEL_CONNECTION_NODE, IDEVersion.V105, ExcelConnectionNode.class,
        NodeClassType.CONNECTION, ExcelConnectionNode::new, ExcelConnectionNode::new, ExcelConnectionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_CALNOLIO_RQL_CONNECTION_NODE, IDEVersion.V105, CalnoLioRQLConnectionNode.class,
        NodeClassType.CONNECTION, CalnoLioRQLConnectionNode::new, CalnoLioRQLConnectionNode::new, CalnoLioRQLConnectionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_CALNOLIO_MDX_CONNECTION_NODE, IDEVersion.V105, CalnoLioMDXConnectionNode.class,
        NodeClassType.CONNECTION, CalnoLioMDXConnectionNode::new, CalnoLioMDXConnectionNode::new, CalnoLioMDXConnectionNode::initEditControllerProperties));
    // This is the only builder in this list registered with IDEVersion.V1910.
    builders.add(
        createMetaInfoBuilder(map, NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE, IDEVersion.V1910, CalnoLioHttpConnectionNode.class,
            NodeClassType.CONNECTION, CalnoLioHttpConnectionNode::new, CalnoLioHttpConnectionNode::new,
            CalnoLioHttpConnectionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_FILE_SYSTEM_CONNECTION_NODE, IDEVersion.V105, FileSystemConnectionNode.class,
        NodeClassType.CONNECTION, FileSystemConnectionNode::new, FileSystemConnectionNode::new, FileSystemConnectionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_HTTP_CONNECTION_NODE, IDEVersion.V105, HTTPConnectionNode.class,
        NodeClassType.CONNECTION, HTTPConnectionNode::new, HTTPConnectionNode::new, HTTPConnectionNode::initEditControllerProperties));
    // ScriptMainClass is the only builder here typed SCRIPT_MAIN. AppMainClass, further down, is
    // typed NONE. Code that filters by NodeClassType therefore treats the two main classes
    // differently, even though their IDs share legacy handler objects at the 1.07 and 1.09 steps.
    builders.add(createMetaInfoBuilder(map, NODE_ID_SCRIPT_MAIN_CLASS, IDEVersion.V105, ScriptMainClass.class,
        NodeClassType.SCRIPT_MAIN, ScriptMainClass::new, ScriptMainClass::new, ScriptMainClass::initEditControllerProperties));
    // The Java task, Java code provider, Java code transformer, generic Java class, Java class and
    // data structure builders are the only ones here that pass IDEVersion.V1811. The task,
    // provider, transformer and class IDs among them are also the ones the Java environment
    // handlers target, together with the legacy node and the two Java data node IDs.
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_TASK_NODE, IDEVersion.V1811, JavaTaskNode.class,
        NodeClassType.TASK, JavaTaskNode::new, JavaTaskNode::new, JavaTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_PROVIDER_NODE, IDEVersion.V1811, JavaCodeProviderNode.class,
        NodeClassType.TASK, JavaCodeProviderNode::new, JavaCodeProviderNode::new, JavaCodeProviderNode::initEditControllerProperties));
    // Unlike the Java code provider just above, which is typed TASK, this builder is typed
    // TRANSFORMER, like every other builder whose class name ends in TransformerNode. The
    // primitive data type handler and both Java environment handlers cover the provider and
    // transformer IDs alike.
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_TRANSFORMER_NODE, IDEVersion.V1811, JavaCodeTransformerNode.class,
        NodeClassType.TRANSFORMER, JavaCodeTransformerNode::new, JavaCodeTransformerNode::new, JavaCodeTransformerNode::initEditControllerProperties));
    // DEFINED_DATA_TYPE_NODE is used by this builder only. The ID is offered under the package
    // node and has no ID-keyed legacy handler here.
    builders.add(createMetaInfoBuilder(map, NODE_ID_USER_DEFINED_DATA_TYPE, IDEVersion.V105, UserDefinedDataIDENode.class,
        NodeClassType.DEFINED_DATA_TYPE_NODE, UserDefinedDataIDENode::new, UserDefinedDataIDENode::new,
        UserDefinedDataIDENode::initEditControllerProperties));
    // The list, map and set builders are the only ones here typed COLLECTION. COLLECTION is the
    // NodeClassType that the collection reference method node's ReferenceNewNodeParameterSupplier
    // names when a new reference method node is created.
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_LIST_NODE, IDEVersion.V105, IDEListNode.class,
        NodeClassType.COLLECTION, IDEListNode::new, IDEListNode::new, IDEListNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_MAP_NODE, IDEVersion.V105, IDEMapNode.class,
        NodeClassType.COLLECTION, IDEMapNode::new, IDEMapNode::new, IDEMapNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_SET_NODE, IDEVersion.V105, IDESetNode.class,
        NodeClassType.COLLECTION, IDESetNode::new, IDESetNode::new, IDESetNode::initEditControllerProperties));
    // The class registered for NODE_ID_IDE_LABEL_NODE is IDETextNode. Code that looks up this node
    // type by class therefore meets IDETextNode, not a class named after the constant.
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_LABEL_NODE, IDEVersion.V105, IDETextNode.class,
        NodeClassType.UI, IDETextNode::new, IDETextNode::new, IDETextNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_LINE_NODE, IDEVersion.V105, IDELineNode.class,
        NodeClassType.UI, IDELineNode::new, IDELineNode::new, IDELineNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_ACTION_NODE, IDEVersion.V105, IDEActionNode.class,
        NodeClassType.UI, IDEActionNode::new, IDEActionNode::new, IDEActionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_MENU_NODE, IDEVersion.V105, IDEMenuNode.class,
        NodeClassType.UI, IDEMenuNode::new, IDEMenuNode::new, IDEMenuNode::initEditControllerProperties));
    // IDEFieldNode is the only builder here typed FIELD. The field view's optional supplier and
    // the field reference method node's mandatory supplier both name FIELD as the class they ask
    // for.
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_FIELD_NODE, IDEVersion.V105, IDEFieldNode.class,
        NodeClassType.FIELD, IDEFieldNode::new, IDEFieldNode::new, IDEFieldNode::initEditControllerProperties));
    // IDETableNode is the only builder typed TABLE. Both the table view's supplier list and the
    // table reference method node's supplier name TABLE. At the 1.11 and 1.12 steps this ID also
    // receives the column meta data handler that shares the name-to-identifier map.
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_TABLE_NODE, IDEVersion.V105, IDETableNode.class,
        NodeClassType.TABLE, IDETableNode::new, IDETableNode::new, IDETableNode::initEditControllerProperties));
    // The optional reference supplier asks for a node of class FIELD. The null argument is passed
    // as the supplier's third parameter, and "keyFieldNode" names the property that receives the
    // choice.
    builders.add(
        createMetaInfoBuilderWithSupplier(map, NODE_ID_FIELD_VIEW_NODE, IDEVersion.V105, IDEFieldViewNode.class,
            NodeClassType.UI, IDEFieldViewNode::new, IDEFieldViewNode::new,
            new OptionalReferenceNewNodeParameterSupplier(
                UIText.DE("Feld:"), NodeClassType.FIELD, null, "keyFieldNode"), IDEFieldViewNode::initEditControllerProperties));
    // The documentation view is the only builder here that passes IDEVersion.V111. No legacy
    // handler is registered for its ID.
    builders.add(
        createMetaInfoBuilder(map, NODE_ID_DOCUMENTATION_VIEW_NODE, IDEVersion.V111, IDEDocumentationViewNode.class,
            NodeClassType.UI, IDEDocumentationViewNode::new, IDEDocumentationViewNode::new,
            IDEDocumentationViewNode::initEditControllerProperties));
    // This is one of four builders that pass IDEVersion.V109. The other three are the period
    // chooser, the IDE element member reference node and the delete RQL resource transformer.
    builders.add(
        createMetaInfoBuilder(map, NODE_ID_WEBVIEW_NODE, IDEVersion.V109, IDEWebviewNode.class, NodeClassType.UI,
            IDEWebviewNode::new, IDEWebviewNode::new, IDEWebviewNode::initEditControllerProperties));
    // This is the same kind of supplier as for field views, but it takes the allowed classes as a
    // list, here holding only TABLE.
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_TABLE_VIEW_NODE, IDEVersion.V105, IDETableViewNode.class,
        NodeClassType.TABLE_VIEW, IDETableViewNode::new, IDETableViewNode::new,
        new OptionalReferenceNewNodeParameterSupplier(
            UIText.DE("Tabelle:"), Collections.singletonList(NodeClassType.TABLE), null, "keyTableNode"),
        IDETableViewNode::initEditControllerProperties));
    // The pivot table is one of six builders that pass IDEVersion.V107. The other five are the
    // constructor, theatre, stage bar, interface and theater dialog task builders. PIVOT_TABLE is
    // used by this builder only.
    builders.add(createMetaInfoBuilder(map, NODE_ID_PIVOT_TABLE_NODE, IDEVersion.V107, PivotTableNode.class, NodeClassType.PIVOT_TABLE,
        PivotTableNode::new, PivotTableNode::new, PivotTableNode::initEditControllerProperties));
    // The constant is spelled THEATRE, while the class and the NodeClassType use THEATER; both
    // refer to this one builder. The same ID receives the dashboard children handlers at the 1.11
    // and 1.12 steps.
    builders.add(createMetaInfoBuilder(map, NODE_ID_THEATRE_NODE, IDEVersion.V107, IDETheaterNode.class, NodeClassType.THEATER,
        IDETheaterNode::new, IDETheaterNode::new, IDETheaterNode::initEditControllerProperties));
    // DIAGRAM is used by this builder only. Legend, image, line, action, menu and panel nodes
    // around it are all typed UI instead.
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_DIAGRAM_NODE, IDEVersion.V105, IDEDiagramNode.class,
        NodeClassType.DIAGRAM, IDEDiagramNode::new, IDEDiagramNode::new, IDEDiagramNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_LEGEND_NODE, IDEVersion.V105, IDELegendNode.class,
        NodeClassType.UI, IDELegendNode::new, IDELegendNode::new, IDELegendNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_IMAGE_NODE, IDEVersion.V105, IDEImageNode.class,
        NodeClassType.UI, IDEImageNode::new, IDEImageNode::new, IDEImageNode::initEditControllerProperties));
    // Stage and stage bar have separate types, STAGE and STAGE_BAR. Stage is built with V105 and
    // stage bar with V107. Neither ID is in the package node's addable list.
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_STAGE_NODE, IDEVersion.V105, IDEStageNode.class,
        NodeClassType.STAGE, IDEStageNode::new, IDEStageNode::new, IDEStageNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_STAGE_BAR_NODE, IDEVersion.V107, IDEStageBarNode.class,
        NodeClassType.STAGE_BAR, IDEStageBarNode::new, IDEStageBarNode::new, IDEStageBarNode::initEditControllerProperties));
    // The scene ID is both offered under the package node and registered for the dashboard
    // children handlers at the 1.11 and 1.12 steps.
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_SCENE_NODE, IDEVersion.V105, IDESceneNode.class,
        NodeClassType.SCENE, IDESceneNode::new, IDESceneNode::new, IDESceneNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_IDE_PANEL_NODE, IDEVersion.V105, IDEPanelNode.class,
        NodeClassType.UI, IDEPanelNode::new, IDEPanelNode::new, IDEPanelNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_PERIOD_CHOOSER_NODE, IDEVersion.V109, IDEPeriodChooserNode.class,
      NodeClassType.UI, IDEPeriodChooserNode::new, IDEPeriodChooserNode::new, IDEPeriodChooserNode::initEditControllerProperties));
    // Typed NONE, unlike ScriptMainClass, which is typed SCRIPT_MAIN. Both IDs still receive the
    // same UsesImdbModuleLegacyHandler and DeploymentClassLegacyHandler objects.
    builders.add(createMetaInfoBuilder(map, NODE_ID_APP_MAIN_CLASS, IDEVersion.V105, AppMainClass.class,
        NodeClassType.NONE, AppMainClass::new, AppMainClass::new, AppMainClass::initEditControllerProperties));
    // Timer start and stop are typed TASK, while TimerNode below is typed TIMER. All three IDs are
    // in the package node's addable list.
    builders.add(createMetaInfoBuilder(map, NODE_ID_TIMER_START_NODE, IDEVersion.V105, TimerStartNode.class,
        NodeClassType.TASK, TimerStartNode::new, TimerStartNode::new, TimerStartNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_TIMER_STOP_NODE, IDEVersion.V105, TimerStopNode.class,
        NodeClassType.TASK, TimerStopNode::new, TimerStopNode::new, TimerStopNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_TIMER_NODE, IDEVersion.V105, TimerNode.class,
        NodeClassType.TIMER, TimerNode::new, TimerNode::new, TimerNode::initEditControllerProperties));
    // In this group, each builder has its own NodeClassType except the attribute and element
    // attribute builders, which share ATTRIBUTE. Only the data model and cube IDs are offered
    // under the package node. The data model and dimension IDs receive children-to-reference
    // handlers at the 1.11 and 1.12 steps.
    builders.add(createMetaInfoBuilder(map, NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE, IDEVersion.V105,
        AnalysisServicesDataModelNode.class, NodeClassType.ANALYSIS_DATA_MODEL, 
        AnalysisServicesDataModelNode::new, AnalysisServicesDataModelNode::new, 
        AnalysisServicesDataModelNode::initEditControllerProperties));
    builders.add(
        createMetaInfoBuilder(map, NODE_ID_ANALYSIS_SERVICES_CUBE_NODE, IDEVersion.V105, AnalysisServicesCubeNode.class,
            NodeClassType.ANALYSIS_CUBE_ELEMENT, AnalysisServicesCubeNode::new, AnalysisServicesCubeNode::new,
            AnalysisServicesCubeNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ANALYSIS_SERVICES_CALCULATED_MEMBER_NODE,
        IDEVersion.V105, AnalysisServiceCalculatedMemberNode.class, NodeClassType.CALCULATED_ELEMENT,
        AnalysisServiceCalculatedMemberNode::new, AnalysisServiceCalculatedMemberNode::new,
        AnalysisServiceCalculatedMemberNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE, IDEVersion.V105,
        AnalysisServicesDimensionNode.class, NodeClassType.DIMENSION_ELEMENT,
        AnalysisServicesDimensionNode::new, AnalysisServicesDimensionNode::new,
        AnalysisServicesDimensionNode::initEditControllerProperties));
    // Attribute and element attribute nodes both use ATTRIBUTE. Code that filters by that type
    // cannot tell them apart without checking the node class.
    builders.add(
        createMetaInfoBuilder(map, NODE_ID_ATTRIBUTE_NODE, IDEVersion.V105, AttributeNode.class, NodeClassType.ATTRIBUTE,
            AttributeNode::new, AttributeNode::new, AttributeNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ELEMENT_ATTRIBUTE_NODE, IDEVersion.V105,
        ElementAttributeNode.class, NodeClassType.ATTRIBUTE, ElementAttributeNode::new,
        ElementAttributeNode::new, ElementAttributeNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ATTRIBUTE_HIERACHY_NODE, IDEVersion.V105,
        AttributeHierarchyNode.class, NodeClassType.ATTRIBUTE_HIERARCHY, AttributeHierarchyNode::new,
        AttributeHierarchyNode::new, AttributeHierarchyNode::initEditControllerProperties));
    // The JDBC data model, data model table, index and relation builders use JDBC_DATA_MODEL,
    // DATA_MODEL_TABLE, INDEX and DATA_MODEL_TABLE_RELATION. All four IDs are in the package
    // node's addable list.
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_DATA_MODEL_NODE, IDEVersion.V105, JDBCDataModelNode.class,
        NodeClassType.JDBC_DATA_MODEL, JDBCDataModelNode::new, JDBCDataModelNode::new,
        JDBCDataModelNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_DATA_MODEL_TABLE_NODE, IDEVersion.V105, JDBCDataModelTableNode.class,
        NodeClassType.DATA_MODEL_TABLE, JDBCDataModelTableNode::new, JDBCDataModelTableNode::new,
        JDBCDataModelTableNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_TABLE_INDEX_NODE, IDEVersion.V105, TableIndexNode.class,
        NodeClassType.INDEX, TableIndexNode::new, TableIndexNode::new,
        TableIndexNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_TABLE_RELATION_NODE, IDEVersion.V105, JDBCTableRelationNode.class,
        NodeClassType.DATA_MODEL_TABLE_RELATION, JDBCTableRelationNode::new, JDBCTableRelationNode::new,
        JDBCTableRelationNode::initEditControllerProperties));
    // The import, reference import, member variable and interface builders are typed NONE, as are
    // the method and constructor builders. None of these IDs is offered under the package node.
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_IMPORT_NODE, IDEVersion.V105, JavaImportNode.class,
        NodeClassType.NONE, JavaImportNode::new, JavaImportNode::new, JavaImportNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_REFERENCE_IMPORT_NODE, IDEVersion.V105,
        JavaImportPerReferenceNode.class, NodeClassType.NONE, JavaImportPerReferenceNode::new,
        JavaImportPerReferenceNode::new, JavaImportPerReferenceNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_MEMBER_VARIABLE_NODE, IDEVersion.V105, JavaMemberVariableNode.class,
        NodeClassType.NONE, JavaMemberVariableNode::new, JavaMemberVariableNode::new, JavaMemberVariableNode::initEditControllerProperties));
    // Built with IDEVersion.V107, like the constructor builder, while the other Java member
    // builders around it pass V105.
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_INTERFACE_NODE, IDEVersion.V107, JavaInterfaceNode.class,
        NodeClassType.NONE, JavaInterfaceNode::new, JavaInterfaceNode::new, JavaInterfaceNode::initEditControllerProperties));
    // The allowed classes are a copy of NodeClassType.NODE_USABILITY. The candidates are further
    // restricted to nodes that implement JavaCodeReferenceableIDENode, checked through
    // Class::isInstance.
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_JAVA_IDE_ELEMENT_MEMBER_REFERENCE_NODE, IDEVersion.V109,
        JavaIDEElementReferenceMemberNode.class, NodeClassType.NONE, JavaIDEElementReferenceMemberNode::new,
        JavaIDEElementReferenceMemberNode::new, new ReferenceNewNodeParameterSupplier(
            UIText.DE("IDE-Element:"), new ArrayList<>(NodeClassType.NODE_USABILITY), JavaCodeReferenceableIDENode.class::isInstance, "propertyFieldReference"),
            JavaIDEElementReferenceMemberNode::initEditControllerProperties));
    // The reference method nodes below use a mandatory ReferenceNewNodeParameterSupplier. The
    // field, table, collection and variable variants store their choice in
    // "propertyFieldReference", while the execute task variant uses "propertyTaskNode".
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE, IDEVersion.V105,
        JavaFieldReferenceMethodNode.class, NodeClassType.NONE, JavaFieldReferenceMethodNode::new,
        JavaFieldReferenceMethodNode::new, new ReferenceNewNodeParameterSupplier(
            UIText.DE("Feld:"), NodeClassType.FIELD, null, "propertyFieldReference"), JavaFieldReferenceMethodNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE, IDEVersion.V105,
        JavaTableReferenceMethodNode.class, NodeClassType.NONE, JavaTableReferenceMethodNode::new,
        JavaTableReferenceMethodNode::new, new ReferenceNewNodeParameterSupplier(
            UIText.DE("Tabelle (DE:Darstellung):"), NodeClassType.TABLE, null, "propertyFieldReference"), JavaTableReferenceMethodNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE, IDEVersion.V105,
        JavaCollectionReferenceMethodNode.class, NodeClassType.NONE, JavaCollectionReferenceMethodNode::new,
        JavaCollectionReferenceMethodNode::new, new ReferenceNewNodeParameterSupplier(
            UIText.DE("Collection:"), NodeClassType.COLLECTION, null, "propertyFieldReference"), JavaCollectionReferenceMethodNode::initEditControllerProperties));
    // Unlike the field, table, collection and variable reference method nodes, which are typed
    // NONE, this node is itself typed TASK. Its supplier asks for a TASK node and stores the
    // choice in "propertyTaskNode".
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE, IDEVersion.V105,
        JavaExecuteTaskMethodNode.class, NodeClassType.TASK, JavaExecuteTaskMethodNode::new,
        JavaExecuteTaskMethodNode::new, new ReferenceNewNodeParameterSupplier(
            UIText.DE("Aufgabe:"), NodeClassType.TASK, null, "propertyTaskNode"), JavaExecuteTaskMethodNode::initEditControllerProperties));
    // Every provider builder from here on is typed TASK. The SQL, RQL and MDX query providers are
    // offered under the package node, while their dependent statement nodes below are not.
    builders.add(createMetaInfoBuilder(map, NODE_ID_SQL_QUERY_PROVIDER_NODE, IDEVersion.V105, SQLQueryProviderNode.class,
        NodeClassType.TASK, SQLQueryProviderNode::new, SQLQueryProviderNode::new, SQLQueryProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_RQL_QUERY_PROVIDER_NODE, IDEVersion.V105, RQLQueryProviderNode.class,
        NodeClassType.TASK, RQLQueryProviderNode::new, RQLQueryProviderNode::new, RQLQueryProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_MDX_QUERY_PROVIDER_NODE, IDEVersion.V105, MDXQueryProviderNode.class,
        NodeClassType.TASK, MDXQueryProviderNode::new, MDXQueryProviderNode::new, MDXQueryProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_SCRIPT_TABLE_PROVIDER_NODE, IDEVersion.V105, ScriptTableProviderNode.class,
        NodeClassType.TASK, ScriptTableProviderNode::new, ScriptTableProviderNode::new, ScriptTableProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_FIELD_PROVIDER_NODE, IDEVersion.V105, FieldProviderNode.class,
        NodeClassType.TASK, FieldProviderNode::new, FieldProviderNode::new, FieldProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_VARIABLE_PROVIDER_NODE, IDEVersion.V105, VariableProviderNode.class,
        NodeClassType.TASK, VariableProviderNode::new, VariableProviderNode::new, VariableProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_OPEN_CONNECTION_NODE, IDEVersion.V105, OpenConnectionTaskNode.class,
        NodeClassType.TASK, OpenConnectionTaskNode::new, OpenConnectionTaskNode::new,
        OpenConnectionTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_CLOSE_CONNECTION_NODE, IDEVersion.V105, CloseConnectionTaskNode.class,
        NodeClassType.TASK, CloseConnectionTaskNode::new, CloseConnectionTaskNode::new,
        CloseConnectionTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_SEND_EMAIL_TASK_NODE, IDEVersion.V105, SendEmailTaskNode.class,
        NodeClassType.TASK, SendEmailTaskNode::new, SendEmailTaskNode::new, SendEmailTaskNode::initEditControllerProperties));
    // The SQL, RQL and MDX dependent statement builders are typed NONE and pass V105. No legacy
    // handler is registered for any of the three IDs.
    builders.add(createMetaInfoBuilder(map, NODE_ID_SQL_DEPENDENT_QUERY_NODE, IDEVersion.V105, SQLDependentStatementNode.class,
        NodeClassType.NONE, SQLDependentStatementNode::new, SQLDependentStatementNode::new,
        SQLDependentStatementNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_RQL_DEPENDENT_QUERY_NODE, IDEVersion.V105, RQLDependentStatementNode.class,
        NodeClassType.NONE, RQLDependentStatementNode::new, RQLDependentStatementNode::new,
        RQLDependentStatementNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_MDX_DEPENDENT_QUERY_NODE, IDEVersion.V105, MDXDependentStatementNode.class,
        NodeClassType.NONE, MDXDependentStatementNode::new, MDXDependentStatementNode::new,
        MDXDependentStatementNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_COPY_DATABASE_NODE, IDEVersion.V105, JDBCCopyDatabaseNode.class,
        NodeClassType.TASK, JDBCCopyDatabaseNode::new, JDBCCopyDatabaseNode::new, JDBCCopyDatabaseNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_OPEN_FILE_EXTERNALLY_NODE, IDEVersion.V105, OpenFileExternallyTaskNode.class,
        NodeClassType.TASK, OpenFileExternallyTaskNode::new, OpenFileExternallyTaskNode::new,
        OpenFileExternallyTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_COPY_TABLES_NODE, IDEVersion.V105, JDBCCopyTableNode.class,
        NodeClassType.TASK, JDBCCopyTableNode::new, JDBCCopyTableNode::new, JDBCCopyTableNode::initEditControllerProperties));
    // The generic Java class is typed GENERIC_JAVA_CLASS and the Java class below is typed JAVA.
    // Both pass IDEVersion.V1811 and are in the addable list, but only the Java class ID receives
    // legacy handlers.
    builders.add(createMetaInfoBuilder(map, NODE_ID_GENERIC_JAVA_CLASS_NODE, IDEVersion.V1811, GenericJavaClassNode.class,
        NodeClassType.GENERIC_JAVA_CLASS, GenericJavaClassNode::new, GenericJavaClassNode::new, GenericJavaClassNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JAVA_CLASS_NODE, IDEVersion.V1811, JavaClassNode.class,
        NodeClassType.JAVA, JavaClassNode::new, JavaClassNode::new, JavaClassNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_DROP_TABLE_NODE, IDEVersion.V105, JDBCDropTableNode.class,
        NodeClassType.TASK, JDBCDropTableNode::new, JDBCDropTableNode::new, JDBCDropTableNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_DELETE_RESOURCE_NODE, IDEVersion.V105, DeleteResourceTaskNode.class,
        NodeClassType.TASK, DeleteResourceTaskNode::new, DeleteResourceTaskNode::new,
        DeleteResourceTaskNode::initEditControllerProperties));
    // DESCRIPTION is used by this builder only. At the V1905 step, this ID is the only one to
    // receive Brexit1905LegacyHandler.
    builders.add(createMetaInfoBuilder(map, NODE_ID_DESCRIPTION_NODE, IDEVersion.V105, IDEDescriptionNode.class,
        NodeClassType.DESCRIPTION, IDEDescriptionNode::new, IDEDescriptionNode::new,
        IDEDescriptionNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_TRANSFORMER_BRANCH_NODE, IDEVersion.V105, TransformerBranchNode.class,
        NodeClassType.TRANSFORMER, TransformerBranchNode::new, TransformerBranchNode::new,
        TransformerBranchNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE, IDEVersion.V105, CreateRQLResourceTransformerNode.class,
        NodeClassType.TRANSFORMER, CreateRQLResourceTransformerNode::new, CreateRQLResourceTransformerNode::new,
        CreateRQLResourceTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE, IDEVersion.V105, UpdateRQLResourceTransformerNode.class,
        NodeClassType.TRANSFORMER, UpdateRQLResourceTransformerNode::new, UpdateRQLResourceTransformerNode::new,
        UpdateRQLResourceTransformerNode::initEditControllerProperties));
    // Built with IDEVersion.V109. Unlike the create and update RQL resource transformers beside
    // it, no legacy handler is registered for this ID in any step.
    builders.add(createMetaInfoBuilder(map, NODE_ID_DELETE_RQL_RESOURCE_TRANSFORMER_NODE, IDEVersion.V109, DeleteRQLResourceTransformerNode.class,
        NodeClassType.TRANSFORMER, DeleteRQLResourceTransformerNode::new, DeleteRQLResourceTransformerNode::new,
        DeleteRQLResourceTransformerNode::initEditControllerProperties));
    // This ID gets the version108 ServiceResourceToRQLStatementLegacyHandler bare at the 1.08
    // step. At the 1.09 step it gets the version109 class of the same simple name, wrapped and
    // gated by that class's needsToBeConverted.
    builders.add(createMetaInfoBuilder(map, NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE, IDEVersion.V105, ExecuteRQLServiceTransformerNode.class,
        NodeClassType.TRANSFORMER, ExecuteRQLServiceTransformerNode::new, ExecuteRQLServiceTransformerNode::new,
        ExecuteRQLServiceTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_SORT_DATA_ROWS_TRANSFORMER_NODE, IDEVersion.V105, SortDataRowsTransformerNode.class,
        NodeClassType.TRANSFORMER, SortDataRowsTransformerNode::new, SortDataRowsTransformerNode::new,
        SortDataRowsTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_FILL_TABLE_TRANSFORMER_NODE, IDEVersion.V105, FillTableTransformerNode.class,
        NodeClassType.TRANSFORMER, FillTableTransformerNode::new, FillTableTransformerNode::new,
        FillTableTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_INSERT_TRANSFORMER_NODE, IDEVersion.V105, JDBCInsertTransformerNode.class,
        NodeClassType.TRANSFORMER, JDBCInsertTransformerNode::new, JDBCInsertTransformerNode::new,
        JDBCInsertTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_UPDATE_TRANSFORMER_NODE, IDEVersion.V105, JDBCUpdateTransformerNode.class,
        NodeClassType.TRANSFORMER, JDBCUpdateTransformerNode::new, JDBCUpdateTransformerNode::new,
        JDBCUpdateTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE, IDEVersion.V105, InsertVariableTransformerNode.class,
        NodeClassType.TRANSFORMER, InsertVariableTransformerNode::new, InsertVariableTransformerNode::new,
        InsertVariableTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_FIELD_TRANSFORMER_NODE, IDEVersion.V105, FieldTransformerNode.class,
        NodeClassType.TRANSFORMER, FieldTransformerNode::new, FieldTransformerNode::new,
        FieldTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE, IDEVersion.V105, RowToColumnTransformerNode.class,
        NodeClassType.TRANSFORMER, RowToColumnTransformerNode::new, RowToColumnTransformerNode::new,
        RowToColumnTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE, IDEVersion.V105, ColumnToRowTransformerNode.class,
        NodeClassType.TRANSFORMER, ColumnToRowTransformerNode::new, ColumnToRowTransformerNode::new,
        ColumnToRowTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_INSERT_VALUE_TRANSFORMER_NODE, IDEVersion.V105, InsertValueTransformerNode.class,
        NodeClassType.TRANSFORMER, InsertValueTransformerNode::new, InsertValueTransformerNode::new,
        InsertValueTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE, IDEVersion.V105, InsertElementAttributeTransformerNode.class,
        NodeClassType.TRANSFORMER, InsertElementAttributeTransformerNode::new, InsertElementAttributeTransformerNode::new,
        InsertElementAttributeTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE, IDEVersion.V105, ChangeOutputTransformerNode.class,
        NodeClassType.TRANSFORMER, ChangeOutputTransformerNode::new, ChangeOutputTransformerNode::new,
        ChangeOutputTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_FILTER_DATA_ROWS_TRANSFORMER_NODE, IDEVersion.V105, FilterDataRowsTransformerNode.class,
        NodeClassType.TRANSFORMER, FilterDataRowsTransformerNode::new, FilterDataRowsTransformerNode::new,
        FilterDataRowsTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_REMOVE_DUPLICATES_TRANSFORMER_NODE, IDEVersion.V105, RemoveDuplicatesTransformerNode.class,
        NodeClassType.TRANSFORMER, RemoveDuplicatesTransformerNode::new, RemoveDuplicatesTransformerNode::new,
        RemoveDuplicatesTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_AGGREGATE_VALUE_TRANSFORMER_NODE, IDEVersion.V105, AggregateValueTransformerNode.class,
        NodeClassType.TRANSFORMER, AggregateValueTransformerNode::new, AggregateValueTransformerNode::new,
        AggregateValueTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE, IDEVersion.V105, LoadAccountLinesTransformerNode.class,
        NodeClassType.TRANSFORMER, LoadAccountLinesTransformerNode::new, LoadAccountLinesTransformerNode::new,
        LoadAccountLinesTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_LOAD_POSTING_TRANSFORMER_NODE, IDEVersion.V105, LoadPostingTransformerNode.class,
        NodeClassType.TRANSFORMER, LoadPostingTransformerNode::new, LoadPostingTransformerNode::new,
        LoadPostingTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE, IDEVersion.V105, LoadPostingLinesTransformerNode.class,
        NodeClassType.TRANSFORMER, LoadPostingLinesTransformerNode::new, LoadPostingLinesTransformerNode::new,
        LoadPostingLinesTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_SEND_EMAIL_TRANSFORMER_NODE, IDEVersion.V105, SendEmailTransformerNode.class,
        NodeClassType.TRANSFORMER, SendEmailTransformerNode::new, SendEmailTransformerNode::new,
        SendEmailTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_FIXED_WIDTH_TEXT_TRANSFORMER_NODE, IDEVersion.V105, FixedWidthTextTransformerNode.class,
        NodeClassType.TRANSFORMER, FixedWidthTextTransformerNode::new, FixedWidthTextTransformerNode::new,
        FixedWidthTextTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_XML_TEXT_TRANSFORMER_NODE, IDEVersion.V105, XMLTextTransformerNode.class,
        NodeClassType.TRANSFORMER, XMLTextTransformerNode::new, XMLTextTransformerNode::new,
        XMLTextTransformerNode::initEditControllerProperties));
    // The CSV text transformer and the task execution task are the only builders that pass
    // IDEVersion.V108. This ID gets CSVTransformerLegacyHandler twice at the V1801 step and no
    // byte order mark handler.
    builders.add(createMetaInfoBuilder(map, NODE_ID_CSV_TEXT_TRANSFORMER_NODE, IDEVersion.V108, CSVTextTransformerNode.class,
      NodeClassType.TRANSFORMER, CSVTextTransformerNode::new, CSVTextTransformerNode::new,
      CSVTextTransformerNode::initEditControllerProperties));
    // The CSV file transformer receives the byte order mark handler at the 1.10, 1.11 and 1.12
    // steps, and CSVLoaderLegacyHandler, gated and bare, at the V1801 step.
    builders.add(createMetaInfoBuilder(map, NODE_ID_CSV_FILE_TRANSFORMER, IDEVersion.V105, CSVFileTransformerNode.class,
        NodeClassType.TRANSFORMER, CSVFileTransformerNode::new, CSVFileTransformerNode::new,
        CSVFileTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_XML_TRANSFORMER_NODE, IDEVersion.V105, XMLTransformerNode.class,
        NodeClassType.TRANSFORMER, XMLTransformerNode::new, XMLTransformerNode::new,
        XMLTransformerNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_CLEAR_FIELDS_AND_TABLES_TASK_NODE, IDEVersion.V105, ClearFieldsAndTablesTaskNode.class,
        NodeClassType.TASK, ClearFieldsAndTablesTaskNode::new, ClearFieldsAndTablesTaskNode::new,
        ClearFieldsAndTablesTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ANALYSIS_SERVICES_CREATE_DB_NODE, IDEVersion.V105, AnalysisServicesCreateDatabaseNode.class,
        NodeClassType.TASK, AnalysisServicesCreateDatabaseNode::new, AnalysisServicesCreateDatabaseNode::new,
        AnalysisServicesCreateDatabaseNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ANALYSIS_SERVICES_DELETE_DB_NODE, IDEVersion.V105, AnalysisServicesDeleteDatabaseNode.class,
        NodeClassType.TASK, AnalysisServicesDeleteDatabaseNode::new, AnalysisServicesDeleteDatabaseNode::new,
        AnalysisServicesDeleteDatabaseNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ANALYSIS_SERVICES_PROCESS_MODEL_NODE, IDEVersion.V105, AnalysisServicesProcessDataModelNode.class,
        NodeClassType.TASK, AnalysisServicesProcessDataModelNode::new, AnalysisServicesProcessDataModelNode::new,
        AnalysisServicesProcessDataModelNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_ANALYSIS_SERVICES_CREATE_MODEL_NODE, IDEVersion.V105, AnalysisServicesCreateDataModelNode.class,
        NodeClassType.TASK, AnalysisServicesCreateDataModelNode::new, AnalysisServicesCreateDataModelNode::new,
        AnalysisServicesCreateDataModelNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, IDEVersion.V105, JDBCExecuteStatementNode.class,
        NodeClassType.TASK, JDBCExecuteStatementNode::new, JDBCExecuteStatementNode::new,
        JDBCExecuteStatementNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_TRUNCATE_TABLE_NODE, IDEVersion.V105, JDBCTruncateTableNode.class,
        NodeClassType.TASK, JDBCTruncateTableNode::new, JDBCTruncateTableNode::new,
        JDBCTruncateTableNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_CREATE_DATAMODEL_NODE, IDEVersion.V105, JDBCCreateDataModelNode.class,
        NodeClassType.TASK, JDBCCreateDataModelNode::new, JDBCCreateDataModelNode::new,
        JDBCCreateDataModelNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_CREATE_TABLE_NODE, IDEVersion.V105, JDBCCreateTableNode.class,
        NodeClassType.TASK, JDBCCreateTableNode::new, JDBCCreateTableNode::new,
        JDBCCreateTableNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_TYPE_META_INFO_NODE, IDEVersion.V105, JDBCTypeMetaInfoProviderNode.class,
        NodeClassType.TASK, JDBCTypeMetaInfoProviderNode::new, JDBCTypeMetaInfoProviderNode::new,
        JDBCTypeMetaInfoProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_COLUMN_META_INFO_NODE, IDEVersion.V105, JDBCColumnMetaInfoProviderNode.class,
        NodeClassType.TASK, JDBCColumnMetaInfoProviderNode::new, JDBCColumnMetaInfoProviderNode::new,
        JDBCColumnMetaInfoProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_JDBC_TABLE_META_INFO_NODE, IDEVersion.V105, JDBCTableMetaInfoProviderNode.class,
        NodeClassType.TASK, JDBCTableMetaInfoProviderNode::new, JDBCTableMetaInfoProviderNode::new,
        JDBCTableMetaInfoProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_EXCEL_SHEET_META_INFO_NODE, IDEVersion.V105, ExcelSheetInfoProviderNode.class,
        NodeClassType.TASK, ExcelSheetInfoProviderNode::new, ExcelSheetInfoProviderNode::new,
        ExcelSheetInfoProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_EXCEL_SHEET_PROVIDER_NODE, IDEVersion.V105, ExcelSheetProviderNode.class,
        NodeClassType.TASK, ExcelSheetProviderNode::new, ExcelSheetProviderNode::new,
        ExcelSheetProviderNode::initEditControllerProperties));
    // The CSV file provider receives the byte order mark handler at the 1.10, 1.11 and 1.12 steps,
    // and CSVProviderLegacyHandler, gated and bare, at the V1801 step.
    builders.add(createMetaInfoBuilder(map, NODE_ID_CSV_FILE_PROVIDER, IDEVersion.V105, CSVFileProviderNode.class,
        NodeClassType.TASK, CSVFileProviderNode::new, CSVFileProviderNode::new,
        CSVFileProviderNode::initEditControllerProperties));
    // The task group builder passes V105, but its ID receives handlers at the 1.11, 1.12 and V1801
    // steps.
    builders.add(createMetaInfoBuilder(map, NODE_ID_TASK_GROUP_NODE, IDEVersion.V105, TaskGroupNode.class,
        NodeClassType.TASK, TaskGroupNode::new, TaskGroupNode::new, TaskGroupNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_BINARY_DATA_PROVIDER, IDEVersion.V105, BinaryDataProviderNode.class,
        NodeClassType.TASK, BinaryDataProviderNode::new, BinaryDataProviderNode::new,
        BinaryDataProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_TEXT_FILE_PROVIDER, IDEVersion.V105, TextFileProviderNode.class,
        NodeClassType.TASK, TextFileProviderNode::new, TextFileProviderNode::new,
        TextFileProviderNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_SET_FIELD_VALUE_TASK_NODE, IDEVersion.V105, SetFieldValuesTaskNode.class,
        NodeClassType.TASK, SetFieldValuesTaskNode::new, SetFieldValuesTaskNode::new,
        SetFieldValuesTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_HISTORY_BACK_TASK_NODE, IDEVersion.V105, HistoryBackTaskNode.class,
        NodeClassType.TASK, HistoryBackTaskNode::new, HistoryBackTaskNode::new,
        HistoryBackTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_HISTORY_NEXT_TASK_NODE, IDEVersion.V105, HistoryNextTaskNode.class,
        NodeClassType.TASK, HistoryNextTaskNode::new, HistoryNextTaskNode::new,
        HistoryNextTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_OPEN_URL_TASK_NODE, IDEVersion.V105, OpenURLTaskNode.class,
        NodeClassType.TASK, OpenURLTaskNode::new, OpenURLTaskNode::new,
        OpenURLTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_EDIT_FILE_TASK_NODE, IDEVersion.V105, EditFileTaskNode.class,
        NodeClassType.TASK, EditFileTaskNode::new, EditFileTaskNode::new,
        EditFileTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_SAVE_FILE_TASK_NODE, IDEVersion.V105, SaveFileTaskNode.class,
        NodeClassType.TASK, SaveFileTaskNode::new, SaveFileTaskNode::new,
        SaveFileTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_LOAD_FILE_TASK_NODE, IDEVersion.V105, LoadFileTaskNode.class,
        NodeClassType.TASK, LoadFileTaskNode::new, LoadFileTaskNode::new,
        LoadFileTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_PERFORM_SCENE, IDEVersion.V105, PerformSceneTaskNode.class,
        NodeClassType.TASK, PerformSceneTaskNode::new, PerformSceneTaskNode::new,
        PerformSceneTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_THEATER_DIALOG_TASK_NODE, IDEVersion.V107, TheaterDialogTaskNode.class,
        NodeClassType.TASK, TheaterDialogTaskNode::new, TheaterDialogTaskNode::new,
        TheaterDialogTaskNode::initEditControllerProperties));
    builders.add(createMetaInfoBuilder(map, NODE_ID_TASK_EXECUTION_TASK_NODE, IDEVersion.V108, TaskExecutionTaskNode.class,
      NodeClassType.TASK, TaskExecutionTaskNode::new, TaskExecutionTaskNode::new,
      TaskExecutionTaskNode::initEditControllerProperties));
    // DATA_STRUCTURE_NODE is used by this builder only, and it passes IDEVersion.V1811. No legacy
    // handler is registered for its ID.
    builders.add(createMetaInfoBuilder(map, NODE_ID_DATA_STRUCTURE_NODE, IDEVersion.V1811, IDEDataStructureNode.class,
      NodeClassType.DATA_STRUCTURE_NODE, IDEDataStructureNode::new, IDEDataStructureNode::new,
      IDEDataStructureNode::initEditControllerProperties));
    // The variable, variable reference method and variable view builders are the only ones that
    // pass IDEVersion.V112. IDEVariableNode is the only builder typed VARIABLE, which both
    // variable suppliers below name.
    builders.add(createMetaInfoBuilder(map, NODE_ID_VARIABLE_NODE, IDEVersion.V112, IDEVariableNode.class,
      NodeClassType.VARIABLE, IDEVariableNode::new, IDEVariableNode::new,
      IDEVariableNode::initEditControllerProperties));
    // Stores its choice in "propertyFieldReference", like the field, table and collection
    // variants. At the 1.12 step it joins their shared name synchronisation handler.
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_VARIABLE_REFERENCE_METHOD_NODE, IDEVersion.V112,
      JavaVariableReferenceMethodNode.class, NodeClassType.NONE, JavaVariableReferenceMethodNode::new,
      JavaVariableReferenceMethodNode::new, new ReferenceNewNodeParameterSupplier(
          UIText.DE("Variable:"), NodeClassType.VARIABLE, null, "propertyFieldReference"), JavaVariableReferenceMethodNode::initEditControllerProperties));
    // Unlike the variable reference method node, the variable view's reference is optional and is
    // stored under "propertyVariableReference".
    builders.add(createMetaInfoBuilderWithSupplier(map, NODE_ID_VARIABLE_VIEW_NODE, IDEVersion.V112,
      IDEVariableViewNode.class, NodeClassType.UI, IDEVariableViewNode::new,
      IDEVariableViewNode::new, new OptionalReferenceNewNodeParameterSupplier(UIText.DE("Variable:"),
          NodeClassType.VARIABLE, null, "propertyVariableReference"), IDEVariableViewNode::initEditControllerProperties));
  }

  /**
   * Each registerVxxx method contributes the conversions of that version step. Registrations are
   * keyed by NodeID, so a handler applies only to nodes with that ID.
   */
  @Override
  protected void registerV105LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // At the 1.05 step only Java method nodes get a handler.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_METHOD_NODE, new DoFlushMethodLegacyHandler());
  }

  /**
   * At this step the identifier handler is registered globally, so it applies to every node rather
   * than to one NodeID.
   */
  @Override
  protected void registerV106LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // Identifier handler for all nodes
    legacyHandler.registerGlobalIDENodeLegacyHandler(new IdentifierNodeLegacyHandler());
    // Register handler for ActionNodes and PeformSceneNodes
    PerformSceneNodeLegacyHandler performSceneNodeLegacyHandler = new PerformSceneNodeLegacyHandler();
    // One shared instance serves both perform-scene nodes and action nodes.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_PERFORM_SCENE, performSceneNodeLegacyHandler);
    // Both IDs map to one object, so a change to PerformSceneNodeLegacyHandler affects action
    // nodes as well as perform-scene nodes.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_ACTION_NODE, performSceneNodeLegacyHandler);

    // Java environment handler for the legacy node and all Java based nodes
    Version106DynamicIDEJavaEnvironmentLegacyHandler dynamicIdeJavaEnvironmentHandler =
        new Version106DynamicIDEJavaEnvironmentLegacyHandler();
    // One Java environment handler instance is registered for the legacy node and for every
    // Java-based node type, including the two Java data node IDs that JavaDataNodeLegacyHandler
    // defines.
    legacyHandler.registerIDENodeLegacyHandler(LEGACY_NODE_ID, dynamicIdeJavaEnvironmentHandler);
    // The two Java data node IDs are constants of JavaDataNodeLegacyHandler, and no builder here
    // uses them. They receive this environment handler at the 1.06 step, while
    // JavaDataNodeLegacyHandler itself is registered for them only at the 1.08 step.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_CLASS_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(JavaDataNodeLegacyHandler.NODE_ID_JAVA_DATA_PROVIDER_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(JavaDataNodeLegacyHandler.NODE_ID_JAVA_DATA_TRANSFORMER_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_PROVIDER_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_TRANSFORMER_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_TASK_NODE, dynamicIdeJavaEnvironmentHandler);
  }

  /**
   * Several IDs, such as NODE_ID_JAVA_CLASS_NODE, receive more than one handler in this method.
   * The handlers are registered in the order of the calls below.
   */
  @Override
  protected void registerV107LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // Dashboard main class
    DashboardMainClassLegacyHandler dashboardMainClassHandler = new DashboardMainClassLegacyHandler();
    // The dashboard main class ID is a constant of the handler class. No builder in this class
    // uses it, so nodes with this ID get a handler from this service without getting a builder
    // from it.
    legacyHandler.registerIDENodeLegacyHandler(DashboardMainClassLegacyHandler.DASHBOARD_MAIN_CLASS_ID,
        dashboardMainClassHandler);
    // Layout enum change for field view nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_FIELD_VIEW_NODE, new ChangeLayoutEnumLegacyHandler());
    // Identifier handler for nodes whose 'name' property is a Name
    legacyHandler.registerGlobalIDENodeLegacyHandler(legacyHandler
        .createSameVersionLegacyHandler(new IdentifierNodeLegacyHandler(),
            (container) -> container.getValue("name") instanceof Name));

    // A new instance, separate from the one of the 1.06 step, registered for the same two node
    // IDs.
    PerformSceneNodeLegacyHandler performSceneNodeLegacyHandler = new PerformSceneNodeLegacyHandler();
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_PERFORM_SCENE, performSceneNodeLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_ACTION_NODE, performSceneNodeLegacyHandler);

    // Java environment handler for the legacy node and all Java based nodes
    Version107DynamicIDEJavaEnvironmentLegacyHandler dynamicIdeJavaEnvironmentHandler =
        new Version107DynamicIDEJavaEnvironmentLegacyHandler();
    // The same seven IDs as at the 1.06 step get the 1.07 environment handler: the legacy node,
    // the Java class, task, provider and transformer nodes, and the two Java data node IDs.
    legacyHandler.registerIDENodeLegacyHandler(LEGACY_NODE_ID, dynamicIdeJavaEnvironmentHandler);

    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_CLASS_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(JavaDataNodeLegacyHandler.NODE_ID_JAVA_DATA_PROVIDER_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(JavaDataNodeLegacyHandler.NODE_ID_JAVA_DATA_TRANSFORMER_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_PROVIDER_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_TRANSFORMER_NODE, dynamicIdeJavaEnvironmentHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_TASK_NODE, dynamicIdeJavaEnvironmentHandler);

    // Main class nodes
    UsesImdbModuleLegacyHandler usesImdbModuleLegacyHandler = new UsesImdbModuleLegacyHandler();
    // App and script main class IDs share one UsesImdbModuleLegacyHandler object at this step.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_APP_MAIN_CLASS, usesImdbModuleLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_SCRIPT_MAIN_CLASS, usesImdbModuleLegacyHandler);

    Version107JavaMethodLegacyHandler version107JavaMethodLegacyHandler = new Version107JavaMethodLegacyHandler();
    // Java class nodes already got the Java environment handler above. This adds the 1.07 Java
    // method handler as a further registration for the same ID.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_CLASS_NODE, version107JavaMethodLegacyHandler);

    // Resource task and resource transformer nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_DELETE_RESOURCE_NODE, new DeleteResourceTaskNodeLegacyHandler());
    // The update transformer gets ResourceTransformerNodeLegacyHandler, while the create
    // transformer gets its own CreateRQLResourceTransformerNodeLegacyHandler. Both classes are
    // registered again, wrapped and gated by needsToBeConverted, at the 1.08 and 1.09 steps.
    ResourceTransformerNodeLegacyHandler resourceTransformerNodeLegacyHandler = new ResourceTransformerNodeLegacyHandler();
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE, resourceTransformerNodeLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE, new CreateRQLResourceTransformerNodeLegacyHandler());
  }

  /**
   * From here on, many handlers are wrapped by createSameVersionLegacyHandler with a predicate, so
   * they act only on nodes for which the predicate holds.
   */
  @Override
  protected void registerV108LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // Change properties of CalnoLioConnectionsNodes
    legacyHandler.registerIDENodeLegacyHandler(CalnoLioConnectionLegacyHandler.NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE,
        new CalnoLioConnectionLegacyHandler());

    // File connection nodes
    FileConnectionLegacyHandler fileConnectionLegacyHandler = new FileConnectionLegacyHandler();
    // The same handler instance is registered for every ID in the handler's own set. An empty set
    // registers nothing.
    FileConnectionLegacyHandler.LEGACY_NODE_ID_SET.forEach(legacyNodeId -> {
      // The IDs come from LEGACY_NODE_ID_SET on the handler class, so that class decides which
      // nodes receive the handler. None of this class's NODE_ID constants are used here.
      legacyHandler.registerIDENodeLegacyHandler(legacyNodeId, fileConnectionLegacyHandler);
    });

    // Help configuration nodes
    HelpConfigurationLegacyHandler helpConfigurationLegacyHandler = new HelpConfigurationLegacyHandler();
    HelpConfigurationLegacyHandler.LEGACY_NODE_ID_SET.forEach(legacyNodeId -> {
      legacyHandler.registerIDENodeLegacyHandler(legacyNodeId, helpConfigurationLegacyHandler);
    });

    // Another handler registered on the Java class node ID. Together with the primitive data type
    // handler below, this ID receives two handlers at this step.
    Version108JavaMethodLegacyHandler version108JavaMethodLegacyHandler = new Version108JavaMethodLegacyHandler();
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_CLASS_NODE, version108JavaMethodLegacyHandler);

    // The two Java data node IDs are left out here. They receive JavaDataNodeLegacyHandler just
    // below instead.
    PrimitiveDatatypeUsageLegayHandler primitiveDatatypeUsageLegayHandler = new PrimitiveDatatypeUsageLegayHandler();
    // One instance covers the Java task, class, transformer and provider nodes.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_TASK_NODE, primitiveDatatypeUsageLegayHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_CLASS_NODE, primitiveDatatypeUsageLegayHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_TRANSFORMER_NODE, primitiveDatatypeUsageLegayHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_PROVIDER_NODE, primitiveDatatypeUsageLegayHandler);

    // Both Java data node IDs share this object. This is the only step that registers this handler
    // class.
    JavaDataNodeLegacyHandler javaDataNodeLegacyHandler = new JavaDataNodeLegacyHandler();
    legacyHandler.registerIDENodeLegacyHandler(JavaDataNodeLegacyHandler.NODE_ID_JAVA_DATA_PROVIDER_NODE, javaDataNodeLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(JavaDataNodeLegacyHandler.NODE_ID_JAVA_DATA_TRANSFORMER_NODE, javaDataNodeLegacyHandler);

    // At the 1.08 step, the delete resource conversion runs only where
    // DeleteResourceTaskNodeLegacyHandler::needsConversion holds.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_DELETE_RESOURCE_NODE,
        legacyHandler.createSameVersionLegacyHandler(new DeleteResourceTaskNodeLegacyHandler(),
            DeleteResourceTaskNodeLegacyHandler::needsConversion));

    // At this step, the language level handler is registered bare on the legacy node. At the 1.09
    // step, a new instance is wrapped with a check that "projectLanguageLevel" is non-null.
    LanguageLevelLegacyHandler languageLevelLegacyHandler = new LanguageLevelLegacyHandler();
    legacyHandler.registerIDENodeLegacyHandler(LEGACY_NODE_ID, languageLevelLegacyHandler);
    // The variable holds the result of createSameVersionLegacyHandler, hence the interface type.
    // The create transformer gets a separately wrapped
    // CreateRQLResourceTransformerNodeLegacyHandler, with its own needsToBeConverted predicate.
    IDENodeLegacyHandler resourceTransformerNodeLegacyHandler =
        legacyHandler.createSameVersionLegacyHandler(new ResourceTransformerNodeLegacyHandler(),
            ResourceTransformerNodeLegacyHandler::needsToBeConverted);
    // Update and create RQL resource transformer nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE,
        resourceTransformerNodeLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE,
        legacyHandler.createSameVersionLegacyHandler(new CreateRQLResourceTransformerNodeLegacyHandler(),
            CreateRQLResourceTransformerNodeLegacyHandler::needsToBeConverted));
    // convert old ExecuteServiceResourceTransformer-Task to new ExecuteRQLServiceTransformer-Tasks
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE,
        new ServiceResourceToRQLStatementLegacyHandler());
    // Table view nodes get IDETableViewNodeLegacyHandler bare at this step, the same class wrapped
    // without a predicate at the 1.09 step, and ReportTableLegacyHandler at the 1.11 step.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TABLE_VIEW_NODE,
        new IDETableViewNodeLegacyHandler());
  }

  /**
   * Registers the 1.09 step. The language level, resource transformer and service resource
   * handlers from the 1.08 step come back wrapped with predicates. The table view handler is
   * wrapped with no predicate, and the program ID handler is registered bare. One placeholder
   * removal object is spread across action, task, transformer and connection IDs, and the two main
   * class IDs share a deployment class handler.
   */
  @Override
  protected void registerV109LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // At the 1.09 step, the language level conversion runs only on containers with a non-null
    // "projectLanguageLevel" value.
    IDENodeLegacyHandler packageInfoLegacyHandler =
        legacyHandler.createSameVersionLegacyHandler(new LanguageLevelLegacyHandler(),
            (container) -> container.getValue("projectLanguageLevel") != null);
    // The predicate reads the container's "projectLanguageLevel" value. Containers where that
    // value is null are passed over at this step.
    legacyHandler.registerIDENodeLegacyHandler(LEGACY_NODE_ID,
        packageInfoLegacyHandler);
    // This repeats the 1.08 resource transformer registrations as gated same-version handlers.
    IDENodeLegacyHandler resourceTransformerNodeLegacyHandler =
        legacyHandler.createSameVersionLegacyHandler(new ResourceTransformerNodeLegacyHandler(),
            ResourceTransformerNodeLegacyHandler::needsToBeConverted);
    // Update and create RQL resource transformer nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE,
        resourceTransformerNodeLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE,
        legacyHandler.createSameVersionLegacyHandler(new CreateRQLResourceTransformerNodeLegacyHandler(),
            CreateRQLResourceTransformerNodeLegacyHandler::needsToBeConverted));
    // The version109 class is written fully qualified because the simple name
    // ServiceResourceToRQLStatementLegacyHandler is imported from the version108 package and
    // refers to the class used at the 1.08 step. Dropping the package prefix here would make this
    // registration use the 1.08 class, or fail to compile if that class has no needsToBeConverted.
    IDENodeLegacyHandler executeRQLServiceTransformerNodeLegacyHandler =
        legacyHandler.createSameVersionLegacyHandler(
            new com.calnolio.common.ide.io.legacy.version109.ServiceResourceToRQLStatementLegacyHandler(),
            com.calnolio.common.ide.io.legacy.version109.ServiceResourceToRQLStatementLegacyHandler::needsToBeConverted);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE,
        executeRQLServiceTransformerNodeLegacyHandler);
    // Go-to-component action and task nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_ACTION_NODE, new GoToComponenentActionLegacyHandler());
    // The go-to-component task ID is a constant of the handler class, not one built here, and no
    // builder in this service uses it. The action node gets GoToComponenentActionLegacyHandler
    // bare here, and bare again at the 1.10 step.
    legacyHandler.registerIDENodeLegacyHandler(GoToComponentTaskLegacyHandler.NODE_ID_GO_TO_COMPONENT_TASK_NODE,
        new GoToComponentTaskLegacyHandler());
    // Wrapped without a predicate, in contrast to most wrapped handlers here.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TABLE_VIEW_NODE,
        legacyHandler.createSameVersionLegacyHandler(new IDETableViewNodeLegacyHandler()));
    // Program IDs of legacy nodes
    ProgramIDLegacyHandler programIDLegacyHandler = new ProgramIDLegacyHandler();
    // The same instance is registered for each ID in ProgramIDLegacyHandler.LEGACY_NODE_ID_LIST.
    ProgramIDLegacyHandler.LEGACY_NODE_ID_LIST.forEach(legacyNodeId -> {
      // ProgramIDLegacyHandler is registered bare at this step and wrapped without a predicate at
      // the 1.10 step, both times over LEGACY_NODE_ID_LIST.
      legacyHandler.registerIDENodeLegacyHandler(legacyNodeId, programIDLegacyHandler);
    });
    // Remove placeholder support from the following nodes
    RemovePlaceholderSupportLegacyHandler removePlaceholderSupportLegacyHandler =
        new RemovePlaceholderSupportLegacyHandler();
    // One placeholder removal object covers the action node, the open URL task, the binary data
    // provider, the send email task and transformer, and nine of the ten connection IDs declared
    // here. The connection ID whose builder passes IDEVersion.V1910 is not among them.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_ACTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_OPEN_URL_TASK_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_BINARY_DATA_PROVIDER,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_SEND_EMAIL_TASK_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_SEND_EMAIL_TRANSFORMER_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_MS_ANALYSIS_SERVICES_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_FILE_SYSTEM_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CALNOLIO_RQL_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_SMTP_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_EXCEL_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_HTTP_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_MDX_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CALNOLIO_MDX_CONNECTION_NODE,
        removePlaceholderSupportLegacyHandler);
    // RQL query provider nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_QUERY_PROVIDER_NODE,
        new RQLQueryProviderNodeLegacyHandler());
    DeploymentClassLegacyHandler deploymentClassLegacyHandler =
        new DeploymentClassLegacyHandler();
    // One deployment class handler is shared by both main class node types.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_SCRIPT_MAIN_CLASS, deploymentClassLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_APP_MAIN_CLASS, deploymentClassLegacyHandler);
  }

  /**
   * Registers the 1.10 step. Several entries repeat 1.09 handlers for the same IDs, either bare
   * (go-to-component action and task) or wrapped (program ID, RQL query provider). The step also
   * adds the project folder handler on the legacy node, a shared scene reference handler and a
   * byte order mark handler for four text file IDs.
   */
  @Override
  protected void registerV110LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // Go-to-component action nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_ACTION_NODE, new GoToComponenentActionLegacyHandler());
    // Go-to-component task nodes
    legacyHandler.registerIDENodeLegacyHandler(GoToComponentTaskLegacyHandler.NODE_ID_GO_TO_COMPONENT_TASK_NODE, new GoToComponentTaskLegacyHandler());
    // This is wrapped as a same-version handler without a predicate and registered for every ID in
    // the list, like the 1.09 registration.
    IDENodeLegacyHandler programIDLegacyHandler = legacyHandler.createSameVersionLegacyHandler(new ProgramIDLegacyHandler());
    ProgramIDLegacyHandler.LEGACY_NODE_ID_LIST.forEach(legacyNodeId -> {
      legacyHandler.registerIDENodeLegacyHandler(legacyNodeId, programIDLegacyHandler);
    });
    // RQL query provider nodes
    IDENodeLegacyHandler rqlQueryProviderNodeLegacyHandler = legacyHandler.createSameVersionLegacyHandler(new RQLQueryProviderNodeLegacyHandler(), RQLQueryProviderNodeLegacyHandler::needsConversion);
    // Gated by RQLQueryProviderNodeLegacyHandler::needsConversion. The same class is registered
    // bare at the 1.09 step, and at the 1.11 step a new gated instance follows the virtual fields
    // handler for this ID.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_QUERY_PROVIDER_NODE, rqlQueryProviderNodeLegacyHandler);
    // Project folder of the legacy node
    legacyHandler.registerIDENodeLegacyHandler(LEGACY_NODE_ID, new ProjectFolderNodeLegacyHandler());
    // Scene references
    SceneReferenceLegacyHandler sceneReferenceLegacyHandler = new SceneReferenceLegacyHandler();
    // One shared instance serves theater dialog tasks and action nodes. The 1.11 step repeats this
    // as a same-version handler.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_THEATER_DIALOG_TASK_NODE, sceneReferenceLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_ACTION_NODE, sceneReferenceLegacyHandler);
    // Byte order mark of text file nodes
    ByteOrderMarkLegacyHandler byteOrderMarkLegacyHandler = new ByteOrderMarkLegacyHandler();
    // Four IDs share one byte order mark object: the CSV file provider, the CSV file transformer,
    // the text file provider and the XML transformer. The CSV text transformer is not among them.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_PROVIDER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_TRANSFORMER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TEXT_FILE_PROVIDER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_XML_TRANSFORMER_NODE, byteOrderMarkLegacyHandler);
  }

  /**
   * Registers the 1.11 step. The column meta data and column altering handlers share one
   * name-to-identifier map from the project legacy context. Data model and dimension nodes get
   * children-to-reference handlers, and reference method nodes get name synchronisation. Most
   * handlers here are bare, and registerV112LegacyHandlers registers many of the same classes
   * again, wrapped with needsConversion predicates.
   */
  @Override
  protected void registerV111LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // Virtual fields: lower case and decimal point
    IDENodeLegacyHandler rqlQueryProviderVirtualFieldsLowerCaseLegacyHandler = legacyHandler.createSameVersionLegacyHandler(new VirtualFieldsLowerCaseAndDecimalPointLegacyHandler());
    // This ID gets two handlers at this step, registered in this order: the virtual fields
    // handler, wrapped with no predicate, then a gated RQLQueryProviderNodeLegacyHandler.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_QUERY_PROVIDER_NODE, rqlQueryProviderVirtualFieldsLowerCaseLegacyHandler);
    IDENodeLegacyHandler rqlQueryProviderNodeLegacyHandler = legacyHandler.createSameVersionLegacyHandler(new RQLQueryProviderNodeLegacyHandler(), RQLQueryProviderNodeLegacyHandler::needsConversion);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_QUERY_PROVIDER_NODE, rqlQueryProviderNodeLegacyHandler);

    // Column meta data, sharing a name-to-identifier map kept in the project legacy context
    Map nameToIdentifierMap = legacyHandler.getProjectLegacyContext().computeIfAbsent("NAME_TO_IDENTIFIER_MAP", HashMap::new);
    // One instance serves the table, create-table, provider and transformer node IDs below, so all
    // of them write into and read from the same shared map.
    ColumnMetaDataLegacyHandler columnMetaDataLegacyHandler = new ColumnMetaDataLegacyHandler(nameToIdentifierMap);
    // The map is taken from the project legacy context under the key "NAME_TO_IDENTIFIER_MAP", the
    // same key registerV112LegacyHandlers uses. It is declared with the raw type Map, so its key
    // and value types are not checked at compile time.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_DATA_MODEL_TABLE_NODE, columnMetaDataLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_CREATE_TABLE_NODE, columnMetaDataLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_TABLE_NODE, columnMetaDataLegacyHandler);
    // Provider and transformer IDs come from constants on the handler class, not from this
    // service.
    ColumnMetaDataLegacyHandler.PROVIDER_IDS.forEach(legacyNodeId -> legacyHandler.registerIDENodeLegacyHandler(legacyNodeId, columnMetaDataLegacyHandler));
    ColumnMetaDataLegacyHandler.TRANSFORMER_IDS.forEach(legacyNodeId -> legacyHandler.registerIDENodeLegacyHandler(legacyNodeId, columnMetaDataLegacyHandler));
    // This handler is built on the same map as the column meta data handler, so identifiers
    // assigned for columns can be looked up here.
    ColumnAlteringTransformerNodeLegacyHandler columnAlteringTransformerNodeLegacyHandler = new ColumnAlteringTransformerNodeLegacyHandler(nameToIdentifierMap);
    // COLUMN_ALTERING_TRANSFORMERS is a third ID collection of a handler class, separate from
    // TRANSFORMER_IDS. An ID present in both would receive both the column meta data handler and
    // this one.
    ColumnAlteringTransformerNodeLegacyHandler.COLUMN_ALTERING_TRANSFORMERS.forEach(legacyNodeId -> legacyHandler.registerIDENodeLegacyHandler(legacyNodeId, columnAlteringTransformerNodeLegacyHandler));

    // Scene references
    IDENodeLegacyHandler sceneReferenceLegacyHandler = legacyHandler.createSameVersionLegacyHandler(new SceneReferenceLegacyHandler());
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_THEATER_DIALOG_TASK_NODE, sceneReferenceLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_ACTION_NODE, sceneReferenceLegacyHandler);
    // Report table handler for table view nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TABLE_VIEW_NODE,
            new ReportTableLegacyHandler());
    // Children of dashboard components
    DashboardChildrenLegacyHandler dashboardChildrenLegacyHandler = new DashboardChildrenLegacyHandler();
    // Scene, theatre, menu and panel nodes share one object here. The 1.12 step registers a gated
    // object for the same four IDs.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_SCENE_NODE, dashboardChildrenLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_THEATRE_NODE, dashboardChildrenLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_MENU_NODE, dashboardChildrenLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_PANEL_NODE, dashboardChildrenLegacyHandler);
    // Task group nodes
    TaskGroup111LegacyHandler taskGroup111LegacyHandler = new TaskGroup111LegacyHandler();
    // Registered bare here. The 1.12 step wraps a new instance with
    // TaskGroup111LegacyHandler::needsConversion for the same ID.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TASK_GROUP_NODE, taskGroup111LegacyHandler);

    // Data models: children to references
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_DATA_MODEL_NODE,
        ChildrenToReferencesLegacyHandler.createForJDBCDataModelTables());
    // The JDBC data model ID receives two children-to-reference handlers in a row, one for tables
    // and one for table relations. The dimension ID likewise gets one for attributes and one for
    // attribute hierarchies.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_DATA_MODEL_NODE,
        ChildrenToReferencesLegacyHandler.createForJDBCDataModelTableRelations());
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE,
        ChildrenToReferencesLegacyHandler.createForAnalysisServicesDataModel());
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE,
        ChildrenToReferencesLegacyHandler.createForAnalysisServicesDimensionAttributes());
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE,
        ChildrenToReferencesLegacyHandler.createForAnalysisServicesDimensionAttributeHierarachies());

    // Table index nodes
    IDENodeLegacyHandler indexNodeLegacyHandler = legacyHandler.createSameVersionLegacyHandler(
        new IndexNodeLegacyHandler(), IndexNodeLegacyHandler::needsConversion);
    // Gated by IndexNodeLegacyHandler::needsConversion both here and at the 1.12 step.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TABLE_INDEX_NODE, indexNodeLegacyHandler);
    // synchronise existing node names with the ones defined in the reference fields
    JavaReferenceMethodNodeNameSynchronisationLegacyHandler javaReferenceMethodNodeNameSynchronisationLegacyHandler =
        new JavaReferenceMethodNodeNameSynchronisationLegacyHandler();
    // The field, table and collection reference method nodes share one instance. The 1.12 step
    // also adds variable reference method nodes.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE,
        javaReferenceMethodNodeNameSynchronisationLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE,
        javaReferenceMethodNodeNameSynchronisationLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE,
        javaReferenceMethodNodeNameSynchronisationLegacyHandler);
    // The execute task method node gets its own handler class rather than the shared name
    // synchronisation object. At the 1.12 step it is wrapped with that class's needsConversion.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE,
        new JavaExecuteTaskNodeNameSynchronisationLegacyHandler());

    // A new bare byte order mark object is registered for the same four IDs as at the 1.10 step.
    // The 1.12 step wraps another instance with ByteOrderMarkLegacyHandler::needsConversion.
    ByteOrderMarkLegacyHandler byteOrderMarkLegacyHandler = new ByteOrderMarkLegacyHandler();
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_PROVIDER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_TRANSFORMER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TEXT_FILE_PROVIDER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_XML_TRANSFORMER_NODE, byteOrderMarkLegacyHandler);
  }

  /**
   * Registers the 1.12 step. Many 1.11 registrations are repeated, each wrapped by
   * createSameVersionLegacyHandler with the handler class's needsConversion predicate. The
   * variable reference method node is added to name synchronisation, and the step ends with a bare
   * TaskGroup1801LegacyHandler on the task group ID.
   */
  @Override
  protected void registerV112LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // Column meta data, sharing a name-to-identifier map kept in the project legacy context
    Map nameToIdentifierMap = legacyHandler.getProjectLegacyContext().computeIfAbsent(
        "NAME_TO_IDENTIFIER_MAP", HashMap::new);
    // Same conversion as in 1.11, but gated by needsConversion, so nodes already converted at the
    // 1.11 step are left unchanged.
    IDENodeLegacyHandler columnMetaDataLegacyHandler = legacyHandler.createSameVersionLegacyHandler(
        new ColumnMetaDataLegacyHandler(nameToIdentifierMap), ColumnMetaDataLegacyHandler::needsConversion);
    // One wrapped object serves the three IDs here plus every ID in PROVIDER_IDS and
    // TRANSFORMER_IDS, as the bare object does at the 1.11 step.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_DATA_MODEL_TABLE_NODE, columnMetaDataLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_CREATE_TABLE_NODE, columnMetaDataLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_TABLE_NODE, columnMetaDataLegacyHandler);
    ColumnMetaDataLegacyHandler.PROVIDER_IDS.forEach(legacyNodeId -> legacyHandler.registerIDENodeLegacyHandler(
        legacyNodeId, columnMetaDataLegacyHandler));
    ColumnMetaDataLegacyHandler.TRANSFORMER_IDS.forEach(legacyNodeId -> legacyHandler.registerIDENodeLegacyHandler(
        legacyNodeId, columnMetaDataLegacyHandler));
    // This uses the same shared map as columnMetaDataLegacyHandler above, gated by
    // ColumnAlteringTransformerNodeLegacyHandler::needsConversion.
    IDENodeLegacyHandler columnAlteringTransformerNodeLegacyHandler = legacyHandler
        .createSameVersionLegacyHandler(new ColumnAlteringTransformerNodeLegacyHandler(nameToIdentifierMap),
            ColumnAlteringTransformerNodeLegacyHandler::needsConversion);
    ColumnAlteringTransformerNodeLegacyHandler.COLUMN_ALTERING_TRANSFORMERS.forEach(legacyNodeId -> legacyHandler
        .registerIDENodeLegacyHandler(legacyNodeId, columnAlteringTransformerNodeLegacyHandler));

    // Children of dashboard components
    IDENodeLegacyHandler dashboardChildrenLegacyHandler = legacyHandler
        .createSameVersionLegacyHandler(new DashboardChildrenLegacyHandler(), DashboardChildrenLegacyHandler::needsConversion);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_SCENE_NODE, dashboardChildrenLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_THEATRE_NODE, dashboardChildrenLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_MENU_NODE, dashboardChildrenLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_IDE_PANEL_NODE, dashboardChildrenLegacyHandler);

    // Task group nodes
    IDENodeLegacyHandler taskGroup112ChildrenLegacyHandler = legacyHandler.createSameVersionLegacyHandler(new TaskGroup111LegacyHandler(), TaskGroup111LegacyHandler::needsConversion);
    // TaskGroup111LegacyHandler is reused at this step, wrapped with its needsConversion. The same
    // ID then gets a bare TaskGroup1801LegacyHandler at the end of this method.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TASK_GROUP_NODE, taskGroup112ChildrenLegacyHandler);

    // Data models: children to references
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_DATA_MODEL_NODE,
        legacyHandler.createSameVersionLegacyHandler(ChildrenToReferencesLegacyHandler.createForJDBCDataModelTables(), ChildrenToReferencesLegacyHandler.needsConversion("propertyDataModelTables")));
    // Each children-to-reference handler is gated by needsConversion with the property name that
    // matches its factory: "propertyDataModelTables" for tables, "propertyTableRelations" for
    // relations, "propertyDataModelCubes" for the analysis data model, and the two dimension names
    // for attributes and hierarchies. Pairing a factory with another name would gate it on a
    // different property.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JDBC_DATA_MODEL_NODE,
        legacyHandler.createSameVersionLegacyHandler(ChildrenToReferencesLegacyHandler.createForJDBCDataModelTableRelations(), ChildrenToReferencesLegacyHandler.needsConversion("propertyTableRelations")));
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE,
        legacyHandler.createSameVersionLegacyHandler(ChildrenToReferencesLegacyHandler.createForAnalysisServicesDataModel(), ChildrenToReferencesLegacyHandler.needsConversion("propertyDataModelCubes")));
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE,
        legacyHandler.createSameVersionLegacyHandler(ChildrenToReferencesLegacyHandler.createForAnalysisServicesDimensionAttributes(), ChildrenToReferencesLegacyHandler.needsConversion("ASDimensionNodeAttributeList")));
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE,
        legacyHandler.createSameVersionLegacyHandler(ChildrenToReferencesLegacyHandler.createForAnalysisServicesDimensionAttributeHierarachies(), ChildrenToReferencesLegacyHandler.needsConversion("ASDimensionNodeAttributeHierarchies")));

    // Table index nodes
    IDENodeLegacyHandler indexNodeLegacyHandler = legacyHandler.createSameVersionLegacyHandler(
        new IndexNodeLegacyHandler(), IndexNodeLegacyHandler::needsConversion);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TABLE_INDEX_NODE, indexNodeLegacyHandler);
    // synchronise existing node names with the ones defined in the reference fields
    IDENodeLegacyHandler javaReferenceMethodNodeNameSynchronisationLegacyHandler = legacyHandler
        .createSameVersionLegacyHandler(new JavaReferenceMethodNodeNameSynchronisationLegacyHandler(),
            JavaReferenceMethodNodeNameSynchronisationLegacyHandler::needsConversion);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE,
        javaReferenceMethodNodeNameSynchronisationLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE,
        javaReferenceMethodNodeNameSynchronisationLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE,
        javaReferenceMethodNodeNameSynchronisationLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_VARIABLE_REFERENCE_METHOD_NODE,
        javaReferenceMethodNodeNameSynchronisationLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE,
        legacyHandler.createSameVersionLegacyHandler(
            new JavaExecuteTaskNodeNameSynchronisationLegacyHandler(), JavaExecuteTaskNodeNameSynchronisationLegacyHandler::needsConversion));

    // Wrapped and gated, unlike the bare objects of the 1.10 and 1.11 steps for the same four IDs.
    IDENodeLegacyHandler byteOrderMarkLegacyHandler =
      legacyHandler.createSameVersionLegacyHandler(new ByteOrderMarkLegacyHandler(),
          ByteOrderMarkLegacyHandler::needsConversion);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_PROVIDER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_TRANSFORMER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TEXT_FILE_PROVIDER, byteOrderMarkLegacyHandler);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_XML_TRANSFORMER_NODE, byteOrderMarkLegacyHandler);

    // Task group nodes
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TASK_GROUP_NODE, new TaskGroup1801LegacyHandler());
  }

  /**
   * Registers the three CSV IDs twice each, gated and then bare, then a gated
   * TaskGroup1801LegacyHandler, and then all the 1.12 registrations. Because
   * registerV112LegacyHandlers ends with a bare TaskGroup1801LegacyHandler, the task group ID
   * receives both a gated and a bare instance of that class at this step.
   */
  @Override
  protected void registerV1801LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
      // CSV nodes
      legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_PROVIDER,
          legacyHandler.createSameVersionLegacyHandler(new CSVProviderLegacyHandler(),
              CSVProviderLegacyHandler::needsConversion));
      // Each CSV ID is paired with its own handler class: the CSV file provider with
      // CSVProviderLegacyHandler, the CSV text transformer with CSVTransformerLegacyHandler, and
      // the CSV file transformer with CSVLoaderLegacyHandler. The same pairs repeat in the bare
      // registrations below, so a change to one pairing has to be made in both places.
      legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_TEXT_TRANSFORMER_NODE,
          legacyHandler.createSameVersionLegacyHandler(new CSVTransformerLegacyHandler(),
              CSVTransformerLegacyHandler::needsConversion));
      legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_TRANSFORMER,
          legacyHandler.createSameVersionLegacyHandler(new CSVLoaderLegacyHandler(),
              CSVLoaderLegacyHandler::needsConversion));
      // Each CSV node ID gets two handlers in this step. The first is wrapped as a same-version
      // handler gated by needsConversion. This one is registered unconditionally.
      legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_PROVIDER,
              new CSVProviderLegacyHandler());
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_TEXT_TRANSFORMER_NODE, 
            new CSVTransformerLegacyHandler());
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_CSV_FILE_TRANSFORMER, 
            new CSVLoaderLegacyHandler());
    // take care of existing task group nodes
    IDENodeLegacyHandler taskGroup1801LegacyHandler = legacyHandler.createSameVersionLegacyHandler(new TaskGroup1801LegacyHandler(), TaskGroup1801LegacyHandler::needsConversion);
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_TASK_GROUP_NODE, taskGroup1801LegacyHandler);
    
    // The 1801 step also registers every handler of the 1.12 step, so all 1.12 conversions are
    // registered once more here, after the CSV and task group handlers above. Because the 1.12
    // registrations repeat at this step, any change to registerV112LegacyHandlers also changes
    // this step.
    registerV112LegacyHandlers(legacyHandler);
  }

  /**
   * Registers handlers keyed to the checkout and module node IDs of
   * RootNodeIDENodeMetaInfoService, not to IDs of this class. Each node gets an
   * IDEVersionUpdateLegacyHandler for its own language level property. Its predicate calls
   * requiresConversion with that same property name and version, so handler and predicate must
   * name the same property and IDEVersion.
   */
  @Override
  protected void registerV1811LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    // The checkout node's "projectLanguageLevel" value is updated to V1811 only when
    // requiresConversion says so. Module nodes use "moduleLanguageLevel" instead.
    legacyHandler.registerIDENodeLegacyHandler(RootNodeIDENodeMetaInfoService.NODE_ID_CHECKOUT_NODE,
        legacyHandler.createSameVersionLegacyHandler(new IDEVersionUpdateLegacyHandler("projectLanguageLevel", IDEVersion.V1811),
            (container) -> IDEVersionUpdateLegacyHandler.requiresConversion(container, "projectLanguageLevel", IDEVersion.V1811)));
    legacyHandler.registerIDENodeLegacyHandler(RootNodeIDENodeMetaInfoService.NODE_ID_MODULE_NODE,
        legacyHandler.createSameVersionLegacyHandler(new IDEVersionUpdateLegacyHandler("moduleLanguageLevel", IDEVersion.V1811),
            (container) -> IDEVersionUpdateLegacyHandler.requiresConversion(container, "moduleLanguageLevel", IDEVersion.V1811)));
  }

  /**
   * Registers the description node handler and a second round of language level updates for the
   * checkout and module nodes. These use the same property names as the V1811 step, but
   * IDEVersion.V1905.
   */
  @Override
  protected void registerV1905LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    IDENodeLegacyHandler brexitLegacyHandler =
      legacyHandler.createSameVersionLegacyHandler(new Brexit1905LegacyHandler(),
          Brexit1905LegacyHandler::requiresConversion);
    // Only description nodes receive this handler, gated by
    // Brexit1905LegacyHandler::requiresConversion.
    legacyHandler.registerIDENodeLegacyHandler(NODE_ID_DESCRIPTION_NODE, brexitLegacyHandler);
    
    // language level update of checkout and module nodes
    legacyHandler.registerIDENodeLegacyHandler(RootNodeIDENodeMetaInfoService.NODE_ID_CHECKOUT_NODE,
        legacyHandler.createSameVersionLegacyHandler(new IDEVersionUpdateLegacyHandler("projectLanguageLevel", IDEVersion.V1905),
            (container) -> IDEVersionUpdateLegacyHandler.requiresConversion(container, "projectLanguageLevel", IDEVersion.V1905)));
    legacyHandler.registerIDENodeLegacyHandler(RootNodeIDENodeMetaInfoService.NODE_ID_MODULE_NODE,
        legacyHandler.createSameVersionLegacyHandler(new IDEVersionUpdateLegacyHandler("moduleLanguageLevel", IDEVersion.V1905),
            (container) -> IDEVersionUpdateLegacyHandler.requiresConversion(container, "moduleLanguageLevel", IDEVersion.V1905)));
  }

  /**
   * Forwards to the base class, adding CLASS_NAME so that builders are tied to this service.
   */
  private <T extends AbstractIDENode> IDENodeMetaInfoBuilder createMetaInfoBuilder(
      Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> idCache,
      NodeID nodeID, IDEVersion version, Class<T> nodeClass, NodeClassType returnType,
      IDENodeDefaultConstructor<T> defaultConstructor,
      IDENodeImportConstructor<T> importConstructor,
      @NotNull IDENodePropertyInitializer nodePropertyInitializer) {
    // Passes CLASS_NAME to the inherited createNodeMetaInfoBuilder between the import constructor
    // and the property initializer. Both helpers are private, so every builder this class creates
    // gets CLASS_NAME as its owner.
    return createNodeMetaInfoBuilder(idCache, nodeID, version, nodeClass, returnType,
        defaultConstructor, importConstructor, CLASS_NAME, nodePropertyInitializer);
  }

  /**
   * The same as createMetaInfoBuilder, but it also passes a NewNodeParameterSupplier that is used
   * when a new node is created.
   */
  private <T extends AbstractIDENode> IDENodeMetaInfoBuilder createMetaInfoBuilderWithSupplier(
      Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> idCache,
      NodeID nodeID, IDEVersion version, Class<T> nodeClass, NodeClassType returnType,
      IDENodeDefaultConstructor<T> defaultConstructor,
      IDENodeImportConstructor<T> importConstructor, NewNodeParameterSupplier parameterSupplier,
      @NotNull IDENodePropertyInitializer nodePropertyInitializer) {
    // Differs from createMetaInfoBuilder only by the extra parameterSupplier, which goes in just
    // before CLASS_NAME in the inherited overload's argument list.
    return createNodeMetaInfoBuilder(idCache, nodeID, version, nodeClass, returnType,
        defaultConstructor, importConstructor, parameterSupplier, CLASS_NAME, nodePropertyInitializer);
  }

  /**
   * Every ID of this service is namespaced by CLASS_NAME. Two constants built from the same number
   * would yield equal NodeIDs, so each number above must be unique. Changing a number changes the
   * ID that builders, child lists and legacy registrations all refer to.
   */
  private static NodeID createNodeId(int id) {
    // Resolves to the inherited two-argument createNodeId. For example, createNodeId(231) becomes
    // createNodeId(CLASS_NAME, 231), the ID held by NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE. Being
    // private and static, this one-argument form can be called from the static initialisers of the
    // constants above, but not from other classes.
    return createNodeId(CLASS_NAME, id);
  }

}
