/*
 * Models an OLAP data model that keeps an ordered list of cube references and a container pointing
 * to a relational (JDBC) data model. Cube references are added when a cube child is added under an
 * IDE context. They are removed when a referenced node is killed and rewritten when its key
 * changes, each time through actions on the PROPERTY_DATA_MODEL_CUBES list run by the context's
 * action handler. The map constructor reads the JDBC container and cube list from the same keys
 * that fillInAdditionalProperties writes. Validation checks the JDBC container, checks that every
 * table used by each resolved cube lies in that JDBC model, and requires language level V112 or
 * later.
 */
package com.calnolio.common.ide.nodes.datamodel.olap;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datamodel.DataModelContainer;
import com.calnolio.common.ide.nodes.datamodel.DataModelHolder;
import com.calnolio.common.ide.nodes.datamodel.IDEDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelContainer;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.olap.cube.AnalysisServicesCubeNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.TableColumnContainer;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.olap.AnalysisServicesDataModelConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Text;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data model is a configuration of a model schema that holds references to the {@link AnalysisServicesCubeNode cubes} which are working on it and a connection to the
 * {@link JDBCDataModelNode JDBC data model} of this model schema.
 */
public class AnalysisServicesDataModelNode extends AbstractIDENode implements DataModelHolder<JDBCDataModelNode>, IDEDataModelNode, IDENodeListener {

    /**
     * Key used both for the persisted cube list and as the property name of the list actions and
     * the registered change operation, so renaming it breaks reading existing property maps.
     */
    public static final String PROPERTY_DATA_MODEL_CUBES = "propertyDataModelCubes";

    private final JDBCDataModelContainer jdbcDataModelContainer;
    /**
     * Ordered cube references; list actions address rows by position, and the registered change
     * operation reaches the list through getCubeReferences.
     */
    private final List<NodeReferenceComplexProperty<AnalysisServicesCubeNode>> cubeReferences;

    /**
     * Constructs a new node with the specified context and configuration.
     * 
     * @param ideContext the context to use.
     * @param configurationContainer the configuration to use.
     */
    public AnalysisServicesDataModelNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer);
        cubeReferences = new ArrayList<>();
        // The JDBC container takes this node as its parent.
        jdbcDataModelContainer = new JDBCDataModelContainer(this);
    }

    /**
     * Constructs a new node from the specified persistent property map.
     * 
     * @param importHandler the handler to use for resolving referenced nodes.
     * @param properties the property map to use.
     * @see #fillInAdditionalProperties(Map)
     */
    public AnalysisServicesDataModelNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        cubeReferences = new ArrayList<>();
        // The JDBC container reads its own entries from the same property map that holds this
        // node's properties.
        jdbcDataModelContainer = new JDBCDataModelContainer(this, importHandler, properties);
        // Each stored entry is a map from which a reference is rebuilt with the import handler,
        // and appended in stored order so the list order matches what fillInAdditionalProperties
        // wrote.
        PropertyData.<ReadableDataMap<Text, Data>>getReadableDataList(properties, PROPERTY_DATA_MODEL_CUBES).forEach(referenceData ->
                cubeReferences.add(new NodeReferenceComplexProperty<>(importHandler, this, referenceData)));

    }

     /**
     * Initializes the edit control property for this {@link IDENode}.
     */
    public static void initEditControllerProperties() {
        // Registers the configuration and description tabs for this node type's edit view.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE,
                                                   AnalysisServicesDataModelConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        // Binds the PROPERTY_DATA_MODEL_CUBES property name to the cube reference list, so the
        // add, change and remove row actions used below work on that list.
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultListPropertyChangeOperation<>(PROPERTY_DATA_MODEL_CUBES, AnalysisServicesDataModelNode::getCubeReferences));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public DataModelContainer<JDBCDataModelNode> getDataModelContainer() {
        return jdbcDataModelContainer;
    }


    /**
     * @return the referenced {@link JDBCDataModelNode JDBC data model}, resolved with the given resolver.
     */
    @Override
    public JDBCDataModelNode getDataModelNode(NodeResolver resolver) {
        return jdbcDataModelContainer.getDataModelNode(resolver);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE;
    }


    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.ANALYSIS_DATA_MODEL;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Only cube nodes are accepted as children, which is the case childAdded turns into a new
        // cube reference.
        return NodeClassSet.of(AnalysisServicesCubeNode.class);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
        CompoundAction compoundAction = new CompoundAction();

        // Every reference pointing to the killed node's key gets its own remove action, and all of
        // them go into one compound action so they run, and can be undone, as a single step.
        cubeReferences.stream()
                .filter(it -> it.pointsToNode(killContext.getDashboardDataKey()))
                .forEach(it -> compoundAction.addAction(
                        new RemoveComplexListRowAction<>(this, PROPERTY_DATA_MODEL_CUBES, it)));

        // When no reference pointed to the killed node, nothing is passed to the action handler.
        if (!compoundAction.isEmpty()) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, compoundAction);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
        // Lets each cube reference react to the key change through a change action on the cube
        // list, and runs that action only when it is not empty.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_DATA_MODEL_CUBES, cubeReferences,
                        it -> it.nodeKeyChanged(nodeKeyChangeContext)
                ).executeIfNotEmpty(ideContext);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode modifiedNode, PropertyChangeEvent propertyChangeEvent) {
        // No action required
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void doKill(IDEContext ideContext) {
        // No action required
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        // The JDBC container writes its entries first; the cubes are then stored as a list of each
        // reference's persistent representation, in list order, which the map constructor reads
        // back.
        jdbcDataModelContainer.fillPropertyMap(properties);
        properties.put(PROPERTY_DATA_MODEL_CUBES, ReadableDataList.valueOf(IList.ofAll(
                JdkCollectionBridge.asYdkObjectIterable(cubeReferences).map(NodeReferenceComplexProperty::getPersistentRepresentation)
        )));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void doValidate(ValidationResult results, IDEExternalAccessManager externalAccessManager) {
        // The JDBC container validates the data model it references.
        jdbcDataModelContainer.validate(results, externalAccessManager);

        // References that do not resolve to a node are skipped here, so they produce no table
        // errors.
        cubeReferences.stream()
                      .map(it -> it.getNode(externalAccessManager.getNodeResolver()))
                      .filter(Objects::nonNull)
                      .forEach(cubeNode -> validateCubeTables(results, cubeNode, externalAccessManager.getNodeResolver()));

        // Data models require at least language level V112
        if (getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0) {
            // A project language level below V112 is reported as an invalid version.
            results.invalidVersion();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void childAdded(@Nullable IDEContext ideContext, AbstractIDENode child) {
        // The superclass handling runs first, before the cube reference is recorded.
        super.childAdded(ideContext, child);

        if (ideContext == null || isPasteInProgress()) {
            // Without a context or while pasting, added cubes are not registered
            return;
        }
        // A new cube's reference is appended at index cubeReferences.size(); with two references
        // already present, it goes to index 2.
        if (child instanceof AnalysisServicesCubeNode) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new AddComplexListRowAction<>(this,
                            PROPERTY_DATA_MODEL_CUBES,
                            new NodeReferenceComplexProperty<>(this, (AnalysisServicesCubeNode) child,
                                    ideContext.getExternalAccessManager().getNodeResolver()),
                            cubeReferences.size()
                    ), true);
        }
    }


    /**
     * Used by the registered list change operation to reach the live cube reference list.
     */
    private List<NodeReferenceComplexProperty<AnalysisServicesCubeNode>> getCubeReferences() {
        return cubeReferences;
    }

    /**
     * Reports an error for each table a cube uses that is not among the tables of the referenced
     * JDBC data model. If that model does not resolve, the table list is empty and every resolved
     * table is reported.
     */
    private void validateCubeTables(final ValidationResult results, @NotNull AnalysisServicesCubeNode cubeNode, final NodeResolver resolver) {
        // A cube without a resolvable table skips the cube-table check but still has its dimension
        // attributes checked.
        TableDefinitionNode cubeTableNode = cubeNode.getTableReferenceNode(resolver);
        List<NodeReferenceComplexProperty<TableDefinitionNode>> dmTables =
                Optional.ofNullable(jdbcDataModelContainer.getDataModelNode(resolver))
                        .map(JDBCDataModelNode::getDataModelTables)
                        .orElse(Collections.emptyList());
        // The cube's own table is matched against the JDBC model's table references; an unresolved
        // cube table is not reported.
        if (cubeTableNode != null && dmTables.stream().noneMatch(it -> it.pointsToNode(cubeTableNode))) {
            results.error(UIText.textDE("Die Tabelle '%1' des Cubes '%2' ist nicht im referenzierten " +
                    "relationalen Datenmodell enthalten!")
                    .param("%1", cubeTableNode.getName())
                    .param("%2", cubeNode.getName())
                    .build()
            );
        }
        // Attribute nodes are deduplicated, so an attribute reached through two dimensions is
        // checked once. Each attribute's key and name column tables are also deduplicated, so a
        // missing table used by both a key and a name column gives one error. If attributes A and
        // B both use a missing table T, two errors are reported, one naming each attribute.
        cubeNode.getDimensionList().stream()
            .map(dim -> dim.getDimensionNode(resolver))
            .filter(Objects::nonNull)
            .flatMap(dimNode -> dimNode.getAttributes().stream())
            .map(attrProp -> attrProp.getNode(resolver))
            .filter(Objects::nonNull)
            .distinct()
            .forEach(attrNode ->
                    Stream.concat(
                            attrNode.getKeyColumns().stream(),
                            attrNode.getNameColumnList().stream()
                    )
                    .map(TableColumnContainer::getTableReference)
                    .map(tableProp -> tableProp.getNode(resolver))
                    .distinct()
                    .filter(tableNode -> tableNode != null && dmTables.stream()
                            .noneMatch(tableProp -> tableProp.pointsToNode(tableNode)))
                    .forEach(tableNode -> results.error(UIText.textDE("Die Tabelle '%1' des Attributs '%2' ist nicht " +
                                    "im referenzierten relationalen Datenmodell enthalten!")
                            .param("%1", tableNode.getName())
                            .param("%2", attrNode.getName())
                            .build()
                    ))
            );
    }

}
