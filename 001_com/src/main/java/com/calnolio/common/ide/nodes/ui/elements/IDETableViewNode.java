/*
 * Models a dashboard table-view element that points at one table node through a node reference and
 * may hold a table container for table-level settings: add and remove, moving, user sorting and
 * multi-selection. On import, the reference is restored by UUID and the container is rebuilt from
 * a marker property; on export, the reference, the container's properties and that marker are
 * written back. Changing the referenced table goes through TableNodeChangeOperation. After a
 * successful set, onTableNodeChanged moves the validation listener, replaces or kills the
 * container and forces read-only defaults. Callbacks from other nodes reach the container only
 * when they concern the referenced table, except kills, which it always receives.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.IDETableView;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TableNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.sections.ui.IDETableViewNodeConfigurationTab;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.NameInheritable;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.field_and_table.TableBuilder;
import calnolio.api.dashboard.configuration.ComponentUsability;
import calnolio.api.dashboard.configuration.TableConfiguration;
import calnolio.api.dashboard.configuration.TextTypeConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDETableViewNode extends AbstractLayoutableIDENode<TableNodeLayoutConfiguration, TableConfiguration.TableLookAndFeelType, IDETableViewNode>
        implements IDENodeListener, TableSource, NameInheritable, IDETableView {
    /**
     * Property key under which the table reference is stored, imported and changed; the registered
     * change operation and the clearing of the reference in nodeKilled both use it.
     */
    public static final String PROPERTY_TABLE_NODE = "keyTableNode";
    /**
     * Marker written by fillInAdditionalProperties: Bool TRUE or FALSE when a container exists
     * (whether it is an IDETableContainer), NIL when none; loadTableContainer reads it back.
     */
    private static final String IS_TABLE_SET_PROPERTY = "propIsIDETableSet";
    /**
     * Reference owned by this node and resolved on demand through a NodeResolver, so getNode can
     * return null when it is unset or does not resolve.
     */
    private final NodeReference<AbstractTableNode> tableNodeReference = new NodeReference<>(this);
    private static final List<RowBuilder> ROW_BUILDERS = Collections.unmodifiableList(
            Arrays.asList(RowKey.ALIGNMENT, RowKey.SIZE, RowKey.CAPTION, RowKey.COMPONENT_VISIBILITY, RowKey.COMPONENT_USABILITY)
    );
    /**
     * Empty means there are no table-level settings: the four Bool getters then answer NIL and the
     * four setters return false.
     */
    private Optional<AbstractTableContainer> tableContainer = Optional.empty();
    /**
     * Listener currently attached to the referenced table's validation result; kept so that
     * onTableNodeChanged can detach it from the old table.
     */
    private ValidationChangeListener validationListener;
    static final List<String> IGNORED_PROPERTY_NAMES = Collections.unmodifiableList(
            Arrays.asList("debugEnabled", "debugData", "keyValuesForTable")
    );

    public IDETableViewNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer, TableNodeLayoutConfiguration::new);
    }

    /**
     * Import path: restores the reference from the stored UUID under PROPERTY_TABLE_NODE, then
     * rebuilds the container from the same property map.
     */
    public IDETableViewNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, TableNodeLayoutConfiguration::new);
        tableNodeReference.initByUUID(importHandler, properties, PROPERTY_TABLE_NODE, this);
        loadTableContainer(properties);
    }

    /**
     * Registers this node's tabs and, through TableNodeChangeOperation, routes edits of
     * PROPERTY_TABLE_NODE so that onTableNodeChanged runs; it also registers the container's
     * controller operations.
     */
    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TABLE_VIEW_NODE,
                IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                IDETableViewNodeConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );

        IDENodeEditController.registerPropertyChangeOperation(new TableNodeChangeOperation());

        AbstractTableContainer.registerControllerOperations();
    }

    @NotNull
    @Override
    public List<TableConfiguration.TableLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        // With no resolvable table, only STANDARD is offered, the same type onTableNodeChanged
        // resets to when the table is cleared.
        AbstractTableNode tableNode = tableNodeReference.getNode(nodeResolver);
        if (tableNode != null) {
            return tableNode.getAvailableLookAndFeelTypes();
        }
        //default
        return Collections.singletonList(TableConfiguration.TableLookAndFeelType.STANDARD);
    }

    @NotNull
    @Override
    public DashboardBuilder<TableConfiguration> getDashboardBuilder() {
        return new TableBuilder();
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return ROW_BUILDERS;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_TABLE_VIEW_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.TABLE_VIEW;
    }

    @NotNull
    public DashboardDataKey getTableNodeKey() {
        return tableNodeReference.createDashboardDataKey();
    }

    @Override
    public AbstractTableNode getTableNode(NodeResolver resolver) {
        return tableNodeReference.getNode(resolver);
    }

    @Override
    public AbstractTableNode getPrimaryTable(NodeResolver resolver) {
        return getTableNode(resolver);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Union of the inherited node classes and those listed by IDETableContainer.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDETableContainer.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        super.nodeChanged(context, node, event);
        // Only events from the referenced table reach the container; the cast holds because the
        // reference is typed to AbstractTableNode.
        if (tableNodeReference.pointsToNode(node)) {
            tableContainer.ifPresent(container -> container.nodeChanged(context, (AbstractTableNode) node, event, this));
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChange) {
        super.nodeKeyChanged(context, nodeKeyChange);
        // Matched against the old key, the one the reference was stored with before the rename.
        if (tableNodeReference.pointsToNode(nodeKeyChange.getOldNodeKey())) {
            tableContainer.ifPresent(container -> container.nodeKeyChanged(context, nodeKeyChange, this));
        }
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKill) {
        super.nodeKilled(context, nodeKill);
        // Clears the reference through the property change action for PROPERTY_TABLE_NODE, so the
        // registered TableNodeChangeOperation runs onTableNodeChanged with a null table inside the
        // current action.
        if (tableNodeReference.pointsToNode(nodeKill.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(
                    context,
                    this,
                    PROPERTY_TABLE_NODE,
                    null
            );
        }
        // The container is told about every kill, not only the referenced table's.
        tableContainer.ifPresent(container -> container.nodeKilled(context, nodeKill, this));
    }

    @Override
    public void fillTranslationExportObject(NodeResolver resolver, IDETranslationExportObject exportObject) {
        super.fillTranslationExportObject(resolver, exportObject);
        tableContainer.ifPresent(container -> container.fillTranslationExportObject(exportObject, this));
    }

    @Override
    public void updateTranslations(IDEContext context, IDETranslationImportObject importObject) {
        super.updateTranslations(context, importObject);
        // Replaces each entry of the "tableViewConfigurationList" property with a translated copy
        // made by translateConfiguration.
        importObject.translateList(
                this,
                "tableViewConfigurationList",
                this::translateConfiguration
        );
    }

    @Override
    public Bool isAddAndRemoveAvailable() {
        // Delegates to the container; with no container the answer is NIL, as in the three getters
        // below.
        return tableContainer.map(AbstractTableContainer::isAddAndRemoveAvailable).orElse(Bool.NIL);
    }

    @Override
    public Bool isMoveAvailable() {
        return tableContainer.map(AbstractTableContainer::isMoveAvailable).orElse(Bool.NIL);
    }

    @Override
    public Bool isSortedByUser() {
        return tableContainer.map(AbstractTableContainer::isSortedByUser).orElse(Bool.NIL);
    }

    @Override
    public Bool isMultiSelectionAllowed() {
        return tableContainer.map(AbstractTableContainer::isMultiSelectionAllowed).orElse(Bool.NIL);
    }

    @Override
    public Optional<AbstractTableContainer> getTableContainer() {
        return tableContainer;
    }

    @Nullable
    public Name getInheritName(DashboardContext context) {
        if (tableNodeReference.isSet()) {
            NodeResolver nodeResolver = ((BasicDashboardPanelConfig)
                    context.getDashboardTargetPanel().getDashboardPanelConfig()).getNodeResolver();
            AbstractTableNode tableNode = tableNodeReference.getNode(nodeResolver);
        }
        return null;
    }

    @Nullable
    public TextTypeConfiguration getInheritTextConfiguration(DashboardContext context) {
        if (tableNodeReference.isSet()) {
            NodeResolver nodeResolver = ((BasicDashboardPanelConfig)
                    context.getDashboardTargetPanel().getDashboardPanelConfig()).getNodeResolver();
            AbstractTableNode tableNode = tableNodeReference.getNode(nodeResolver);
        }
        return null;
    }

    @Override
    public boolean setAddAndRemoveAvailable(IDEContext context, Bool addAndRemoveAvailable) {
        // Without a container nothing is changed and false is returned; the add/remove and sorting
        // setters also need the context, which the other two do not take.
        return tableContainer.map(container -> container.setAddAndRemoveAvailable(context, addAndRemoveAvailable, this))
                .orElse(false);
    }

    @Override
    public boolean setMoveAvailable(Bool moveAvailable) {
        return tableContainer.map(container -> container.setMoveAvailable(moveAvailable)).orElse(false);
    }

    @Override
    public boolean setSortedByUser(IDEContext context, Bool sortedByUser) {
        // Sorting resolves the current table through the context's resolver and hands it to the
        // container together with this node.
        return tableContainer.map(container -> container.setSortedByUser(context, getTableNode(context.getExternalAccessManager().getNodeResolver()),
                this, sortedByUser)).orElse(false);
    }

    @Override
    public boolean setMultiSelectionAllowed(Bool multiSelectionAllowed) {
        return tableContainer.map(container -> container.setMultiSelectionAllowed(multiSelectionAllowed)).orElse(false);
    }

    @Override
    protected IDEVersion getLeastAvailableVersion() {
        // Choosing the ORGANIZABLE look and feel raises the minimum version to V1911; every other
        // type keeps the inherited minimum.
        if (getLayoutConfiguration().getSelectedLookAndFeelType() == TableConfiguration.TableLookAndFeelType.ORGANIZABLE) {
            return IDEVersion.V1911;
        }
        return super.getLeastAvailableVersion();
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        // Written in order: reference, container properties, then the marker that tells
        // loadTableContainer whether to rebuild a container.
        tableNodeReference.fillPropertiesMap(PROPERTY_TABLE_NODE, properties);
        tableContainer.ifPresent(container -> container.fillInAdditionalProperties(properties));
        // Example: an IDETableContainer gives TRUE, any other container FALSE, and no container
        // NIL.
        properties.put(IS_TABLE_SET_PROPERTY,
                tableContainer.map(container -> Bool.valueOf(container instanceof IDETableContainer)).orElse(Bool.NIL)
        );
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager resolver) {
        super.doValidate(result, resolver);

        // An unset reference is not resolved at all; an unset and an unresolved reference both
        // count as missing.
        AbstractIDENode node = tableNodeReference.isSet() ? tableNodeReference.getNode(resolver.getNodeResolver()) : null;
        if (node == null) {
            result.error(UIText.DE("Bitte wählen Sie eine Tabelle!"));
        } else {
            // Validates the table into its own fresh result, so its messages are not copied here;
            // only an ERROR state becomes one summary error on this node.
            ValidationResult tableValidationResult = ValidationResult.createValid();
            node.validate(tableValidationResult, resolver);
            if (tableValidationResult.getValidationState() == IDENodeValidationState.ERROR) {
                result.error(UIText.DE("Bitte korrigieren Sie die Fehler in der gewählten Tabelle!"));
            }
        }
        // Container checks run whether or not a table was found.
        tableContainer.ifPresent(container -> container.doValidate(result, resolver, this));
    }

    @Override
    protected List<ComponentUsability> getAvailableUsabilityTypes(NodeResolver nodeResolver) {
        AbstractTableNode tableNode = tableNodeReference.getNode(nodeResolver);
        // A read-only value source on an IDETableNode limits usability to UNUSABLE alone;
        // instanceof is false for null, so a missing table falls through to the inherited list.
        if (tableNode instanceof IDETableNode && tableNode.getTableValueSourceType().isReadOnly()) {
            return Collections.singletonList(ComponentUsability.UNUSABLE);
        }
        return super.getAvailableUsabilityTypes(nodeResolver);
    }

    @Override
    protected void doKill(IDEContext context) {
        super.doKill(context);
        tableContainer.ifPresent(container -> container.doKill(context, this));
    }

    private void loadTableContainer(Map<String, Data> properties) {
        // Three cases: marker absent or any non-NIL value (TRUE or FALSE) gives a new
        // IDETableContainer built from the properties; only NIL leaves the container empty.
        if (!properties.containsKey(IS_TABLE_SET_PROPERTY)) {
            //default to IDETableContainer if no marking is in properties
            this.tableContainer = Optional.of(new IDETableContainer(properties));
        } else if (!properties.get(IS_TABLE_SET_PROPERTY).isNIL()) {
            this.tableContainer = Optional.of(new IDETableContainer(properties));
        } else {
            this.tableContainer = Optional.empty();
        }
    }

    private TableViewConfiguration translateConfiguration(IDETranslationImportObject importObject, TableViewConfiguration configuration) {
        // Translates a copy, so the configuration passed in stays unchanged.
        TableViewConfiguration clone = new TableViewConfiguration(configuration);
        clone.translateName(importObject, this);
        return clone;
    }

    private void onTableNodeChanged(IDEContext context, AbstractTableNode oldTable, AbstractTableNode newTable) {
        // Detaches from the old table first, so that table no longer schedules revalidation of
        // this node.
        if (oldTable != null && this.validationListener != null) {
            oldTable.propNodeValidationResult().removeChangeListener(this.validationListener);
        }
        if (newTable != null) {
            this.validationListener = new ValidationChangeListener(context, this);
            newTable.propNodeValidationResult().addChangeListener(this.validationListener);
        }
        // Usability depends on whether the new table is read-only, so the available list is
        // republished with a null old value.
        firePropertyChangeEvent(
                context,
                "keyAvailableUsabilityTypes",
                null,
                getAvailableUsabilityTypes(context.getExternalAccessManager().getNodeResolver())
        );
        // Cleared table: container settings are killed, the look-and-feel list is republished (now
        // STANDARD only), and the look and feel is reset to STANDARD in the current action.
        if (newTable == null) {
            //if the table is erased so are container settings
            tableContainer.ifPresent(container -> container.doKill(context, this));
            firePropertyChangeEvent(
                    context,
                    "keyAvailableLookAndFeelTypes",
                    null,
                    getAvailableLookAndFeelTypes(context.getExternalAccessManager().getNodeResolver())
            );
            PropertyChangeAction.executeWithCurrentAction(
                    context,
                    this,
                    "keyLookAndFeel",
                    TableConfiguration.TableLookAndFeelType.STANDARD
            );
        } else {
            // New table: the previous container is killed and a fresh IDETableContainer is bound
            // to the new table, so settings do not carry over from one table to the next.
            tableContainer.ifPresent(container -> container.doKill(context, this));
            tableContainer = Optional.of(new IDETableContainer());
            tableContainer.ifPresent(container -> container.setTable(context, newTable, this));
            // For a read-only source, add/remove and move are turned off and usability is set to
            // UNUSABLE, each as a property change in the current action.
            if (newTable.getTableValueSourceType().isReadOnly()) {
                //data cannot be changed so certain settings are not sensible
                PropertyChangeAction.executeWithCurrentAction(
                        context,
                        this,
                        "keyAddAndRemoveAvailable",
                        Bool.FALSE);
                PropertyChangeAction.executeWithCurrentAction(
                        context,
                        this,
                        "moveAvailable",
                        Bool.FALSE);
                PropertyChangeAction.executeWithCurrentAction(
                        context,
                        this,
                        "moveAvailable",
                        Bool.FALSE);
                PropertyChangeAction.executeWithCurrentAction(
                        context,
                        this,
                        "keyUsability",
                        ComponentUsability.UNUSABLE);
            }
        }
    }

    /**
     * Change operation for PROPERTY_TABLE_NODE; it calls onTableNodeChanged only when the base set
     * succeeds, so a failed set leaves the listener and container as they were.
     */
    private static class TableNodeChangeOperation extends AbstractNodeReferencePropertyChangeOperation<IDETableViewNode, AbstractTableNode> {
        public TableNodeChangeOperation() {
            super(PROPERTY_TABLE_NODE);
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDETableViewNode node, AbstractTableNode oldValue, AbstractTableNode newValue) {
            boolean success = super.doSetValue(context, node, oldValue, newValue);
            if (success) {
                node.onTableNodeChanged(context, oldValue, newValue);
            }
            return success;
        }

        @Override
        public NodeReference<AbstractTableNode> getNodeReference(NodeResolver nodeResolver, IDETableViewNode node) {
            // Hands the base class this node's own reference to update.
            return node.tableNodeReference;
        }
    }

    /**
     * Links the table's validation result to this view node: any change schedules revalidation of
     * the view, so the table-error check in doValidate stays current.
     */
    private static final class ValidationChangeListener implements ValueChangeListener<ValidationResult> {

        private final IDEContext context;
        private final IDETableViewNode tableViewNode;

        private ValidationChangeListener(IDEContext context, IDETableViewNode tableViewNode) {
            this.context = context;
            this.tableViewNode = tableViewNode;
        }

        @Override
        public void changed(ObservableValue<ValidationResult> observable, ValidationResult oldValue, ValidationResult newValue) {
            this.context.getNodeManager().scheduleValidation(this.tableViewNode);
        }
    }
}
