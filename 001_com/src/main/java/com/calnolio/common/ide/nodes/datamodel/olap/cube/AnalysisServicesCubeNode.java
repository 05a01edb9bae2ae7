/*
 * Models an Analysis Services cube in the IDE: a reference to a fact table, rows of dimensions
 * paired with the fact table columns that join to their key columns, a measure group with its
 * measures, optional writeback and an activation flag. New cubes start from the defaults, and
 * stored cubes are rebuilt from the property map that fillInAdditionalProperties writes under the
 * same keys. The IDE edits the cube only through the property change operations registered in
 * initEditControllerProperties, which reach the private setters. getASSLCube turns the state into
 * an ASSLCube, and doValidate reports what would keep that from working. The cube listens to its
 * fact table, while each dimension row listens to its own dimension node, so deletes, key changes
 * and edits of those nodes flow back as undoable actions and refreshed list events.
 */
package com.calnolio.common.ide.nodes.datamodel.olap.cube;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AnalysisServicesDimensionNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.ElementAttributeNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.analysis_services.AnalysisServicesTaskUtil;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.olap.cube.AnalysisServicesCubeConfigurationTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.ASSLCube;
import com.calnolio.lisa.olap.xmla.assl.ASSLDimension;
import com.calnolio.lisa.olap.xmla.assl.ASSLMeasure;
import com.calnolio.lisa.olap.xmla.assl.ASSLMeasureGroup;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cube of an Analysis Services data model: a fact table, the dimensions with the fact table columns that join to
 * their element keys, a measure group with its measures, an optional writeback table and, as children, calculated
 * members.
 */
public class AnalysisServicesCubeNode extends AbstractIDENode implements ActivatableIDENode, IDENodeListener {

    /**
     * These keys name the properties both in the stored map and in the registered change
     * operations, so renaming one stops stored cubes from being read back under that property.
     */
    public static final String FACT_TABLE = "factTable";
    public static final String DIMENSION_LIST = "dimensionList";
    public static final String MEASUREGROUP_NAME = "measuregroupName";
    public static final String MEASURE_LIST = "measureList";
    public static final String USE_WRITEBACK = "useWriteback";
    public static final String WRITEBACK_TABLE_NAME = "writebackTableName";

    /**
     * Owned by this cube; the import constructor registers the cube itself as listener, which is
     * how nodeKilled, nodeKeyChanged and nodeChanged learn about the fact table.
     */
    private final NodeReference<TableDefinitionNode> factTable = new NodeReference<>(this);
    /**
     * Row order is kept through export and import and becomes the order of the cube's dimensions
     * in getASSLCube.
     */
    private final List<DimensionContainer> dimensionList = new ArrayList<>();
    private final List<MeasureContainer> measureList = new ArrayList<>();
    /**
     * NIL until the user names the measure group; doValidate reports a NIL name as an error.
     */
    private Text measureGroupName = Text.NIL;
    /**
     * The writeback table name is only used while this flag is true, so a name entered earlier
     * survives switching writeback off.
     */
    private Bool useWriteback = Bool.FALSE;
    private Text writebackTableName = Text.NIL;
    private Bool activated = Bool.TRUE;

    public AnalysisServicesCubeNode(IDEContext context, NewNodeConfigurationContainer newNodeConfig) {
        super(context, newNodeConfig);
    }

    public AnalysisServicesCubeNode(ImportHandler importHandler, Map<String, Data> importMap) {
        super(importHandler, importMap);

        // The scalar properties are read with the same keys fillInAdditionalProperties writes.
        measureGroupName = PropertyData.get(Text.TYPE, importMap, MEASUREGROUP_NAME);
        useWriteback = PropertyData.get(Bool.TYPE, importMap, USE_WRITEBACK);
        writebackTableName = PropertyData.get(Text.TYPE, importMap, WRITEBACK_TABLE_NAME);
        // a missing flag means activated, as for new cubes
        activated = importMap.containsKey(PROPERTY_ACTIVATED) ? (Bool) importMap.get(PROPERTY_ACTIVATED) : Bool.TRUE;

        // Resolves the stored fact table by UUID through the import handler, with this cube as
        // listener for the referenced table.
        factTable.initByUUID(importHandler, importMap, FACT_TABLE, this);
        // Each stored map becomes a row through the private import constructor, keeping the stored
        // order; measures follow the same way.
        PropertyData.<ReadableDataMap<Text, Data>>getReadableDataList(importMap, DIMENSION_LIST)
                .forEach(map -> dimensionList.add(new DimensionContainer(this, importHandler, map)));
        PropertyData.<ReadableDataMap<Text, Data>>getReadableDataList(importMap, MEASURE_LIST)
                .forEach(map -> measureList.add(new MeasureContainer(map)));
    }

    /**
     * Registers the edit tabs and one change operation per property key for this node type; the
     * setters are private, so these operations are the only outside path that changes the scalar
     * properties.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CUBE_NODE,
                AnalysisServicesCubeConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(
                AbstractNodeReferencePropertyChangeOperation.create(FACT_TABLE, (AnalysisServicesCubeNode node) -> node.factTable),
                new DefaultListPropertyChangeOperation<>(DIMENSION_LIST, AnalysisServicesCubeNode::getDimensionList),
                new DefaultListPropertyChangeOperation<>(MEASURE_LIST, AnalysisServicesCubeNode::getMeasureList),
                new DefaultPropertyChangeOperation<>(MEASUREGROUP_NAME, AnalysisServicesCubeNode::getMeasureGroupName,
                        AnalysisServicesCubeNode::setMeasureGroupName),
                new DefaultPropertyChangeOperation<>(USE_WRITEBACK, AnalysisServicesCubeNode::getUseWriteback,
                        AnalysisServicesCubeNode::setUseWriteback),
                new DefaultPropertyChangeOperation<>(WRITEBACK_TABLE_NAME, AnalysisServicesCubeNode::getWritebackTableName,
                        AnalysisServicesCubeNode::setWritebackTableName));
        // Adds the shared operation for the activation flag that setActivationFlag and
        // getActivationFlag serve.
        ActivatableIDENode.registerPropertyChangeOperation();
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CUBE_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.ANALYSIS_CUBE_ELEMENT;
    }

    @Override
    public void setActivationFlag(IDEContext context, Bool activated) {
        // The context is not used; only the flag is stored, and it is exported under
        // PROPERTY_ACTIVATED.
        this.activated = activated;
    }

    @Override
    public Bool getActivationFlag() {
        return activated;
    }

    /**
     * @return the fact table of the cube, null if none is set or it can't be resolved
     */
    @Nullable
    public TableDefinitionNode getTableReferenceNode(NodeResolver nodeResolver) {
        return factTable.getNode(nodeResolver);
    }

    /**
     * Returns the list itself, not a copy, so the registered list operation and callers change the
     * cube's rows in place.
     */
    public List<DimensionContainer> getDimensionList() {
        return dimensionList;
    }

    /**
     * Same as the dimension list: the returned list is the cube's own state.
     */
    public List<MeasureContainer> getMeasureList() {
        return measureList;
    }

    public Text getMeasureGroupName() {
        return measureGroupName;
    }

    private void setMeasureGroupName(Text measureGroupName) {
        this.measureGroupName = measureGroupName;
    }

    public Bool getUseWriteback() {
        return useWriteback;
    }

    private void setUseWriteback(Bool useWriteback) {
        this.useWriteback = useWriteback;
    }

    public Text getWritebackTableName() {
        return writebackTableName;
    }

    private void setWritebackTableName(Text writebackTableName) {
        this.writebackTableName = writebackTableName;
    }

    /**
     * Builds the ASSL cube. Only dimensions found (by name) in the given ASSL dimensions are taken over, and only
     * measures whose column exists in the fact table. The fact table is looked up in the tables by the table node's
     * string form.
     *
     * @throws ScriptExecutionException if no fact table is set or a measure column has an unsupported data type
     */
    public ASSLCube getASSLCube(NodeResolver nodeResolver, Map<String, SQLTable> tables, List<ASSLDimension> asslDimensions)
            throws ScriptExecutionException {
        // Resolution can fail even when a reference was stored, for example after the table node
        // was removed, and is then treated like no table.
        TableDefinitionNode tableNode = getTableReferenceNode(nodeResolver);
        if (tableNode == null) {
            throw new ScriptExecutionException(UIText.textDE("Der Cube '%1' hat keine Tabelle!")
                    .param("%1", getName()).build());
        }
        // Precondition: tables must hold an entry under the table node's string form, because
        // table is passed to every dimension column and measure built below.
        SQLTable table = tables.get(tableNode.toString());

        // LinkedHashMap keeps the dimensions in row order in the built cube.
        Map<ASSLDimension, List<ASSLAttribute.TableColumnContainer>> dimensionColumns = new LinkedHashMap<>();
        for (DimensionContainer container : dimensionList) {
            AnalysisServicesDimensionNode dimension = container.getDimensionNode(nodeResolver);
            // Rows whose dimension does not resolve are skipped here; doValidate reports them
            // instead.
            if (dimension == null) {
                continue;
            }
            // The ASSL dimension is matched by name against the dimension node's string form; the
            // first match wins, and a dimension with no match is left out of the cube.
            for (ASSLDimension asslDimension : asslDimensions) {
                if (Util.equals(asslDimension.getName(), dimension.toString())) {
                    // one fact table column per key column of the dimension's element attribute
                    int neededColumns = container.getNeededColumnCount(nodeResolver);
                    List<ASSLAttribute.TableColumnContainer> columns = new ArrayList<>(neededColumns);
                    // Example: a key attribute with two key columns and element IDs "CustNo" and
                    // "Region" yields two column containers, both on the fact table, in key column
                    // order.
                    for (int i = 0; i < neededColumns; i++) {
                        columns.add(new ASSLAttribute.TableColumnContainer(table, table.getColumn(container.getElementID(i))));
                    }
                    dimensionColumns.put(asslDimension, columns);
                    break;
                }
            }
        }

        // Measures are matched by name against the fact table's data columns; a measure whose
        // column is not found there is dropped without an error.
        List<ASSLMeasure> measures = new ArrayList<>(measureList.size());
        for (MeasureContainer measure : measureList) {
            for (DataColumn column : tableNode.getDataColumns(nodeResolver)) {
                if (Util.equals(column.getColumnName(), measure.getMeasureColumn())) {
                    // The measure's data type comes from the matched data column's base type,
                    // mapped by AnalysisServicesTaskUtil, so it follows the fact table definition
                    // rather than anything stored in the measure.
                    measures.add(new ASSLMeasure(measure.getName().stringValue(), table, table.getColumn(measure.getMeasureColumn()),
                            AnalysisServicesTaskUtil.getDataType(column.getDataType().getBaseDataType()),
                            measure.isVisible().booleanValue()));
                    break;
                }
            }
        }
        // The writeback table name reaches the measure group only while writeback is on; otherwise
        // null is passed.
        ASSLMeasureGroup measureGroup = new ASSLMeasureGroup(measureGroupName.stringValue(), measures,
                useWriteback.isTrue() ? writebackTableName.stringValue() : null);

        List<ASSLCube.ASSLCalculation> calculations = new ArrayList<>();
        // Each calculated member node that InternalIDEUtil.getIDENodes returns for this cube adds
        // its calculation, in the returned order.
        for (AnalysisServiceCalculatedMemberNode member : InternalIDEUtil.getIDENodes(this, AnalysisServiceCalculatedMemberNode.class)) {
            calculations.add(new ASSLCube.ASSLCalculation(member.getCalculation()));
        }
        // The cube takes its name from this node's string form, the same form used to name
        // dimensions and look up tables.
        return new ASSLCube(toString(), table, measureGroup, dimensionColumns, calculations);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        // All checks run and add their errors, so one validation pass lists every problem instead
        // of stopping at the first.
        NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
        if (getTableReferenceNode(nodeResolver) == null) {
            result.error(UIText.DE("Bitte w\u00e4hlen Sie eine Tabelle!"));
        }
        if (dimensionList.isEmpty()) {
            result.error(UIText.DE("Bitte w\u00e4hlen Sie mindestens eine Dimension!"));
        }
        for (DimensionContainer container : dimensionList) {
            AnalysisServicesDimensionNode dimension = container.getDimensionNode(nodeResolver);
            // An unresolved dimension gets its own error, and the key check is skipped because its
            // key column count would be 0.
            if (dimension == null) {
                result.error(UIText.DE("Bitte w\u00e4hlen Sie eine Dimension!"));
                continue;
            }
            // At most one error per dimension because of the break: with three key columns and the
            // second and third unset, only one message names the dimension.
            for (int i = 0; i < container.getNeededColumnCount(nodeResolver); i++) {
                if (container.getElementID(i) == null) {
                    result.error(UIText.textDE("Bitte w\u00e4hlen Sie einen Elementschl\u00fcssel f\u00fcr die Dimensionen '%1'!")
                            .param("%1", dimension.getName()).build());
                    break;
                }
            }
        }
        // Only NIL counts as missing here.
        if (measureGroupName.isNIL()) {
            result.error(UIText.DE("Bitte w\u00e4hlen Sie einen Namen f\u00fcr die MeasureGroup!"));
        }
        if (measureList.isEmpty()) {
            result.error(UIText.DE("Bitte w\u00e4hlen Sie mindestens ein Measure!"));
        }
        for (MeasureContainer measure : measureList) {
            // getMeasureColumn maps an unset NIL column to null, which is what this check tests.
            if (measure.getMeasureColumn() == null) {
                result.error(UIText.textDE("Bitte w\u00e4hlen Sie eine Spalte f\u00fcr das Measure '%1'!")
                        .param("%1", measure.getName()).build());
            }
        }
        // A writeback table name is only required when writeback is switched on, matching how
        // getASSLCube uses it.
        if (useWriteback.isTrue() && writebackTableName.isNIL()) {
            result.error(UIText.DE("Bitte geben Sie eine Tabelle f\u00fcr das Writeback an!"));
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> exportMap) {
        // Writes the same keys the import constructor reads; the activation flag is always
        // written, though import also accepts its absence.
        exportMap.put(MEASUREGROUP_NAME, measureGroupName);
        exportMap.put(USE_WRITEBACK, useWriteback);
        exportMap.put(WRITEBACK_TABLE_NAME, writebackTableName);
        exportMap.put(PROPERTY_ACTIVATED, activated);
        factTable.fillPropertiesMap(FACT_TABLE, exportMap);
        // Each row is stored as its own property map, in list order, so import rebuilds the rows
        // in the same order.
        exportMap.put(DIMENSION_LIST, ReadableDataList.valueOf(IList.ofAll(
                JdkCollectionBridge.asYdkObjectIterable(dimensionList).map(DimensionContainer::getPersistentRepresentation))));
        exportMap.put(MEASURE_LIST, ReadableDataList.valueOf(IList.ofAll(
                JdkCollectionBridge.asYdkObjectIterable(measureList).map(MeasureContainer::getPersistentRepresentation))));
    }

    @Override
    protected void doKill(IDEContext context) {
        // Releases the fact table reference and each row's dimension reference; measures hold no
        // node references, which is why they are not killed here.
        factTable.kill(context.getExternalAccessManager().getNodeResolver());
        dimensionList.forEach(container -> container.kill(context));
    }

    /*
     * IDENodeListener: follows the fact table
     */

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // When the fact table is deleted, the reference is cleared through a PropertyChangeAction
        // on FACT_TABLE run by the action handler, the same path as a user edit of that property.
        if (factTable.pointsToNode(killContext.getDashboardDataKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, this, FACT_TABLE, null));
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // A key change of the fact table is applied to the stored reference through a
        // NodeKeyUpdateAction on FACT_TABLE.
        if (factTable.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction(this, FACT_TABLE, keyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
        // the columns offered for element keys and measures come from the fact table
        if (factTable.pointsToNode(changedNode)) {
            // Both lists are re-fired with a null old value so views that offer the fact table's
            // columns refresh, and validation is rescheduled because a chosen column may no longer
            // exist.
            firePropertyChangeEvent(context, DIMENSION_LIST, null, dimensionList);
            firePropertyChangeEvent(context, MEASURE_LIST, null, measureList);
            context.getNodeManager().scheduleValidation(this);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // The cube itself only follows table nodes; dimension nodes are followed by the rows.
        return NodeClassSet.of(TableDefinitionNode.class);
    }

    /**
     * A dimension of the cube with the fact table columns joining to the key columns of the dimension's element
     * attribute, one per key column.
     */
    public static class DimensionContainer implements ComplexProperty<ReadableDataMap<Text, Data>>, IDENodeListener {

        /**
         * Keys inside each row's own property map, written by getPersistentRepresentation and read
         * by the import constructor.
         */
        private static final String DIMENSION = "dimension";
        private static final String ELEMENT_IDS = "elementIDs";

        /**
         * The owning cube: it owns the dimension reference, gets validated when the row changes,
         * and is the target of the row's list actions.
         */
        private final AnalysisServicesCubeNode cube;
        private final NodeReference<AnalysisServicesDimensionNode> dimension;
        /**
         * Entry i names the fact table column joining to key column i of the dimension's key
         * attribute; NIL means not chosen yet.
         */
        private final List<Text> elementIDs = new ArrayList<>();

        /**
         * Setting the dimension through setDimensionNode fills one NIL key per key column before
         * the cube is scheduled for validation.
         */
        public DimensionContainer(AnalysisServicesCubeNode cube, NodeResolver nodeResolver,
                                  @Nullable AnalysisServicesDimensionNode dimensionNode, IDEContext context) {
            this.cube = cube;
            this.dimension = new NodeReference<>(cube);
            setDimensionNode(dimensionNode, nodeResolver);
            context.getNodeManager().scheduleValidation(cube);
        }

        /**
         * This row is passed as listener for its dimension; element IDs are taken as stored,
         * without checking their count against the key columns.
         */
        private DimensionContainer(AnalysisServicesCubeNode cube, ImportHandler importHandler, ReadableDataMap<Text, Data> data) {
            this.cube = cube;
            this.dimension = new NodeReference<>(cube);
            Map<String, Data> properties = PropertyMapDataUtil.unwrapPropertyMap(data);
            dimension.initByUUID(importHandler, properties, DIMENSION, this);
            PropertyData.<Text>getReadableDataList(properties, ELEMENT_IDS).forEach(elementIDs::add);
        }

        /**
         * Copies the container: same dimension and element keys.
         */
        public static DimensionContainer copy(DimensionContainer original, NodeResolver nodeResolver, IDEContext context) {
            // The constructor fills NIL keys for the current key column count; they are then
            // replaced by the original's keys, so the copy keeps the original's count even if the
            // dimension's key columns changed.
            DimensionContainer copy = new DimensionContainer(original.cube, nodeResolver,
                    original.getDimensionNode(nodeResolver), context);
            copy.elementIDs.clear();
            copy.elementIDs.addAll(original.elementIDs);
            return copy;
        }

        @Nullable
        public AnalysisServicesDimensionNode getDimensionNode(NodeResolver nodeResolver) {
            return dimension.getNode(nodeResolver);
        }

        /**
         * Sets the dimension; its element keys are reset to one empty key per key column.
         *
         * @return whether the dimension changed
         */
        public boolean setDimensionNode(@Nullable AnalysisServicesDimensionNode dimensionNode, NodeResolver nodeResolver) {
            // The keys are only reset when the reference reports a change, so choosing the same
            // dimension again keeps the keys already chosen.
            if (!dimension.setNewNode(dimensionNode, nodeResolver, this)) {
                return false;
            }
            elementIDs.clear();
            // Example: a key attribute with two key columns gives [NIL, NIL]; a null dimension
            // gives an empty list.
            for (int i = 0; i < getNeededColumnCount(nodeResolver); i++) {
                elementIDs.add(Text.NIL);
            }
            return true;
        }

        /**
         * @return the number of key columns of the dimension's element attribute, 0 without dimension
         */
        public int getNeededColumnCount(NodeResolver nodeResolver) {
            AnalysisServicesDimensionNode dimensionNode = getDimensionNode(nodeResolver);
            // A missing dimension or a dimension without key attribute both count as zero columns.
            ElementAttributeNode keyAttribute = dimensionNode == null ? null : dimensionNode.getKeyAttribute(nodeResolver);
            return keyAttribute == null ? 0 : keyAttribute.getKeyColumnCount();
        }

        /**
         * @return the name of the fact table column joining to the key column with the given index, null if none is
         * chosen
         */
        @Nullable
        public String getElementID(int index) {
            // An index past the list reads as NIL, so a list shorter than the key column count
            // reports the missing keys as unchosen; with one entry, index 1 gives null.
            Text elementID = index < elementIDs.size() ? elementIDs.get(index) : Text.NIL;
            return elementID.isNIL() ? null : elementID.stringValue();
        }

        /**
         * @return whether the element key changed
         */
        public boolean setElementID(int index, Text elementID) {
            // Pads with NIL up to the index first; with an empty list and index 2 the list becomes
            // [NIL, NIL, NIL] before the set, and stays padded even when the method returns false.
            while (elementIDs.size() <= index) {
                elementIDs.add(Text.NIL);
            }
            // Returns false and leaves the entry alone when the value is equal, so callers can
            // tell whether anything changed.
            if (elementIDs.get(index).equals(elementID)) {
                return false;
            }
            elementIDs.set(index, elementID);
            return true;
        }

        @Override
        public void kill(IDEContext context) {
            // Releases only the dimension reference; the element IDs are plain column names.
            dimension.kill(context.getExternalAccessManager().getNodeResolver());
        }

        @NotNull
        @Override
        public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
            // Rebuilds a row from its stored map for the row actions, resolving the dimension
            // through a PartialImportHandler on the project root that is closed once the row is
            // built.
            return (context, node, data) -> {
                try (PartialImportHandler handler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(),
                        context.getExternalAccessManager().getNodeResolver())) {
                    return new DimensionContainer((AnalysisServicesCubeNode) node, handler, data);
                }
            };
        }

        @Override
        public ReadableDataMap<Text, Data> getPersistentRepresentation() {
            // Mirrors the import constructor: the dimension reference under DIMENSION and the
            // element IDs, in order, under ELEMENT_IDS.
            Map<String, Data> properties = new HashMap<>();
            dimension.fillPropertiesMap(DIMENSION, properties);
            properties.put(ELEMENT_IDS, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(elementIDs))));
            return PropertyMapDataUtil.wrapPropertyMap(properties);
        }

        @Override
        public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
            // a removed dimension takes its row with it
            if (dimension.pointsToNode(killContext.getDashboardDataKey())) {
                // The row removes itself from the cube's DIMENSION_LIST through a
                // RemoveComplexListRowAction run by the action handler.
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new RemoveComplexListRowAction<>(cube, DIMENSION_LIST, this), true);
            }
        }

        @Override
        public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
            if (dimension.pointsToNode(keyChangeContext.getOldNodeKey())) {
                // The row is replaced through a ChangeComplexListRowAction whose function updates
                // the copy's dimension reference to the new key and returns that same container.
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new ChangeComplexListRowAction(
                        cube, DIMENSION_LIST, this, (changeContext, container) -> {
                            ((DimensionContainer) container).dimension.updateNodeKey(
                                    changeContext.getExternalAccessManager().getNodeResolver(), keyChangeContext);
                            return container;
                        }));
            }
        }

        @Override
        public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
            // the key columns of the dimension may have changed
            context.getNodeManager().scheduleValidation(cube);
            // Re-fires the whole dimension list with a null old value so views showing the key
            // columns refresh.
            cube.firePropertyChangeEvent(context, DIMENSION_LIST, null, cube.dimensionList);
        }

        @Override
        public NodeClassSet getSupportedNodeClasses() {
            // A row only follows dimension nodes; the fact table is followed by the cube.
            return NodeClassSet.of(AnalysisServicesDimensionNode.class);
        }
    }

    /**
     * A measure of the cube's measure group: its name, the fact table column it sums up and whether it is visible.
     */
    public static class MeasureContainer implements ComplexProperty<ReadableDataMap<Text, Data>> {

        /**
         * The visibility flag is stored under "isVisible", not under the Java field's name.
         */
        private static final String NAME = "name";
        private static final String MEASURE_COLUMN = "measureColumn";
        private static final String VISIBLE = "isVisible";

        private Text name;
        /**
         * NIL means no fact table column is chosen; getMeasureColumn maps it to null.
         */
        private Text measureColumn = Text.NIL;
        private Bool visible = Bool.TRUE;

        public MeasureContainer(Text name) {
            this.name = name;
        }

        /**
         * Copies all three values, so the copy starts equal to the original.
         */
        public MeasureContainer(MeasureContainer original) {
            this.name = original.name;
            this.measureColumn = original.measureColumn;
            this.visible = original.visible;
        }

        /**
         * Reads the keys written by getPersistentRepresentation.
         */
        private MeasureContainer(ReadableDataMap<Text, Data> data) {
            Map<String, Data> properties = PropertyMapDataUtil.unwrapPropertyMap(data);
            this.name = PropertyData.get(Text.TYPE, properties, NAME);
            this.measureColumn = PropertyData.get(Text.TYPE, properties, MEASURE_COLUMN);
            // measures stored without the flag are visible
            this.visible = properties.containsKey(VISIBLE) ? (Bool) properties.get(VISIBLE) : Bool.TRUE;
        }

        public Text getName() {
            return name;
        }

        public boolean setName(Text name) {
            // Like the other setters, returns false and keeps the state when the value is equal,
            // so callers can tell whether anything changed.
            if (this.name.equals(name)) {
                return false;
            }
            this.name = name;
            return true;
        }

        /**
         * @return the name of the fact table column, null if none is chosen
         */
        @Nullable
        public String getMeasureColumn() {
            // doValidate and getASSLCube rely on this null for an unchosen column.
            return measureColumn.isNIL() ? null : measureColumn.stringValue();
        }

        public boolean setMeasureColumn(Text measureColumn) {
            if (this.measureColumn.equals(measureColumn)) {
                return false;
            }
            this.measureColumn = measureColumn;
            return true;
        }

        public Bool isVisible() {
            return visible;
        }

        public boolean setVisible(Bool visible) {
            if (this.visible.equals(visible)) {
                return false;
            }
            this.visible = visible;
            return true;
        }

        @Override
        public void kill(IDEContext context) {
            // references nothing
        }

        @NotNull
        @Override
        public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
            // Measures reference no nodes, so the context and the cube are not needed to rebuild
            // one.
            return (context, node, data) -> new MeasureContainer(data);
        }

        @Override
        public ReadableDataMap<Text, Data> getPersistentRepresentation() {
            // Writes all three values, including the defaults, under the keys the private
            // constructor reads.
            Map<String, Data> properties = new HashMap<>();
            properties.put(NAME, name);
            properties.put(MEASURE_COLUMN, measureColumn);
            properties.put(VISIBLE, visible);
            return PropertyMapDataUtil.wrapPropertyMap(properties);
        }
    }
}
