/*
 * Keeps a process-wide registry of IDE node types, built once when the class is initialized from
 * every IDENodeMetaInfoService found through ServiceProvider, with a ServiceLoader fallback. Each
 * service contributes builders, and each builder becomes one IDENodeMetaInfo. That instance is
 * indexed both by NodeID and by NodeClassType. A second pass then appends children that services
 * declare for node types owned by other services. After that, callers look types up, create nodes
 * through the per-type constructor strategies, and ask getNewNodeMetaInfos which child types may
 * be created under a parent. That answer is filtered by version, by the pivot node's validator and
 * by location, and it also draws on the grandparent for types that copy their parent's children.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.service.DefaultIDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.service.RQLIDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.service.RootNodeIDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.service.VisualsIDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.spi.IDENodeDefaultConstructor;
import com.calnolio.common.ide.nodes.spi.IDENodeImportConstructor;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoBuilder;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.spi.IDENodePropertyInitializer;
import com.calnolio.common.ide.useractions.nodecreation.NewNodeParameterSupplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_lang.ServiceProvider;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances come only from register, called by the static block, because the constructor is
 * private; that is why each registered NodeID maps to exactly one IDENodeMetaInfo.
 */
public class IDENodeMetaInfo {

    /**
     * Primary index from NodeID to its info, filled only while the class is initialized and read
     * by every static lookup afterwards. It has to be declared above the static block, because
     * static initializers run in textual order and the block writes to it. Register rejects
     * duplicate keys, so an entry is never replaced.
     */
    private static final Map<NodeID, IDENodeMetaInfo> metaInfoById = new HashMap<>();
    /**
     * Secondary index from class type to every info of that type. Each list keeps the registration
     * order: service iteration order, then builder order within each service.
     */
    private static final Map<NodeClassType, List<IDENodeMetaInfo>> metaInfosByClassType = new HashMap<>();

    /**
     * Node IDs re-exported from the service classes, holding the very same NodeID objects as the
     * service constants. Reading them here forces those service classes to initialize before this
     * class's static block runs.
     */
    public static final NodeID NODE_ID_FOLDER_NODE = RootNodeIDENodeMetaInfoService.NODE_ID_FOLDER_NODE;
    public static final NodeID NODE_ID_CONTENT_FOLDER_NODE = RootNodeIDENodeMetaInfoService.NODE_ID_CONTENT_FOLDER_NODE;

    public static final NodeID NODE_ID_PACKAGE_NODE = RootNodeIDENodeMetaInfoService.NODE_ID_PACKAGE_NODE;
    public static final NodeID NODE_ID_CHECKOUT_NODE = RootNodeIDENodeMetaInfoService.NODE_ID_CHECKOUT_NODE;
    public static final NodeID NODE_ID_MODULE_NODE = RootNodeIDENodeMetaInfoService.NODE_ID_MODULE_NODE;


    /**
     * IDs defined by DefaultIDENodeMetaInfoService; grouping and blank lines only mirror node
     * families and carry no meaning for lookups.
     */
    public static final NodeID NODE_ID_JAVA_METHOD_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_METHOD_NODE;
    public static final NodeID NODE_ID_JAVA_CONSTRUCTOR_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_CONSTRUCTOR_NODE;
    public static final NodeID NODE_ID_JAVA_IMPORT_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_IMPORT_NODE;
    public static final NodeID NODE_ID_JAVA_REFERENCE_IMPORT_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_REFERENCE_IMPORT_NODE;
    public static final NodeID NODE_ID_JAVA_MEMBER_VARIABLE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_MEMBER_VARIABLE_NODE;
    public static final NodeID NODE_ID_JAVA_INTERFACE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_INTERFACE_NODE;
    public static final NodeID NODE_ID_JAVA_IDE_ELEMENT_MEMBER_REFERENCE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_IDE_ELEMENT_MEMBER_REFERENCE_NODE;
    public static final NodeID NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE;
    public static final NodeID NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE;
    public static final NodeID NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE;

    public static final NodeID NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE;
    public static final NodeID NODE_ID_SCRIPT_MAIN_CLASS = DefaultIDENodeMetaInfoService.NODE_ID_SCRIPT_MAIN_CLASS;
    public static final NodeID NODE_ID_JAVA_CLASS_NODE= DefaultIDENodeMetaInfoService.NODE_ID_JAVA_CLASS_NODE;
    public static final NodeID NODE_ID_GENERIC_JAVA_CLASS_NODE= DefaultIDENodeMetaInfoService.NODE_ID_GENERIC_JAVA_CLASS_NODE;

    public static final NodeID NODE_ID_DESCRIPTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_DESCRIPTION_NODE;

    public static final NodeID NODE_ID_JDBC_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_CONNECTION_NODE;
    public static final NodeID NODE_ID_SMTP_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SMTP_CONNECTION_NODE;
    public static final NodeID NODE_ID_MS_ANALYSIS_SERVICES_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_MS_ANALYSIS_SERVICES_CONNECTION_NODE;
    public static final NodeID NODE_ID_MDX_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_MDX_CONNECTION_NODE;
    public static final NodeID NODE_ID_EXCEL_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_EXCEL_CONNECTION_NODE;
    public static final NodeID NODE_ID_CALNOLIO_RQL_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_CALNOLIO_RQL_CONNECTION_NODE;
    public static final NodeID NODE_ID_CALNOLIO_MDX_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_CALNOLIO_MDX_CONNECTION_NODE;
    public static final NodeID NODE_ID_FILE_SYSTEM_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_FILE_SYSTEM_CONNECTION_NODE;
    public static final NodeID NODE_ID_HTTP_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_HTTP_CONNECTION_NODE;
    public static final NodeID NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE;

    public static final NodeID NODE_ID_JAVA_PROVIDER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_PROVIDER_NODE;
    public static final NodeID NODE_ID_SQL_QUERY_PROVIDER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SQL_QUERY_PROVIDER_NODE;
    public static final NodeID NODE_ID_SQL_DEPENDENT_QUERY_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SQL_DEPENDENT_QUERY_NODE;

    public static final NodeID NODE_ID_RQL_QUERY_PROVIDER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_RQL_QUERY_PROVIDER_NODE;
    public static final NodeID NODE_ID_RQL_DEPENDENT_QUERY_NODE = DefaultIDENodeMetaInfoService.NODE_ID_RQL_DEPENDENT_QUERY_NODE;
    public static final NodeID NODE_ID_MDX_QUERY_PROVIDER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_MDX_QUERY_PROVIDER_NODE;
    public static final NodeID NODE_ID_MDX_DEPENDENT_QUERY_NODE = DefaultIDENodeMetaInfoService.NODE_ID_MDX_DEPENDENT_QUERY_NODE;
    public static final NodeID NODE_ID_JDBC_TYPE_META_INFO_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_TYPE_META_INFO_NODE;
    public static final NodeID NODE_ID_JDBC_COLUMN_META_INFO_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_COLUMN_META_INFO_NODE;
    public static final NodeID NODE_ID_SCRIPT_TABLE_PROVIDER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SCRIPT_TABLE_PROVIDER_NODE;
    public static final NodeID NODE_ID_JDBC_TABLE_META_INFO_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_TABLE_META_INFO_NODE;
    public static final NodeID NODE_ID_FIELD_PROVIDER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_FIELD_PROVIDER_NODE;
    public static final NodeID NODE_ID_EXCEL_SHEET_META_INFO_NODE = DefaultIDENodeMetaInfoService.NODE_ID_EXCEL_SHEET_META_INFO_NODE;
    public static final NodeID NODE_ID_EXCEL_SHEET_PROVIDER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_EXCEL_SHEET_PROVIDER_NODE;

    public static final NodeID NODE_ID_CSV_FILE_PROVIDER = DefaultIDENodeMetaInfoService.NODE_ID_CSV_FILE_PROVIDER;
    public static final NodeID NODE_ID_BINARY_DATA_PROVIDER = DefaultIDENodeMetaInfoService.NODE_ID_BINARY_DATA_PROVIDER;
    public static final NodeID NODE_ID_TEXT_FILE_PROVIDER = DefaultIDENodeMetaInfoService.NODE_ID_TEXT_FILE_PROVIDER;
    public static final NodeID NODE_ID_VARIABLE_PROVIDER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_VARIABLE_PROVIDER_NODE;

    public static final NodeID NODE_ID_JAVA_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_DELETE_RQL_RESOURCE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_DELETE_RQL_RESOURCE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_SORT_DATA_ROWS_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SORT_DATA_ROWS_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_TRANSFORMER_BRANCH_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TRANSFORMER_BRANCH_NODE;
    public static final NodeID NODE_ID_FILL_TABLE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_FILL_TABLE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_FILTER_DATA_ROWS_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_FILTER_DATA_ROWS_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_JDBC_INSERT_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_INSERT_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_JDBC_UPDATE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_UPDATE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_FIELD_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_FIELD_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_REMOVE_DUPLICATES_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_REMOVE_DUPLICATES_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_AGGREGATE_VALUE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_AGGREGATE_VALUE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_INSERT_VALUE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_INSERT_VALUE_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE;

    public static final NodeID NODE_ID_FIXED_WIDTH_TEXT_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_FIXED_WIDTH_TEXT_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_CSV_TEXT_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_CSV_TEXT_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_XML_TEXT_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_XML_TEXT_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_LOAD_POSTING_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_LOAD_POSTING_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_SEND_EMAIL_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SEND_EMAIL_TRANSFORMER_NODE;
    public static final NodeID NODE_ID_XML_TRANSFORMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_XML_TRANSFORMER_NODE;

    public static final NodeID NODE_ID_CSV_FILE_TRANSFORMER = DefaultIDENodeMetaInfoService.NODE_ID_CSV_FILE_TRANSFORMER;

    public static final NodeID NODE_ID_IDE_PANEL_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_PANEL_NODE;
    public static final NodeID NODE_ID_IDE_LABEL_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_LABEL_NODE;
    public static final NodeID NODE_ID_IDE_LINE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_LINE_NODE;
    public static final NodeID NODE_ID_IDE_MENU_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_MENU_NODE;
    public static final NodeID NODE_ID_IDE_ACTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_ACTION_NODE;
    public static final NodeID NODE_ID_IDE_FIELD_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_FIELD_NODE;
    public static final NodeID NODE_ID_IDE_DIAGRAM_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_DIAGRAM_NODE;
    public static final NodeID NODE_ID_IDE_LEGEND_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_LEGEND_NODE;
    public static final NodeID NODE_ID_IDE_IMAGE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_IMAGE_NODE;

    public static final NodeID NODE_ID_IDE_TABLE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_TABLE_NODE;
    public static final NodeID NODE_ID_IDE_STAGE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_STAGE_NODE;
    public static final NodeID NODE_ID_IDE_SCENE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_SCENE_NODE;
    public static final NodeID NODE_ID_IDE_LIST_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_LIST_NODE;
    public static final NodeID NODE_ID_IDE_MAP_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_MAP_NODE;
    public static final NodeID NODE_ID_IDE_SET_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_SET_NODE;
    public static final NodeID NODE_ID_IDE_STAGE_BAR_NODE = DefaultIDENodeMetaInfoService.NODE_ID_IDE_STAGE_BAR_NODE;


    public static final NodeID NODE_ID_USER_DEFINED_DATA_TYPE = DefaultIDENodeMetaInfoService.NODE_ID_USER_DEFINED_DATA_TYPE;
    public static final NodeID NODE_ID_FIELD_VIEW_NODE = DefaultIDENodeMetaInfoService.NODE_ID_FIELD_VIEW_NODE;
    public static final NodeID NODE_ID_DOCUMENTATION_VIEW_NODE = DefaultIDENodeMetaInfoService.NODE_ID_DOCUMENTATION_VIEW_NODE;
    public static final NodeID NODE_ID_WEBVIEW_NODE = DefaultIDENodeMetaInfoService.NODE_ID_WEBVIEW_NODE;
    public static final NodeID NODE_ID_TABLE_VIEW_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TABLE_VIEW_NODE;
    public static final NodeID NODE_ID_PIVOT_TABLE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_PIVOT_TABLE_NODE;
    public static final NodeID NODE_ID_THEATRE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_THEATRE_NODE;
    public static final NodeID NODE_ID_PERIOD_CHOOSER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_PERIOD_CHOOSER_NODE;



    /**
     * IDs defined by VisualsIDENodeMetaInfoService for visual, layout and style sheet nodes.
     */
    public static final NodeID NODE_ID_THEATER_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_THEATER_VISUAL_NODE;
    public static final NodeID NODE_ID_STAGE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_STAGE_VISUAL_NODE;
    public static final NodeID NODE_ID_SCENE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_SCENE_VISUAL_NODE;
    public static final NodeID NODE_ID_H_BOX_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_H_BOX_VISUAL_NODE;
    public static final NodeID NODE_ID_V_BOX_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_V_BOX_VISUAL_NODE;
    public static final NodeID NODE_ID_TAB_PANE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_TAB_PANE_VISUAL_NODE;
    public static final NodeID NODE_ID_BORDER_PANE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_BORDER_PANE_VISUAL_NODE;
    public static final NodeID NODE_ID_GRID_PANE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_GRID_PANE_VISUAL_NODE;
    public static final NodeID NODE_ID_GRID_CONTENT_NODE = VisualsIDENodeMetaInfoService.NODE_ID_GRID_CONTENT_NODE;
    public static final NodeID NODE_ID_ROW_CONSTRAINT_NODE = VisualsIDENodeMetaInfoService.NODE_ID_ROW_CONSTRAINT_NODE;
    public static final NodeID NODE_ID_COLUMN_CONSTRAINT_NODE = VisualsIDENodeMetaInfoService.NODE_ID_COLUMN_CONSTRAINT_NODE;
    public static final NodeID NODE_ID_SPLIT_PANE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_SPLIT_PANE_VISUAL_NODE;
    public static final NodeID NODE_ID_LABEL_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_LABEL_VISUAL_NODE;
    public static final NodeID NODE_ID_BUTTON_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_BUTTON_VISUAL_NODE;
    public static final NodeID NODE_ID_HYPERLINK_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_HYPERLINK_VISUAL_NODE;
    public static final NodeID NODE_ID_BINARY_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_BINARY_VISUAL_NODE;
    public static final NodeID NODE_ID_SEPARATOR_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_SEPARATOR_VISUAL_NODE;
    public static final NodeID NODE_ID_STAGE_BAR_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_STAGE_BAR_VISUAL_NODE;
    public static final NodeID NODE_ID_MENU_BAR_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_MENU_BAR_VISUAL_NODE;
    public static final NodeID NODE_ID_MENU_NODE = VisualsIDENodeMetaInfoService.NODE_ID_MENU_NODE;
    public static final NodeID NODE_ID_DATE_PICKER_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_DATE_PICKER_VISUAL_NODE;
    public static final NodeID NODE_ID_RADIO_BUTTON_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_RADIO_BUTTON_VISUAL_NODE;
    public static final NodeID NODE_ID_CHECK_BOX_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_CHECK_BOX_VISUAL_NODE;
    public static final NodeID NODE_ID_COMBO_BOX_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_COMBO_BOX_VISUAL_NODE;
    public static final NodeID NODE_ID_TEXT_AREA_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_TEXT_AREA_VISUAL_NODE;
    public static final NodeID NODE_ID_BAR_CHART_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_BAR_CHART_VISUAL_NODE;
    public static final NodeID NODE_ID_LINE_CHART_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_LINE_CHART_VISUAL_NODE;
    public static final NodeID NODE_ID_IMAGE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_IMAGE_VISUAL_NODE;
    public static final NodeID NODE_ID_SLIDER_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_SLIDER_VISUAL_NODE;

    public static final NodeID NODE_ID_TABLE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_TABLE_VISUAL_NODE;
    public static final NodeID NODE_ID_WEB_VIEW_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_WEB_VIEW_VISUAL_NODE;
    public static final NodeID NODE_ID_TREE_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_TREE_VISUAL_NODE;
    public static final NodeID NODE_ID_TIME_CHOOSER_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_TIME_CHOOSER_VISUAL_NODE;

    public static final NodeID NODE_ID_INPUT_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_INPUT_VISUAL_NODE;
    public static final NodeID NODE_ID_PASSWORD_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_PASSWORD_VISUAL_NODE;
    public static final NodeID NODE_ID_FILE_URI_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_FILE_URI_VISUAL_NODE;
    public static final NodeID NODE_ID_DIRECTORY_URI_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_DIRECTORY_URI_VISUAL_NODE;
    public static final NodeID NODE_ID_UI_NAME_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_UI_NAME_VISUAL_NODE;
    public static final NodeID NODE_ID_UI_TEXT_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_UI_TEXT_VISUAL_NODE;
    public static final NodeID NODE_ID_FI_DATA_ACCESS_VISUAL_NODE = VisualsIDENodeMetaInfoService.NODE_ID_FI_DATA_ACCESS_VISUAL_NODE;

    public static final NodeID NODE_ID_STYLE_SHEET = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_SHEET;
    public static final NodeID NODE_ID_ELEMENT_STYLE_SHEET = VisualsIDENodeMetaInfoService.NODE_ID_ELEMENT_STYLE_SHEET;
    public static final NodeID NODE_ID_STYLE_RULE = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_RULE;
    public static final NodeID NODE_ID_STYLE_INNER_RULE = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_INNER_RULE;
    public static final NodeID NODE_ID_STYLE_EXPRESSION = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_EXPRESSION;
    public static final NodeID NODE_ID_STYLE_METHOD_CALL = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_METHOD_CALL;
    public static final NodeID NODE_ID_STYLE_ELEMENT_SELECTOR = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_ELEMENT_SELECTOR;
    public static final NodeID NODE_ID_STYLE_SHEET_MAIN_CLASS = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_SHEET_MAIN_CLASS;
    public static final NodeID NODE_ID_STYLE_VARIABLE_NODE = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_VARIABLE_NODE;
    public static final NodeID NODE_ID_STYLE_VARIABLE_ASSIGN_NODE = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_VARIABLE_ASSIGN_NODE;
    public static final NodeID NODE_ID_STYLE_PROPERTY_ASSIGN_NODE = VisualsIDENodeMetaInfoService.NODE_ID_STYLE_PROPERTY_ASSIGN_NODE;


    /**
     * Further IDs from DefaultIDENodeMetaInfoService; their position in this class has no effect
     * on registration order, which follows the services themselves.
     */
    public static final NodeID NODE_ID_TIMER_START_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TIMER_START_NODE;
    public static final NodeID NODE_ID_TIMER_STOP_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TIMER_STOP_NODE;
    public static final NodeID NODE_ID_TIMER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TIMER_NODE;

    public static final NodeID NODE_ID_JDBC_DATA_MODEL_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_DATA_MODEL_NODE;
    public static final NodeID NODE_ID_JDBC_DATA_MODEL_TABLE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE;
    public static final NodeID NODE_ID_TABLE_INDEX_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TABLE_INDEX_NODE;
    public static final NodeID NODE_ID_TABLE_RELATION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TABLE_RELATION_NODE;
    public static final NodeID NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE;
    public static final NodeID NODE_ID_ANALYSIS_SERVICES_CUBE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ANALYSIS_SERVICES_CUBE_NODE;
    public static final NodeID NODE_ID_ANALYSIS_SERVICES_CALCULATED_MEMBER_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ANALYSIS_SERVICES_CALCULATED_MEMBER_NODE;
    public static final NodeID NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ANALYSIS_SERVICES_DIMENSION_NODE;
    public static final NodeID NODE_ID_ATTRIBUTE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ATTRIBUTE_NODE;
    public static final NodeID NODE_ID_ELEMENT_ATTRIBUTE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ELEMENT_ATTRIBUTE_NODE;
    public static final NodeID NODE_ID_ATTRIBUTE_HIERACHY_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ATTRIBUTE_HIERACHY_NODE;

    public static final NodeID NODE_ID_JAVA_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JAVA_TASK_NODE;
    public static final NodeID NODE_ID_SEND_EMAIL_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SEND_EMAIL_TASK_NODE;
    public static final NodeID NODE_ID_OPEN_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_OPEN_CONNECTION_NODE;
    public static final NodeID NODE_ID_CLOSE_CONNECTION_NODE = DefaultIDENodeMetaInfoService.NODE_ID_CLOSE_CONNECTION_NODE;
    public static final NodeID NODE_ID_COPY_DATABASE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_COPY_DATABASE_NODE;
    public static final NodeID NODE_ID_COPY_TABLES_NODE = DefaultIDENodeMetaInfoService.NODE_ID_COPY_TABLES_NODE;
    public static final NodeID NODE_ID_DROP_TABLE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_DROP_TABLE_NODE;

    public static final NodeID NODE_ID_DELETE_RESOURCE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_DELETE_RESOURCE_NODE;
    public static final NodeID NODE_ID_OPEN_FILE_EXTERNALLY_NODE = DefaultIDENodeMetaInfoService.NODE_ID_OPEN_FILE_EXTERNALLY_NODE;
    public static final NodeID NODE_ID_CLEAR_FIELDS_AND_TABLES_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_CLEAR_FIELDS_AND_TABLES_TASK_NODE;
    public static final NodeID NODE_ID_ANALYSIS_SERVICES_CREATE_DB_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ANALYSIS_SERVICES_CREATE_DB_NODE;
    public static final NodeID NODE_ID_ANALYSIS_SERVICES_DELETE_DB_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ANALYSIS_SERVICES_DELETE_DB_NODE;
    public static final NodeID NODE_ID_ANALYSIS_SERVICES_PROCESS_MODEL_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ANALYSIS_SERVICES_PROCESS_MODEL_NODE;
    public static final NodeID NODE_ID_ANALYSIS_SERVICES_CREATE_MODEL_NODE = DefaultIDENodeMetaInfoService.NODE_ID_ANALYSIS_SERVICES_CREATE_MODEL_NODE;
    public static final NodeID NODE_ID_JDBC_EXECUTE_STATEMENT_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE;
    public static final NodeID NODE_ID_JDBC_TRUNCATE_TABLE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_TRUNCATE_TABLE_NODE;
    public static final NodeID NODE_ID_JDBC_CREATE_DATAMODEL_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_CREATE_DATAMODEL_NODE;
    public static final NodeID NODE_ID_JDBC_CREATE_TABLE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_JDBC_CREATE_TABLE_NODE;
    public static final NodeID NODE_ID_TASK_GROUP_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TASK_GROUP_NODE;

    public static final NodeID NODE_ID_SET_FIELD_VALUE_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SET_FIELD_VALUE_TASK_NODE;
    public static final NodeID NODE_ID_HISTORY_BACK_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_HISTORY_BACK_TASK_NODE;
    public static final NodeID NODE_ID_HISTORY_NEXT_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_HISTORY_NEXT_TASK_NODE;
    public static final NodeID NODE_ID_OPEN_URL_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_OPEN_URL_TASK_NODE;
    public static final NodeID NODE_ID_EDIT_FILE_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_EDIT_FILE_TASK_NODE;
    public static final NodeID NODE_ID_SAVE_FILE_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_SAVE_FILE_TASK_NODE;
    public static final NodeID NODE_ID_LOAD_FILE_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_LOAD_FILE_TASK_NODE;
    public static final NodeID NODE_ID_PERFORM_SCENE = DefaultIDENodeMetaInfoService.NODE_ID_PERFORM_SCENE;
    public static final NodeID NODE_ID_THEATER_DIALOG_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_THEATER_DIALOG_TASK_NODE;
    public static final NodeID NODE_ID_TASK_EXECUTION_TASK_NODE = DefaultIDENodeMetaInfoService.NODE_ID_TASK_EXECUTION_TASK_NODE;

    /**
     * IDs defined by RQLIDENodeMetaInfoService.
     */
    public static final NodeID NODE_ID_IMDB_MODULE_NODE = RQLIDENodeMetaInfoService.NODE_ID_IMDB_MODULE_NODE;
    public static final NodeID NODE_ID_IMDB_SCHEMA_NODE = RQLIDENodeMetaInfoService.NODE_ID_IMDB_SCHEMA_NODE;
    public static final NodeID NODE_ID_RQL_INTERFACE_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_INTERFACE_NODE;
    public static final NodeID NODE_ID_RQL_SINGLETON = RQLIDENodeMetaInfoService.NODE_ID_RQL_SINGLETON;
    public static final NodeID NODE_ID_RQL_SERVICE_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_SERVICE_NODE;
    public static final NodeID NODE_ID_RQL_DATA_STRUCTURE_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_DATA_STRUCTURE_NODE;
    public static final NodeID NODE_ID_RQL_RESOURCE_DIRECTORY_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_RESOURCE_DIRECTORY_NODE;
    public static final NodeID NODE_ID_RQL_ROLE_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_ROLE_NODE;
    public static final NodeID NODE_ID_RQL_ENUM_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_ENUM_NODE;
    public static final NodeID NODE_ID_RQL_CONSTANT_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_CONSTANT_NODE;
    public static final NodeID NODE_ID_RQL_OBJECT_CLASS_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_OBJECT_CLASS_NODE;
    public static final NodeID NODE_ID_RQL_OBJECT_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_OBJECT_NODE;
    public static final NodeID NODE_ID_RQL_SCHEMA_NODE = RQLIDENodeMetaInfoService.NODE_ID_RQL_SCHEMA_NODE;
    public static final NodeID NODE_ID_COMPILABLE_RQL_SCHEMA_NODE = RQLIDENodeMetaInfoService.NODE_ID_COMPILABLE_RQL_SCHEMA_NODE;
    public static final NodeID NODE_ID_NAMESPACE_FOLDER = RQLIDENodeMetaInfoService.NODE_ID_NAMESPACE_FOLDER;
    public static final NodeID NODE_ID_NAMESPACE_NODE = RQLIDENodeMetaInfoService.NODE_ID_NAMESPACE_NODE;

    /**
     * IDs from DefaultIDENodeMetaInfoService again, declared after the RQL group.
     */
    public static final NodeID NODE_ID_APP_MAIN_CLASS = DefaultIDENodeMetaInfoService.NODE_ID_APP_MAIN_CLASS;
    public static final NodeID NODE_ID_DATA_STRUCTURE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_DATA_STRUCTURE_NODE;
    public static final NodeID NODE_ID_VARIABLE_NODE = DefaultIDENodeMetaInfoService.NODE_ID_VARIABLE_NODE;
    public static final NodeID NODE_ID_VARIABLE_REFERENCE_METHOD_NODE = DefaultIDENodeMetaInfoService.NODE_ID_VARIABLE_REFERENCE_METHOD_NODE;
    public static final NodeID NODE_ID_VARIABLE_VIEW_NODE = DefaultIDENodeMetaInfoService.NODE_ID_VARIABLE_VIEW_NODE;


    /**
     * The body is empty. Calling any static method initializes the class first if that has not
     * happened yet, so this call runs the static block that loads and registers all services.
     */
    public static void initialize() {
    }
    /**
     * Initializes edit controller properties for the base node class first, then for each
     * registered type through its own property initializer. The per-type calls follow HashMap
     * iteration order, which is unspecified, so initializers must not depend on one another's
     * order.
     */
    public static void initEditControllerProperties() {
        // Runs before the loop, so the base node properties are in place before any per-type
        // initializer runs.
        AbstractIDENode.initEditControllerProperties();
        // The registry is complete here, because invoking this static method has already triggered
        // class initialization.
        for (IDENodeMetaInfo value : metaInfoById.values()) {
            value.nodePropertyInitializer.initEditControllerProperties();
        }
    }

    static {
        // The services are read once and iterated twice. The first pass registers every builder
        // from every service. Only after that can the second pass resolve any parent ID, whichever
        // service declared it.
        final Iterable<IDENodeMetaInfoService> nodeMetaInfoServices = getIDENodeMetaInfoServices();
        for (final IDENodeMetaInfoService nodeMetaInfoService : nodeMetaInfoServices) {
            // A duplicate NodeID makes register throw IllegalStateException. Inside a static
            // initializer that surfaces as ExceptionInInitializerError, and the class stays
            // unusable for the rest of the run.
            nodeMetaInfoService.getIDENodeMetaInfoBuilders().forEach(IDENodeMetaInfo::register);
        }
        // The second pass lets a service add child types to a parent registered by another
        // service, for example a visuals type becoming addable under a default-service node.
        for (final IDENodeMetaInfoService nodeMetaInfoService : nodeMetaInfoServices) {
            for (Map.Entry<NodeID, List<NodeID>> entry : nodeMetaInfoService.getExternalAddableChildren().entrySet()) {
                // The key must be a registered ID. For an unknown key get returns null, and the
                // following addAll fails during class initialization.
                IDENodeMetaInfo nodeMetaInfo = metaInfoById.get(entry.getKey());
                // Appends to the parent's mutable allowedChildren. An ID that is already present
                // is added again; isAllowedChild is unaffected, and the LinkedHashSet in
                // getNewNodeMetaInfos collapses the repeat.
                nodeMetaInfo.allowedChildren.addAll(entry.getValue());
            }
        }
    }

    /**
     * Builds one info from the builder and indexes it under both its NodeID and its class type.
     */
    private static void register(final IDENodeMetaInfoBuilder builder) {
        NodeID nodeID = builder.getNodeMetaInfoID();
        // The duplicate check runs before the info is built, so a rejected builder leaves both
        // maps untouched.
        if (metaInfoById.containsKey(nodeID)) {
            throw new IllegalStateException(String.format("IDENodeInfos with id %s already contained", nodeID));
        }
        final IDENodeMetaInfo info = new IDENodeMetaInfo(builder);
        metaInfoById.put(nodeID, info);
        // computeIfAbsent creates the list on the first info of a type; later infos of that type
        // append to the same list.
        metaInfosByClassType.computeIfAbsent(info.getNodeClassType(), type -> new ArrayList<>()).add(info);
    }

    /**
     * Resolves an integer legacy ID by scanning all registered NodeIDs and comparing each
     * service-local part. Returns the unique match, or null when there is none.
     */
    @Nullable
    public static NodeID findNodeMetaInfoByLegacyID(final int legacyId) {
        // A linear scan over every registered ID, because the map is keyed by full NodeID rather
        // than by its local part. IDs from different services can share a local value.
        final Set<NodeID> metaInfos = metaInfoById.keySet().stream().filter(id -> id.getServiceLocalID() == legacyId).collect(Collectors.toSet());
        // Exactly one match wins. If two services both used local ID 7, the set would hold two
        // entries and this branch would not be taken.
        if (metaInfos.size() == 1) {
            return metaInfos.iterator().next();
        }
        // States that more than one match is unexpected. With assertions enabled, two matches
        // raise AssertionError; with them disabled, the method returns null for that case just as
        // for no match.
        assert metaInfos.size() == 0;
        return null;
    }

    /**
     * Key of this info in metaInfoById, taken from the builder.
     */
    private final NodeID nodeMetaInfoID;
    /**
     * Lowest version in which this type is offered. getNewNodeMetaInfos compares it to the active
     * version through ordinal().
     */
    private final IDEVersion leastAvailableVersion;
    /**
     * Concrete node class; isOfType tests assignability against it.
     */
    private final Class<? extends IDENode> nodeClass;
    private final NodeClassType nodeClassType;

    /**
     * Strategy used when a node of this type is created from an IDE context and a new-node
     * configuration.
     */
    private final IDENodeDefaultConstructor defaultConstructor;
    /**
     * Strategy used when a node of this type is rebuilt from imported properties.
     */
    private final IDENodeImportConstructor importConstructor;
    /**
     * Called for every registered type by initEditControllerProperties.
     */
    private final IDENodePropertyInitializer nodePropertyInitializer;

    /**
     * Handed out unchanged by getNewNodeParameterSupplier.
     */
    private final NewNodeParameterSupplier newNodeParameterSupplier;
    /**
     * Localized type name; toString and getFormattedNodeTypeName render it.
     */
    private final UIName nodeTypeName;
    private final Symbol defaultSymbol;
    private final RowFormat defaultRowFormat;

    /**
     * The only state that changes after construction. It starts as a copy of the builder's allowed
     * children, and the static block's second pass may extend it. getNewNodeMetaInfos walks it and
     * isAllowedChild searches it.
     */
    private final List<NodeID> allowedChildren = new ArrayList<>();
    /**
     * When set on a parent, getNewNodeMetaInfos also offers what the grandparent allows in the
     * parent's own location.
     */
    private final boolean copyChildrenOfParent;
    /**
     * Grouping for creation, exposed through getNodeCreationGroup only.
     */
    private final NodeCreationGroup nodeCreationGroup;
    /**
     * Where nodes of this type sit under their parent; used by location filtering and by
     * canHaveChildrenInLocation.
     */
    private final NodeLocation nodeLocation;
    /**
     * A null value means visibility is fixed for this type; isVisibilityChangeable derives its
     * answer from that.
     */
    private final Visibility defaultVisibility;


    /**
     * Copies every value from the builder. The builder is not kept, so later changes to it do not
     * reach this info.
     */
    private IDENodeMetaInfo(final IDENodeMetaInfoBuilder builder) {
        this.nodeMetaInfoID = builder.getNodeMetaInfoID();
        this.leastAvailableVersion = builder.getLeastAvailableVersion();
        this.nodeClass = builder.getNodeClass();
        this.nodeClassType=builder.getNodeClassType();
        this.defaultConstructor = builder.getDefaultConstructor();
        this.importConstructor = builder.getImportConstructor();
        this.nodePropertyInitializer = builder.getNodePropertyInitializer();
        this.newNodeParameterSupplier = builder.getNewNodeParameterSupplier();
        this.nodeTypeName = builder.getNodeTypeName();
        this.defaultSymbol = builder.getDefaultSymbol();
        this.defaultRowFormat = builder.getDefaultRowFormat();
        this.nodeCreationGroup = builder.getNodeCreationGroup();
        this.nodeLocation = builder.getNodeLocation();
        this.copyChildrenOfParent = builder.isCopyChildrenOfParent();
        this.defaultVisibility = builder.getDefaultVisibility();
        // addAll copies the element references into this info's own list, so the static block's
        // additions change this list and not the builder's collection.
        this.allowedChildren.addAll(builder.getAllowedChildren());
    }


    @Override
    public String toString() {
        // Uses the display-formatted type name, so the text depends on the current display format
        // context.
        return this.getFormattedNodeTypeName();
    }


    public NodeID getNodeID() {
        return nodeMetaInfoID;
    }


    public String getFormattedNodeTypeName() {
        // Passes the UIName to the display formatter as Data; the cast requires the stored name to
        // be a Data instance at runtime.
        return DisplayDataFormatContextManager.toDisplayString((Data) nodeTypeName);

    }
    @SuppressWarnings("WeakerAccess")
    @NotNull
    public UIName getNodeTypeName() {
        return nodeTypeName;
    }


    @SuppressWarnings({"WeakerAccess", "unused"})
    public Symbol getDefaultNodeSymbol() {
        return defaultSymbol;
    }


    @SuppressWarnings({"WeakerAccess", "unused"})
    public RowFormat getDefaultRowFormat() {
        return defaultRowFormat;
    }


    @SuppressWarnings("WeakerAccess")
    public NodeClassType getNodeClassType() {
        return nodeClassType;
    }

    public boolean isVisibilityChangeable() {
        // A type whose builder gave no default visibility reports false; any non-null default
        // makes visibility changeable.
        return defaultVisibility != null;
    }


    @Nullable
    @SuppressWarnings("WeakerAccess")
    public Visibility getDefaultVisibility() {
        return defaultVisibility;
    }


    public boolean isOfType(final Class<?> c) {
        // True when nodeClass equals c or is a subtype of it. For example,
        // isOfType(AbstractIDENode.class) is true for a type whose node class extends
        // AbstractIDENode, while the reverse direction does not match.
        return c.isAssignableFrom(nodeClass);
    }


    @SuppressWarnings({"WeakerAccess", "unused"})
    public Class<? extends IDENode> getNodeClass() {
        return nodeClass;
    }


    // creation
    public AbstractIDENode createNewNode(final IDEContext context, final NewNodeConfigurationContainer newNodeConfig) {
        // Delegates entirely to the builder-supplied default constructor. This info adds no
        // checks, so version and allowed-child rules have to be settled earlier, for instance
        // through getNewNodeMetaInfos.
        return defaultConstructor.createInstance(context, newNodeConfig);
    }


    public AbstractIDENode createNewNode(final ImportHandler importHandler, final Map<String, Data> properties) {
        // Import path: the properties map, keyed by property name, goes unchanged to the import
        // constructor together with the handler.
        return importConstructor.createInstance(importHandler, properties);
    }


    // static find

    public static IDENodeMetaInfo getNodeMetaInfo(final NodeID nodeID) {
        // Returns null for an ID that was never registered. getNewNodeMetaInfos relies on the
        // parent's ID being present.
        return metaInfoById.get(nodeID);
    }


    @SuppressWarnings("unused")
    public static IDENodeMetaInfo getNodeMetaInfo(final IDENode node) {
        // Resolves through the node's own meta info ID, so the result is the shared registry
        // instance for that node's type.
        return getNodeMetaInfo(node.getNodeMetaInfoID());
    }

    @NotNull
    public static Collection<IDENodeMetaInfo> getNodeMetaInfo(final NodeClassType nodeClassType) {
        // Returns the registry's own list for that type rather than a copy. For an unregistered
        // type it returns the shared immutable empty list.
        return metaInfosByClassType.getOrDefault(nodeClassType, Collections.emptyList());
    }

    public static Collection<IDENodeMetaInfo> getNewNodeMetaInfos(@NotNull final IDENode parent, @NotNull final IDEVersion activeVersion) {
        // The parent doubles as the pivot whose validator decides, and no location filter applies,
        // so children for all locations are returned.
        return getNewNodeMetaInfos(parent, parent, activeVersion, null);
    }


    @SuppressWarnings("WeakerAccess")
    public NodeCreationGroup getNodeCreationGroup() {
        return nodeCreationGroup;
    }


    @SuppressWarnings({"WeakerAccess", "unused"})
    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }

    public static boolean canHaveChildrenInLocation(final IDENode parent, final IDEVersion activeVersion, final NodeLocation nodeLocation) {
        // Builds the full unfiltered list for the parent, then checks whether any entry sits in
        // the given location. Locations are compared by reference, and the search stops at the
        // first match.
        return getNewNodeMetaInfos(parent, activeVersion).stream().anyMatch(info -> info.getNodeLocation() == nodeLocation);
    }


    public NewNodeParameterSupplier getNewNodeParameterSupplier() {
        // Returned as supplied by the builder and may be null if the builder gave none.
        return newNodeParameterSupplier;
    }


    public IDEVersion getLeastAvailableVersion() {
        // Used in getNewNodeMetaInfos through ordinal(), so versions are ordered by declaration
        // position and not by any name or number.
        return leastAvailableVersion;
    }

    public boolean isAllowedChild(final NodeID nodeID) {
        // Checks only this type's own list, including children added by the static block. It
        // ignores version, the pivot's validator and children copied from a grandparent, so it can
        // accept IDs that getNewNodeMetaInfos would drop.
        return allowedChildren.contains(nodeID);
    }

    // P=pivot node (this node will be validated)
    public static Collection<IDENodeMetaInfo> getNewNodeMetaInfos(@NotNull final IDENode parent, @NotNull final IDENode pivot, @NotNull final IDEVersion activeVersion, @Nullable final NodeLocation nodeLocationFilter) {
        // Insertion-ordered set: entries inherited from the grandparent come first, then this
        // parent's own allowed children, and a type reached by both routes appears once, in its
        // first position.
        Collection<IDENodeMetaInfo> result = new LinkedHashSet<>();
        // The parent's ID must be registered; a null info here makes the next line fail.
        IDENodeMetaInfo parentNodeMetaInfo = metaInfoById.get(parent.getNodeMetaInfoID());
        // For a copying parent, the grandparent is asked for the types it allows in the parent's
        // location, validated by the original pivot. This recurses further when the grandparent
        // copies too.
        if (parentNodeMetaInfo.copyChildrenOfParent) {
            IDENode grandParent = parent.getParent();
            // A copying parent without a parent contributes only its own allowed children.
            if (grandParent != null) {
                // The recursive call filters by the parent's location and not by
                // nodeLocationFilter. For example, a parent in location L1 under a grandparent
                // allowing A in L1 and B in L2 inherits A only, whatever filter the caller passed.
                result.addAll(getNewNodeMetaInfos(grandParent, pivot, activeVersion, parent.getNodeLocation()));
            }
        }
        // this is only the registry and not a filtered list.
        for (NodeID childNodeID : parentNodeMetaInfo.allowedChildren) {
            // Allowed children are stored as IDs and resolved here on each call.
            IDENodeMetaInfo childMetaInfo = metaInfoById.get(childNodeID);
            // An allowed child that was never registered is only detected when some parent's list
            // is walked, never at registration time.
            if (childMetaInfo == null) {
                throw new IllegalStateException("nodeID '" + childNodeID + "' not added to NODE_INFO_MAP!");
            }
            // filter input params
            if (childMetaInfo.getLeastAvailableVersion().ordinal() > activeVersion.ordinal()) {
                // Skips types newer than the active version. A child whose least version has
                // ordinal 3 is dropped when the active version has ordinal 2, while equal ordinals
                // pass.
                continue;
            }
            // The pivot's validator, not the parent's, decides. That holds in the recursive calls
            // too, so inherited types are judged by the node that started the query.
            if (!pivot.getNewNodeValidator().canCreateNode(childMetaInfo)) {
                continue;
            }
            // skip children outside the requested location
            if (nodeLocationFilter != null && childMetaInfo.getNodeLocation() != nodeLocationFilter) {
                // With a null filter every location is accepted.
                continue;
            }

            // Reached only after all filters pass; the set silently ignores a type that is already
            // present.
            result.add(childMetaInfo);
        }

        // The result is a fresh mutable set per call, so callers may modify it without affecting
        // the registry.
        return result;
    }

    /**
     * Returns the IDENodeMetaInfoService implementations obtained from ServiceProvider. The static
     * block iterates the returned value twice, once per pass.
     */
    public static Iterable<IDENodeMetaInfoService> getIDENodeMetaInfoServices() {
        // The fallback is a Supplier, so this ServiceLoader, bound to this class's class loader,
        // is built only if ServiceProvider actually calls get.
        Supplier<ServiceLoader<IDENodeMetaInfoService>> fallback = () -> ServiceLoader.load(IDENodeMetaInfoService.class, IDENodeMetaInfo.class.getClassLoader());

        // The service iterator is collected into a list before it is returned.
        return IteratorUtil.buildList(ServiceProvider.getServiceIterator(IDENodeMetaInfoService.class, fallback));
    }

    /**
     * Validation hook that a node provides through getNewNodeValidator; getNewNodeMetaInfos calls
     * it on the pivot node.
     */
    @FunctionalInterface
    public interface NewNodeValidator {

        /**
         * Returning false drops that type from the getNewNodeMetaInfos result for this pivot. It
         * has no effect on isAllowedChild or on direct calls to createNewNode.
         */
        boolean canCreateNode(IDENodeMetaInfo nodeInfo);

    }


}
