/*
 * Holds the editable settings of a diagram node: a row axis, a category axis and a value
 * configuration, each pointing at a table node and naming columns of that table. Edits arrive
 * through the property change operations registered in initEditControllerProperties, which reach
 * the right configuration through a ConfigurationProvider and write its fields directly.
 * fillInAdditionalProperties and the importing constructor write and read the same property keys,
 * so the two must stay in step. Events about other nodes are forwarded to each configuration,
 * which clears its table reference or column selections when the referenced table is killed,
 * re-keyed or loses columns. Validation demands complete configurations, except that the category
 * parts are not required for the circle look and feel.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.DiagramNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.diagram.IDEDiagramConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.DiagramBuilder;
import calnolio.api.dashboard.configuration.DiagramConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * The model data node for parameterizable diagrams.
 *
 */
public class IDEDiagramNode
        extends AbstractLayoutableIDENode<DiagramNodeLayoutConfiguration, DiagramConfiguration.DiagramLookAndFeelType, IDEDiagramNode>
        implements IDENodeListener {

    /**
     * Property keys shared by the registered change operations, the PropertyChangeAction calls
     * that clear selections, fillProperties and load; renaming one changes the key under which
     * stored and imported data is found.
     */
    public static final String PROPERTY_ROW_TABLE = "rowTable";
    public static final String PROPERTY_CATEGORY_TABLE = "categoryTable";
    public static final String PROPERTY_VALUE_TABLE = "valueTable";
    public static final String PROPERTY_ROW_ID_COLUMN = "rowIDColumn";
    public static final String PROPERTY_ROW_DISPLAY_COLUMN = "rowDisplayColumn";
    public static final String PROPERTY_CATEGORY_ID_COLUMN = "categoryIDColumn";
    public static final String PROPERTY_CATEGORY_DISPLAY_COLUMN = "categoryDisplayColumn";
    public static final String PROPERTY_VALUE_ROW_COLUMN = "valueRowColumn";
    public static final String PROPERTY_VALUE_CATEGORY_COLUMN = "valueCategoryColumn";
    public static final String PROPERTY_VALUE_COLUMN = "valueColumn";

    /**
     * Row axis: its table, ID column and display column are stored under the three row keys passed
     * here.
     */
    private final AxisTableConfiguration rowAxis = new AxisTableConfiguration(PROPERTY_ROW_TABLE, PROPERTY_ROW_ID_COLUMN,
        PROPERTY_ROW_DISPLAY_COLUMN);
    /**
     * Category axis, built from the same class as the row axis but bound to the category keys; it
     * is skipped during validation when the circle look and feel is selected.
     */
    private final AxisTableConfiguration categoryAxis = new AxisTableConfiguration(PROPERTY_CATEGORY_TABLE,
        PROPERTY_CATEGORY_ID_COLUMN, PROPERTY_CATEGORY_DISPLAY_COLUMN);
    /**
     * Value configuration, whose keys are fixed inside ValueTableConfiguration rather than passed
     * in.
     */
    private final ValueTableConfiguration valueTable = new ValueTableConfiguration();

    /******************************************************************/
    /* basic init */
    /******************************************************************/
    /**
     * The basic constructor.
     *
     * @param ideContext the ide context, that manages this node.
     * @param config the basic configuration, that is used for creating this node.
     */
    public IDEDiagramNode(IDEContext ideContext, NewNodeConfigurationContainer config) {
        // A freshly created node starts with no tables and every column name at Name.NIL, as set
        // by the field initialisers of the configurations.
        super(ideContext, config, DiagramNodeLayoutConfiguration::new);
    }

    /******************************************************************/
    /* import */
    /******************************************************************/
    /**
     * The importing constructor.
     *
     * @param importHandleProxy the import helper, that allows access to all already imported nodes.
     * @param idePropertyContainer the data from the import archive.
     */
    public IDEDiagramNode(ImportHandler importHandleProxy, Map<String, Data> idePropertyContainer) {
        // The superclass reads its own properties first; the three configurations then read their
        // column names and resolve their table references through the import handler, which sees
        // only nodes already imported.
        super(importHandleProxy, idePropertyContainer, DiagramNodeLayoutConfiguration::new);
        rowAxis.load(importHandleProxy, idePropertyContainer);
        categoryAxis.load(importHandleProxy, idePropertyContainer);
        valueTable.load(importHandleProxy, idePropertyContainer);
    }

    /******************************************************************/
    /* edit controller */
    /******************************************************************/
    /**
     * Initializes the edit controller properties for this node.
     */
    public static void initEditControllerProperties() {
        // Base registrations come first so the diagram registrations below are added on top of
        // them.
        AbstractLayoutableIDENode.initEditControllerProperties();

        // Binds the general layout, diagram configuration and description tabs to this node's meta
        // info ID.
        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_IDE_DIAGRAM_NODE,
            IDELayoutConfigurationGeneralTab.TAB_META_INFO,
            IDEDiagramConfigurationTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO
        );

        // One operation per property key: the table operations serve all three configurations, the
        // ID and display column operations serve only the two axes through their providers, and
        // the three value column operations touch valueTable directly.
        IDENodeEditController.registerPropertyChangeOperation(
            new TableReferenceChangeOperation(PROPERTY_ROW_TABLE, node -> node.rowAxis),
            new TableReferenceChangeOperation(PROPERTY_CATEGORY_TABLE, node -> node.categoryAxis),
            new TableReferenceChangeOperation(PROPERTY_VALUE_TABLE, node -> node.valueTable),
            new IdColumnChangeOperation(PROPERTY_ROW_ID_COLUMN, node -> node.rowAxis),
            new IdColumnChangeOperation(PROPERTY_CATEGORY_ID_COLUMN, node -> node.categoryAxis),
            new DisplayColumnChangeOperation(PROPERTY_ROW_DISPLAY_COLUMN, node -> node.rowAxis),
            new DisplayColumnChangeOperation(PROPERTY_CATEGORY_DISPLAY_COLUMN, node -> node.categoryAxis),
            new ValueRowColumnChangeOperation(),
            new ValueCategoryColumnChangeOperation(),
            new ValueColumnChangeOperation()
        );
    }

    /******************************************************************/
    /* preview */
    /******************************************************************/

    @Override
    @NotNull
    public List<DiagramConfiguration.DiagramLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        // Every look and feel type is offered; the node resolver is not consulted.
        return Arrays.asList(DiagramConfiguration.DiagramLookAndFeelType.values());
    }

    /**
     * Lists the layout rows shown for this node: alignment, size, caption, tooltip and component
     * visibility.
     */
    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return Arrays.asList(
            RowKey.ALIGNMENT,
            RowKey.SIZE,
            RowKey.CAPTION,
            RowKey.TOOLTIP,
            RowKey.COMPONENT_VISIBILITY);
    }

    /**
     * Hands out a new DiagramBuilder on every call, so no builder state is shared between callers.
     */
    @NotNull
    @Override
    public DashboardBuilder<DiagramConfiguration> getDashboardBuilder() {
        return new DiagramBuilder();
    }

    /******************************************************************/
    /* ide */
    /******************************************************************/

    /**
     * <p>
     * Returns the uuid, that defines the meta info type of this node.
     * </p>
     *
     * @see AbstractIDENode#getNodeMetaInfoID() reference documentation for more information.
     */
    @Override
    public NodeID getNodeMetaInfoID() {
        // Ties this node to the tab registrations made in initEditControllerProperties, which use
        // the same ID.
        return IDENodeMetaInfo.NODE_ID_IDE_DIAGRAM_NODE;
    }

    /**
     * Retrieves the node class type for this node.
     *
     * @return a node class type value.
     * @see NodeClassType#DIAGRAM
     */
    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.DIAGRAM;
    }

    /**
     * Retrieves the parameterization for the row configuration
     *
     * @return  The parameterized axis configuration.
     */
    public DiagramConfiguration.AxisConfiguration getRowConfiguration() {
        // Returns the live inner configuration, so later edits through the change operations are
        // visible to the caller without fetching it again.
        return rowAxis;
    }

    /**
     * Retrieves the parameterization for the category configuration
     *
     * @return  The parameterized axis configuration.
     */
    public DiagramConfiguration.AxisConfiguration getCategoryConfiguration() {
        // Same live object as used for validation and storage; the circle look and feel does not
        // require it to be complete.
        return categoryAxis;
    }

    /**
     * Retrieves the parameterization for the value configuration
     *
     * @return The parameterized value configuration.
     */
    public DiagramConfiguration.ValueConfiguration getValueConfiguration() {
        // Returns the live value configuration; its category column is optional for the circle
        // look and feel.
        return valueTable;
    }

    /******************************************************************/
    /* node observation/node updates */
    /******************************************************************/

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
        // Superclass handling runs first, then each configuration decides for itself whether the
        // killed node is its own table.
        super.nodeKilled(ideContext, nodeKillContext);
        rowAxis.nodeKilled(ideContext, nodeKillContext);
        categoryAxis.nodeKilled(ideContext, nodeKillContext);
        valueTable.nodeKilled(ideContext, nodeKillContext);
    }

    /**
     * Forwards a key change to the superclass and then to each configuration; only a configuration
     * whose reference matches the old key issues an update action.
     */
    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
        super.nodeKeyChanged(ideContext, nodeKeyChangeContext);
        rowAxis.nodeKeyChanged(ideContext, nodeKeyChangeContext);
        categoryAxis.nodeKeyChanged(ideContext, nodeKeyChangeContext);
        valueTable.nodeKeyChanged(ideContext, nodeKeyChangeContext);
    }

    /**
     * Each configuration filters the event itself, so a change to one table only affects
     * configurations that reference that table.
     */
    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode node, PropertyChangeEvent evt) {
        super.nodeChanged(ideContext, node, evt);
        rowAxis.nodeChanged(ideContext, node, evt);
        categoryAxis.nodeChanged(ideContext, node, evt);
        valueTable.nodeChanged(ideContext, node, evt);
    }

    /******************************************************************/
    /* resolving nodes, privileges, validation (as helpful for painting) */
    /******************************************************************/

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds table nodes to the classes this node may reference, which the table references of
        // the three configurations depend on.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDETableNode.class);
    }

    /**
     * Checks the superclass first, then the category axis, the row axis and the value
     * configuration. Example: with the circle look and feel and nothing configured, the row axis
     * and the value configuration each add one error and the category axis adds none.
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager) {
        super.doValidate(validationResult, accessManager);
        // The circle look and feel is the only case in which category data is not required, both
        // for the category axis and for the value category column.
        final boolean circle = getLayoutConfiguration().getSelectedLookAndFeelType() == DiagramConfiguration.DiagramLookAndFeelType.CIRCLE;
        NodeResolver nodeResolver = accessManager.getNodeResolver();
        if (!circle) {
            categoryAxis.validate(validationResult, nodeResolver, UIText.DE(
                "Bitte geben Sie die Konfiguration für die Kategorien vollständig an!"));
        }
        rowAxis.validate(validationResult, nodeResolver, UIText.DE(
            "Bitte geben Sie die Konfiguration für die Reihen vollständig an!"));
        // The flag is passed on so the value configuration can skip its category column check in
        // the same case.
        valueTable.validate(validationResult, nodeResolver, circle);
    }

    /******************************************************************/
    /* individual properties */
    /******************************************************************/

    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> propertyMap) {
        // Writes the same keys that the importing constructor reads back, via each configuration's
        // fillProperties and load.
        super.fillInAdditionalProperties(propertyMap);
        rowAxis.fillProperties(propertyMap);
        categoryAxis.fillProperties(propertyMap);
        valueTable.fillProperties(propertyMap);
    }

    /**
     * Checks whether a column is selected that the given column meta data does not contain.
     */
    private static boolean isMissingColumn(ColumnMetaData columnMetaData, Name columnName) {
        // A NIL name means no column is selected, so it never counts as missing. Example: NIL
        // gives false; a selected column that the meta data lacks gives true; a selected column
        // that it contains gives false.
        return !columnName.isNIL() && !columnMetaData.containsColumn(columnName);
    }

    /**
     * Implements the axis configuration for rows and categories.
     */
    private class AxisTableConfiguration extends AbstractTableConfiguration implements DiagramConfiguration.AxisConfiguration {
        /**
         * Same key that the superclass keeps as tablePropertyKey; used when storing and loading
         * the table reference.
         */
        private final String tableKey;
        private final String idColumnKey;
        private final String displayColumnKey;
        /**
         * Name.NIL stands for no column selected; both names start unset and are written by the ID
         * and display change operations.
         */
        private Name idColumnName = Name.NIL;
        private Name displayColumnName = Name.NIL;

        private AxisTableConfiguration(String tablePropertyKey, String idColumnKey, String displayColumnKey) {
            super(IDEDiagramNode.this, tablePropertyKey);
            this.tableKey = tablePropertyKey;
            this.idColumnKey = idColumnKey;
            this.displayColumnKey = displayColumnKey;
        }

        /**
         * Retrieves the name of the selected ID column.
         *
         * @return the name of the ID column for this axis.
         */
        @Override
        public Name getIDColumnName() {
            return idColumnName;
        }

        /**
         * Retrieves the name of the selected display column.
         *
         * @return the name of the display column for this axis.
         */
        @Override
        public Name getDisplayColumnName() {
            return displayColumnName;
        }

        /**
         * Reacts only to column meta data changes of the table this axis references; other
         * properties and other nodes are ignored.
         */
        @Override
        public void nodeChanged(IDEContext ideContext, @NotNull IDENode node, PropertyChangeEvent evt) {
            if ("keyColumnMetaDataAsListForTable".equals(evt.getPropertyName()) && node instanceof IDETableNode
                && tableReference.pointsToNode(node)) {
                handleTableChanged(ideContext, (IDETableNode) node);
            }
        }

        @Override
        public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
            // When the referenced table is killed, the selected columns are cleared before the
            // superclass call clears the table reference itself. Only columns that are set produce
            // an undoable action, so an unset column adds nothing to the undo history.
            if (tableReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
                if (!idColumnName.isNIL()) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext,
                        IDEDiagramNode.this, idColumnKey, Name.NIL));
                }
                if (!displayColumnName.isNIL()) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext,
                        IDEDiagramNode.this, displayColumnKey, Name.NIL));
                }
            }
            super.nodeKilled(ideContext, nodeKillContext);
        }

        /**
         * Called after column meta data changes and after a new table has been chosen; a null
         * table leaves the column selections as they are.
         */
        @Override
        protected void handleTableChanged(IDEContext ideContext, IDETableNode current) {
            if (current != null) {
                final ColumnMetaData meta = current.getColumnMetaData();
                // Clears only selections that name a column the current table no longer has; unset
                // or still present columns stay untouched.
                if (isMissingColumn(meta, idColumnName)) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext,
                        IDEDiagramNode.this, idColumnKey, Name.NIL));
                }
                if (isMissingColumn(meta, displayColumnName)) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext,
                        IDEDiagramNode.this, displayColumnKey, Name.NIL));
                }
            }
        }

        /**
         * Reports the given text as an error when the table cannot be resolved or either column is
         * unset; one error at most per call.
         */
        private void validate(ValidationResult validationResult, NodeResolver nodeResolver, @NotNull UIText invalid) {
            final IDETableNode table = tableReference.getNode(nodeResolver);
            if (table == null || idColumnName.isNIL() || displayColumnName.isNIL()) {
                validationResult.error(invalid);
            }
        }

        /**
         * Counterpart of load: column names are stored under this axis's keys and the table
         * reference under its table key.
         */
        private void fillProperties(Map<String, Data> propertyMap) {
            propertyMap.put(idColumnKey, idColumnName);
            propertyMap.put(displayColumnKey, displayColumnName);
            tableReference.fillPropertiesMap(tableKey, propertyMap);
        }

        /**
         * Missing keys are handled by loadProperty; the table reference is resolved by UUID
         * through the import handler with this node as owner.
         */
        private void load(ImportHandler importHandleProxy, Map<String, Data> idePropertyContainer) {
            idColumnName = AbstractIDENode.loadProperty(Name.TYPE, idePropertyContainer, idColumnKey);
            displayColumnName = AbstractIDENode.loadProperty(Name.TYPE, idePropertyContainer, displayColumnKey);
            tableReference.initByUUID(importHandleProxy, idePropertyContainer, tableKey, IDEDiagramNode.this);
        }

    }

    /**
     * Implements the value configuration of this diagram.
     */
    private class ValueTableConfiguration extends AbstractTableConfiguration implements DiagramConfiguration.ValueConfiguration {
        /**
         * Columns of the value table that point at the row, point at the category and hold the
         * value; Name.NIL means unset.
         */
        private Name rowIDColumnName = Name.NIL;
        private Name categoryIDColumnName = Name.NIL;
        private Name valueColumnName = Name.NIL;

        /**
         * Bound to the value table key; its column keys are the fixed PROPERTY_VALUE_* constants.
         */
        private ValueTableConfiguration() {
            super(IDEDiagramNode.this, PROPERTY_VALUE_TABLE);
        }

        /**
         * Retrieves the row ID column
         *
         * @return The name of the row ID column that is selected for this table.
         */
        @Override
        public Name getRowIDColumnName() {
            return rowIDColumnName;
        }

        /**
         * Retrieves the category id column name.
         *
         * @return Name of the selected category id column of the selected table.
         */
        @Override
        public Name getCategoryIDColumnName() {
            return categoryIDColumnName;
        }

        /**
         * Retrieves the value column name.
         *
         * @return The name of the value column of the selected table.
         */
        @Override
        public Name getValueColumnName() {
            return valueColumnName;
        }

        /**
         * Same filter as the axes: only column meta data changes of the referenced table trigger a
         * re-check.
         */
        @Override
        public void nodeChanged(IDEContext ideContext, @NotNull IDENode node, PropertyChangeEvent evt) {
            if ("keyColumnMetaDataAsListForTable".equals(evt.getPropertyName()) && node instanceof IDETableNode
                && tableReference.pointsToNode(node)) {
                handleTableChanged(ideContext, (IDETableNode) node);
            }
        }

        /**
         * Clears each set column of the value table when that table is killed, then the superclass
         * clears the table reference.
         */
        @Override
        public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
            if (tableReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
                if (!rowIDColumnName.isNIL()) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext,
                        IDEDiagramNode.this, PROPERTY_VALUE_ROW_COLUMN, Name.NIL));
                }
                if (!categoryIDColumnName.isNIL()) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext,
                        IDEDiagramNode.this, PROPERTY_VALUE_CATEGORY_COLUMN, Name.NIL));
                }
                if (!valueColumnName.isNIL()) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext,
                        IDEDiagramNode.this, PROPERTY_VALUE_COLUMN, Name.NIL));
                }
            }
            super.nodeKilled(ideContext, nodeKillContext);
        }

        /**
         * Like the axis version, but the value column must also stay numeric.
         */
        @Override
        protected void handleTableChanged(IDEContext ideContext, IDETableNode current) {
            if (null != current) {
                final ColumnMetaData meta = current.getColumnMetaData();
                if (isMissingColumn(meta, rowIDColumnName)) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext,
                        IDEDiagramNode.this, PROPERTY_VALUE_ROW_COLUMN, Name.NIL));
                }
                if (isMissingColumn(meta, categoryIDColumnName)) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(
                        ideContext, IDEDiagramNode.this, PROPERTY_VALUE_CATEGORY_COLUMN, Name.NIL));
                }
                // The value column is cleared when it has vanished from the table or when it still
                // exists but is no longer numeric. Because of the short-circuit, isNumericColumn
                // only runs for a set column that the table still contains.
                if (isMissingColumn(meta, valueColumnName) || (!valueColumnName.isNIL() && !isNumericColumn(ideContext, meta, valueColumnName))) {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(
                        ideContext, IDEDiagramNode.this, PROPERTY_VALUE_COLUMN, Name.NIL));
                }
            }
        }

        /**
         * The row ID and value columns are always required; the category ID column is required
         * only when the look and feel is not circle. Example: circle with table, row ID and value
         * columns set gives no error even with the category column unset.
         */
        private void validate(ValidationResult validationResult, NodeResolver nodeResolver, boolean circle) {
            final IDETableNode table = tableReference.getNode(nodeResolver);
            UIText invalid = UIText.DE("Bitte geben Sie die Konfiguration für die Werte vollständig an!");
            // A missing table or an unset row or value column gives the general error and skips
            // the category check, so at most one error is added.
            if (table == null || rowIDColumnName.isNIL() || valueColumnName.isNIL()) {
                validationResult.error(invalid);
            } else if (!circle && categoryIDColumnName.isNIL()) {
                validationResult.error(UIText.DE("Bitte geben Sie die Kategorie-ID für die Wertekonfiguration an!"));
            }
        }

        /**
         * Resolves the column's user defined data type through the node resolver and treats it as
         * numeric when the type's NIL value is a NumericData.
         */
        private boolean isNumericColumn(IDEContext ideContext, ColumnMetaData columnMetaData, Name columnName) {
            DataType dataType = columnMetaData.getDataTypeBuilder(columnName).getUserDefinedDataType(
                ideContext.getExternalAccessManager().getNodeResolver());
            return dataType.NIL() instanceof NumericData;
        }

        /**
         * Counterpart of load below, using the fixed value keys.
         */
        private void fillProperties(Map<String, Data> map) {
            map.put(PROPERTY_VALUE_ROW_COLUMN, rowIDColumnName);
            map.put(PROPERTY_VALUE_CATEGORY_COLUMN, categoryIDColumnName);
            map.put(PROPERTY_VALUE_COLUMN, valueColumnName);
            tableReference.fillPropertiesMap(PROPERTY_VALUE_TABLE, map);
        }

        /**
         * Reads the three column names and resolves the value table reference by UUID through the
         * import handler.
         */
        private void load(ImportHandler handler, Map<String, Data> map) {
            rowIDColumnName = AbstractIDENode.loadProperty(Name.TYPE, map, PROPERTY_VALUE_ROW_COLUMN);
            categoryIDColumnName = AbstractIDENode.loadProperty(Name.TYPE, map, PROPERTY_VALUE_CATEGORY_COLUMN);
            valueColumnName = AbstractIDENode.loadProperty(Name.TYPE, map, PROPERTY_VALUE_COLUMN);
            tableReference.initByUUID(handler, map, PROPERTY_VALUE_TABLE, IDEDiagramNode.this);
        }
    }

    /**
     * Common methods for the value and axis configurations.
     */
    private abstract class AbstractTableConfiguration implements DiagramConfiguration.TableConfiguration, IDENodeObserver {

        /**
         * Reference owned by the diagram node; the table change operation gets it through
         * getNodeReference and writes it.
         */
        protected final NodeReference<IDETableNode> tableReference;
        /**
         * Key under which the table reference is stored and addressed by key update and clearing
         * actions.
         */
        protected final String tablePropertyKey;

        protected AbstractTableConfiguration(IDEDiagramNode owner, String tablePropertyKey) {
            tableReference = new NodeReference<>(owner);
            this.tablePropertyKey = tablePropertyKey;
        }

        /**
         * Retrieves the reference to the table that provides the data for the given column.
         *
         * @return The dashboard data key of the selected node, to identify the table node.
         */
        @Override
        public DashboardDataKey getTableDataKey() {
            // Builds the key of the currently referenced table for the dashboard side.
            return tableReference.createDashboardDataKey();
        }

        @Override
        public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
            // When the referenced table gets a new key, an undoable NodeKeyUpdateAction updates
            // this table property after the current action.
            if (tableReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
                ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
                    new NodeKeyUpdateAction(IDEDiagramNode.this, tablePropertyKey, nodeKeyChangeContext));
            }
        }

        @Override
        public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
            if (tableReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
                // Sets the table property to null together with the current action; subclasses
                // clear their columns before calling this.
                PropertyChangeAction.executeWithCurrentAction(ideContext, IDEDiagramNode.this, tablePropertyKey, null);
            }
        }

        /**
         * Re-checks column selections against the given table; called by nodeChanged and by the
         * table reference change operation with the newly chosen table, which may be null.
         */
        protected abstract void handleTableChanged(IDEContext context, IDETableNode current);
    }

    /**
     * Internal factory method type to retrieve the configuration a node change operation works on.
     *
     * @param <T> The configuration type.
     */
    @FunctionalInterface
    private interface ConfigurationProvider<T extends AbstractTableConfiguration> {
        /**
         * Picks the configuration an operation works on from the node, so one operation class can
         * serve several configurations.
         */
        T getConfiguration(IDEDiagramNode node);
    }

    /**
     * Property change operation to set a table reference for any layout configuration.
     */
    private static class TableReferenceChangeOperation extends AbstractNodeReferencePropertyChangeOperation<IDEDiagramNode,
            IDETableNode> {
        /**
         * Selects which of the three configurations owns the reference this operation edits.
         */
        private final ConfigurationProvider<AbstractTableConfiguration> configurationProvider;

        private TableReferenceChangeOperation(String propertyKey, ConfigurationProvider<AbstractTableConfiguration> configurationProvider) {
            super(propertyKey);
            this.configurationProvider = configurationProvider;
        }

        /**
         * The superclass reports whether a visible change happened; only then are the selected
         * columns checked against the new table. Example: switching the row table to one without
         * the selected ID column clears that column, while a display column it still has is kept.
         */
        @Override
        protected boolean doSetValue(IDEContext ideContext, IDEDiagramNode node, IDETableNode oldValue,
                                     IDETableNode newValue) {
            final boolean changeVisible = super.doSetValue(ideContext, node, oldValue, newValue);
            if (changeVisible) {
                configurationProvider.getConfiguration(node).handleTableChanged(ideContext, newValue);
            }
            return changeVisible;
        }

        /**
         * Returns the configuration's own reference so the superclass operation reads and writes
         * the live object.
         */
        @Override
        public NodeReference<IDETableNode> getNodeReference(NodeResolver nodeResolver, IDEDiagramNode propertiesNode) {
            return configurationProvider.getConfiguration(propertiesNode).tableReference;
        }
    }

    /**
     * Property operation to change the identifier column property of a diagram.
     */
    private static class IdColumnChangeOperation extends AbstractPropertyChangeOperation<IDEDiagramNode, Name> {
        /**
         * Property key this operation answers to; either the row or the category ID column key.
         */
        private final String propertyName;
        private final ConfigurationProvider<AxisTableConfiguration> configurationProvider;

        private IdColumnChangeOperation(String propertyName, ConfigurationProvider<AxisTableConfiguration> configurationProvider) {
            this.propertyName = propertyName;
            this.configurationProvider = configurationProvider;
        }

        @Override
        public String getPropertyName() {
            return propertyName;
        }

        /**
         * Reads the field of the axis chosen by the provider.
         */
        @Override
        public Name getValue(IDEContext ideContext, IDEDiagramNode node) {
            return configurationProvider.getConfiguration(node).idColumnName;
        }

        /**
         * Writes the field unconditionally and reports a change only when the new name differs
         * from the old one by equals.
         */
        @Override
        protected boolean doSetValue(IDEContext ideContext, IDEDiagramNode node, Name oldValue, Name newValue) {
            configurationProvider.getConfiguration(node).idColumnName = newValue;
            return !oldValue.equals(newValue);
        }
    }

    /**
     * Property operation to change the display name column property of a diagram.
     */
    private static class DisplayColumnChangeOperation extends AbstractPropertyChangeOperation<IDEDiagramNode, Name> {
        /**
         * Display column key of either the row or the category axis.
         */
        private final String propertyName;
        private final ConfigurationProvider<AxisTableConfiguration> configurationProvider;

        private DisplayColumnChangeOperation(String propertyName, ConfigurationProvider<AxisTableConfiguration> configurationProvider) {
            this.propertyName = propertyName;
            this.configurationProvider = configurationProvider;
        }

        @Override
        public String getPropertyName() {
            return propertyName;
        }

        /**
         * Reads the display column of the axis chosen by the provider.
         */
        @Override
        public Name getValue(IDEContext ideContext, IDEDiagramNode node) {
            return configurationProvider.getConfiguration(node).displayColumnName;
        }

        /**
         * Same pattern as the ID column: the write happens even when the value is unchanged, and
         * the result tells whether it differed.
         */
        @Override
        protected boolean doSetValue(IDEContext ideContext, IDEDiagramNode node, Name oldValue, Name newValue) {
            configurationProvider.getConfiguration(node).displayColumnName = newValue;
            return !oldValue.equals(newValue);
        }
    }

    /**
     * Property operation to change the column of the value table that points to the row.
     */
    private static class ValueRowColumnChangeOperation extends AbstractPropertyChangeOperation<IDEDiagramNode, Name> {
        /**
         * The value column operations need no provider because only one value configuration exists
         * per node.
         */
        @Override
        public String getPropertyName() {
            return PROPERTY_VALUE_ROW_COLUMN;
        }

        @Override
        public Name getValue(IDEContext ideContext, IDEDiagramNode node) {
            // Reads the row ID column of the node's value table.
            return node.valueTable.rowIDColumnName;
        }

        /**
         * The new name is written without checking that the table contains it; handleTableChanged
         * clears it later if the column disappears.
         */
        @Override
        protected boolean doSetValue(IDEContext ideContext, IDEDiagramNode node, Name oldValue, Name newValue) {
            node.valueTable.rowIDColumnName = newValue;
            return !oldValue.equals(newValue);
        }
    }

    /**
     * Property operation to change the column of the value table that points to the category.
     */
    private static class ValueCategoryColumnChangeOperation extends AbstractPropertyChangeOperation<IDEDiagramNode, Name> {
        @Override
        public String getPropertyName() {
            return PROPERTY_VALUE_CATEGORY_COLUMN;
        }

        @Override
        public Name getValue(IDEContext ideContext, IDEDiagramNode node) {
            // Reads the category ID column of the node's value table.
            return node.valueTable.categoryIDColumnName;
        }

        /**
         * Writes the category ID column and reports whether it differed from the old name.
         */
        @Override
        protected boolean doSetValue(IDEContext ideContext, IDEDiagramNode node, Name oldValue, Name newValue) {
            node.valueTable.categoryIDColumnName = newValue;
            return !oldValue.equals(newValue);
        }
    }

    /**
     * Property operation to change the value column of the table with the values.
     */
    private static class ValueColumnChangeOperation extends AbstractPropertyChangeOperation<IDEDiagramNode, Name> {
        @Override
        public String getPropertyName() {
            return PROPERTY_VALUE_COLUMN;
        }

        @Override
        public Name getValue(IDEContext ideContext, IDEDiagramNode node) {
            // Reads the value column of the node's value table.
            return node.valueTable.valueColumnName;
        }

        /**
         * No numeric check happens here; a non-numeric column is only cleared when the table's
         * column meta data changes or a new table is chosen.
         */
        @Override
        protected boolean doSetValue(IDEContext ideContext, IDEDiagramNode node, Name oldValue, Name newValue) {
            node.valueTable.valueColumnName = newValue;
            return !oldValue.equals(newValue);
        }
    }
}
