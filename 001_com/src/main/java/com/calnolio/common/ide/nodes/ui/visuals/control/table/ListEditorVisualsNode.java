/*
 * Defines an IDE visual node that shows a list editor grid bound to one table node, which it holds
 * through a node reference stored under PROPERTY_TABLE_NODE. Table behaviour settings such as add
 * and remove, move, user sorting and multi-selection live in an optional table container. Change,
 * kill, key change, translation export, property filling and validation calls run the superclass
 * first and then go to the reference and the container. A new table is chosen through the
 * registered property change operation, which calls applyTableNode. That method moves a validation
 * listener to the new table, replaces the container and, for read-only sources, turns editing
 * settings off.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.table;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.IDETableView;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableContainer;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETableContainer;
import com.calnolio.common.ide.nodes.ui.elements.TableSource;
import com.calnolio.common.ide.nodes.ui.elements.TableViewConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.IDETableVisualNodeConfigurationTab;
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
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;
import ln.ui_node.EnabledPolicy;
import ln.ui_node.styling.StyleIdentifiers;

import calnolio.api.dashboard.NameInheritable;
import calnolio.api.dashboard.configuration.TextTypeConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListEditorVisualsNode
    extends AbstractStylableVisualNode<DefaultLayoutConfiguration, DefaultCreationContext>
    implements IDENodeListener, TableSource, NameInheritable, IDETableView
{
    /**
     * Key under which the table reference is written to and read from the properties map; kill
     * handling, key updates and the registered change operation use the same name.
     */
    public static final String PROPERTY_TABLE_NODE = "keyTableNodeVisual";

    /**
     * Persisted marker for the container: Bool.valueOf of whether the container is an
     * IDETableContainer, or Bool.NIL when there is none; initTableContainer reads it back on
     * import.
     */
    private static final String TABLE_SET_VISUAL_KEY = "propIsIDETableSetVisual";

    /**
     * Layout rows offered for this visual; the list is unmodifiable and shared by every instance.
     */
    private static final List<RowBuilder> ROW_BUILDERS =
        Collections.unmodifiableList(Arrays.asList(
            RowKey.ALIGNMENT,
            RowKey.SIZE,
            RowKey.COMPONENT_VISIBILITY,
            RowKey.COMPONENT_USABILITY));

    /**
     * Reference to the chosen table, owned by this node; it can be unset, and then getTableNode
     * and validation see no table.
     */
    private final NodeReference<AbstractTableNode> tableNodeReference = new NodeReference<>(this);

    /**
     * Stays empty until a table is applied or import data asks for a container; every delegating
     * method checks presence and falls back to Bool.NIL, false or doing nothing.
     */
    private Optional<AbstractTableContainer> tableContainer = Optional.empty();

    /**
     * Listener registered on the current table's validation result, kept so that applyTableNode
     * can remove it from that table before registering one on a new table.
     */
    private ListEditorVisualsNode.ValidationChangeListener tableValidationListener;

    /**
     * Creation path: starts with an unset table reference and an empty container.
     */
    public ListEditorVisualsNode(IDEContext context, NewNodeConfigurationContainer configuration)
    {
        super(context, configuration, DefaultLayoutConfiguration::new);
    }

    /**
     * Import path: restores the table reference by UUID and then decides from the same map whether
     * a container exists.
     */
    public ListEditorVisualsNode(ImportHandler importHandler, Map<String, Data> propertiesMap)
    {
        super(importHandler, propertiesMap, DefaultLayoutConfiguration::new);

        this.tableNodeReference.initByUUID(importHandler, propertiesMap, PROPERTY_TABLE_NODE, this);

        initTableContainer(importHandler, propertiesMap);
    }

    /**
     * Registers, for the table visual node id, the configuration and description tabs, plus the
     * operation that routes edits of PROPERTY_TABLE_NODE into applyTableNode, and finally the
     * table container's own controller operations.
     */
    public static void initEditControllerProperties()
    {
        AbstractStylableVisualNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_TABLE_VISUAL_NODE,
            IDETableVisualNodeConfigurationTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(
            new ListEditorVisualsNode.TableNodePropertyChangeOperation());

        IDETableContainer.registerControllerOperations();
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList()
    {
        return ROW_BUILDERS;
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_TABLE_VISUAL_NODE;
    }

    /**
     * Builds the key from the stored table reference.
     */
    @NotNull
    public DashboardDataKey getTableNodeKey(final NodeResolver nodeResolver)
    {
        return tableNodeReference.createDashboardDataKey();
    }

    @Override
    public AbstractTableNode getTableNode(NodeResolver nodeResolver)
    {
        return tableNodeReference.getNode(nodeResolver);
    }

    /**
     * The primary table is simply the referenced table.
     */
    @Override
    public AbstractTableNode getPrimaryTable(NodeResolver nodeResolver)
    {
        return getTableNode(nodeResolver);
    }

    @Override
    @NotNull
    public NodeClassSet getSupportedNodeClasses()
    {
        // Union of the superclass classes and the classes supported by the table container.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDETableContainer.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public void nodeChanged(
        final IDEContext context,
        @NotNull
        final IDENode node, final PropertyChangeEvent pce)
    {
        super.nodeChanged(context, node, pce);

        // Only changes to the referenced table reach the container; the cast holds because the
        // reference is typed to AbstractTableNode.
        if (tableNodeReference.pointsToNode(node))
        {
            tableContainer.ifPresent(tableContainer -> tableContainer.nodeChanged(context, (AbstractTableNode)node, pce, this));
        }
    }

    @Override
    public void nodeKilled(final IDEContext context, final IDENodeKillContext killContext)
    {
        super.nodeKilled(context, killContext);

        // When the referenced table dies, the table property is set to null inside the current
        // action, so the reset joins the kill's undo step.
        if (tableNodeReference.pointsToNode(killContext.getDashboardDataKey()))
        {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_TABLE_NODE, null);
        }

        // The container hears about every kill, not only kills of the referenced table.
        tableContainer.ifPresent(tableContainer -> tableContainer.nodeKilled(context, killContext, this));
    }

    @Override
    public void nodeKeyChanged(final IDEContext context, final IDENodeKeyChangeContext keyChangeContext)
    {
        super.nodeKeyChanged(context, keyChangeContext);

        // If the referenced table's key was renamed, a NodeKeyUpdateAction run right after the
        // current action rewrites the stored key so the reference keeps pointing at it.
        if (tableNodeReference.pointsToNode(keyChangeContext.getOldNodeKey()))
        {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                context,
                new NodeKeyUpdateAction(this, PROPERTY_TABLE_NODE, keyChangeContext));
        }

        tableContainer.ifPresent(tableContainer -> tableContainer.nodeKeyChanged(context, keyChangeContext, this));
    }

    @Override
    public void fillTranslationExportObject(NodeResolver nodeResolver, IDETranslationExportObject exportObject)
    {
        super.fillTranslationExportObject(nodeResolver, exportObject);

        tableContainer.ifPresent(tableContainer -> tableContainer.fillTranslationExportObject(exportObject, this));
    }

    @Override
    public void updateTranslations(final IDEContext context, final IDETranslationImportObject importObject)
    {
        super.updateTranslations(context, importObject);

        // Each entry of the tableViewConfigurationList property is replaced by the result of
        // translateTableViewConfiguration.
        importObject.translateList(
            this,
            "tableViewConfigurationList",
            this::translateTableViewConfiguration);
    }

    @Override
    public Bool isAddAndRemoveAvailable()
    {
        // These four getters return Bool.NIL when no container exists.
        return tableContainer.map(AbstractTableContainer::isAddAndRemoveAvailable).orElse(Bool.NIL);
    }

    @Override
    public Bool isMoveAvailable()
    {
        return tableContainer.map(AbstractTableContainer::isMoveAvailable).orElse(Bool.NIL);
    }

    @Override
    public Bool isSortedByUser()
    {
        return tableContainer.map(AbstractTableContainer::isSortedByUser).orElse(Bool.NIL);
    }

    @Override
    public Bool isMultiSelectionAllowed()
    {
        return tableContainer.map(AbstractTableContainer::isMultiSelectionAllowed).orElse(Bool.NIL);
    }

    @Override
    public Optional<AbstractTableContainer> getTableContainer()
    {
        return tableContainer;
    }

    /**
     * This node supplies no inherited name or text configuration.
     */
    @Nullable
    public Name getInheritName(final DashboardContext ctx)
    {
        return null;
    }

    @Nullable
    public TextTypeConfiguration getInheritTextConfiguration(final DashboardContext ctx)
    {
        return null;
    }

    @Override
    public boolean setAddAndRemoveAvailable(final IDEContext context, final Bool addAndRemoveAvailable)
    {
        // The setters return false without a container; otherwise they return the container's
        // answer.
        return tableContainer.map(container -> container.setAddAndRemoveAvailable(
            context,
            addAndRemoveAvailable,
            this)).orElse(false);
    }

    @Override
    public boolean setMoveAvailable(final Bool moveAvailable)
    {
        return tableContainer.map(container -> container.setMoveAvailable(moveAvailable)).orElse(false);
    }

    @Override
    public boolean setSortedByUser(final IDEContext context, final Bool sortedByUser)
    {
        // User sorting needs the current table, so it is resolved through the context's node
        // resolver and handed to the container.
        return tableContainer.map(container -> container.setSortedByUser(
            context,
            getTableNode(context.getExternalAccessManager().getNodeResolver()),
            this,
            sortedByUser)).orElse(false);
    }

    @Override
    public boolean setMultiSelectionAllowed(final Bool multiSelectionAllowed)
    {
        return tableContainer.map(container -> container.setMultiSelectionAllowed(multiSelectionAllowed)).orElse(false);
    }

    @Override
    public Identifier getElementTypeIdentifier()
    {
        return StyleIdentifiers.ELEMENT_TYPE_LIST_EDITOR_GRID;
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull final Map<String, Data> propertiesMap)
    {
        super.fillInAdditionalProperties(propertiesMap);

        tableNodeReference.fillPropertiesMap(PROPERTY_TABLE_NODE, propertiesMap);

        tableContainer.ifPresent(tableContainer -> tableContainer.fillInAdditionalProperties(propertiesMap));

        // Written after the container's own properties; with no container the value is Bool.NIL,
        // so a later import keeps the container empty.
        propertiesMap.put(
            TABLE_SET_VISUAL_KEY,
            tableContainer.map(container -> Bool.valueOf(container instanceof IDETableContainer)).orElse(Bool.NIL));
    }

    @Override
    protected void doValidate(final ValidationResult validationResult, final IDEExternalAccessManager accessManager)
    {
        super.doValidate(validationResult, accessManager);

        // An unset reference and one that no longer resolves are treated alike; both record an
        // error on this node.
        AbstractIDENode node = tableNodeReference.isSet() ? tableNodeReference.getNode(accessManager.getNodeResolver()) : null;
        if (node == null)
        {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Tabelle!"));
        }
        else
        {

            // The table is validated into a separate result so its messages stay out of this
            // node's result; only an ERROR state adds one summary error here, and warnings are not
            // carried over.
            ValidationResult result = ValidationResult.createValid();
            node.validate(result, accessManager);
            if (result.getValidationState() == IDENodeValidationState.ERROR)
            {
                validationResult.error(UIText.DE("Bitte korrigieren Sie die Fehler in der gewählten Tabelle!"));
            }
        }

        // Container checks run whether or not a table was found.
        tableContainer.ifPresent(tableContainer -> tableContainer.doValidate(validationResult, accessManager, this));
    }

    @Override
    @NotNull
    protected ActivatableVisual doCreateVisual(
        final DashboardContext context, final NodeResolver resolver,
        final DefaultCreationContext creationContext)
    {
        // Visual construction is left to ListEditorVisualFactory, which gets the dashboard
        // context, the resolver and this node.
        return new ListEditorVisualFactory(context, resolver, this).createVisual();
    }

    @Override
    protected void doKill(final IDEContext context)
    {
        super.doKill(context);

        // The container is killed after the superclass has finished its own kill handling.
        tableContainer.ifPresent(tableContainer -> tableContainer.doKill(context, this));
    }

    private void initTableContainer(final ImportHandler importHandler, final Map<String, Data> propertiesMap)
    {
        // Three cases: a missing key or a non-NIL value creates a container from the map, while a
        // NIL value leaves it empty; for example, a stored Bool.TRUE builds an IDETableContainer
        // from the imported properties.
        if (!propertiesMap.containsKey(TABLE_SET_VISUAL_KEY))
        {
            // older data does not contain the set visual flag
            tableContainer = Optional.of(new IDETableContainer(propertiesMap));
        }
        else if (!propertiesMap.get(TABLE_SET_VISUAL_KEY).isNIL())
        {
            tableContainer = Optional.of(new IDETableContainer(propertiesMap));
        }
        else
        {
            tableContainer = Optional.empty();
        }
    }

    private TableViewConfiguration translateTableViewConfiguration(
        final IDETranslationImportObject importObject,
        final TableViewConfiguration oldConfiguration)
    {
        // Builds a new configuration from the old one and translates only its name; the list
        // receives the returned instance.
        TableViewConfiguration configuration = new TableViewConfiguration(oldConfiguration);
        configuration.translateName(importObject, this);
        return configuration;
    }

    /**
     * Runs as the setter of PROPERTY_TABLE_NODE and returns whether the reference actually
     * changed; a null table clears the selection.
     */
    private boolean applyTableNode(final IDEContext context, final AbstractTableNode tableNode)
    {
        // The old table is resolved before the reference moves, because afterwards only the new
        // one would be reachable.
        AbstractTableNode oldTableNode = tableNodeReference.getNode(context.getExternalAccessManager().getNodeResolver());
        if (oldTableNode != null && tableValidationListener != null)
        {
            oldTableNode.propNodeValidationResult().removeChangeListener(tableValidationListener);
        }
        if (tableNode != null)
        {
            // A fresh listener is made for every new table; it makes this node revalidate whenever
            // the table's validation result changes.
            tableValidationListener = new ListEditorVisualsNode.ValidationChangeListener(context, this);
            tableNode.propNodeValidationResult().addChangeListener(tableValidationListener);
        }

        // The outcome of setNewNode decides whether the container is rebuilt below.
        boolean result = tableNodeReference.setNewNode(
            tableNode,
            context.getExternalAccessManager().getNodeResolver(),
            this);

        if (tableNode == null)
        {
            // With no table selected, the existing container is told to kill its state.
            tableContainer.ifPresent(tableContainer -> tableContainer.doKill(context, this));
        }
        else if (result)
        {
            // The old container is killed before being replaced, and the fresh IDETableContainer
            // is then bound to the new table.
            tableContainer.ifPresent(tableCont -> tableCont.doKill(context, this));

            tableContainer = Optional.of(
                new IDETableContainer());

            tableContainer.ifPresent(tableCont -> tableCont.setTable(context, tableNode, this));

            // For read-only value sources, add/remove and move are turned off and the visual is
            // forced enabled; each setting is a property change inside the current action, so one
            // undo reverts them with the table change.
            if (tableNode.getTableValueSourceType().isReadOnly())
            {
                PropertyChangeAction.executeWithCurrentAction(context, this, "keyAddAndRemoveAvailable",
                    Bool.FALSE);
                PropertyChangeAction
                    .executeWithCurrentAction(context, this, "moveAvailable", Bool.FALSE);
                PropertyChangeAction
                    .executeWithCurrentAction(context, this, "moveAvailable", Bool.FALSE);
                PropertyChangeAction
                    .executeWithCurrentAction(context, this, "visualEnabledPolicy",
                        EnabledPolicy.AS_ENABLE);
                PropertyChangeAction.executeWithCurrentAction(context, this, "visualEnable",
                    Bool.TRUE);
            }
        }

        return result;
    }

    /**
     * Links PROPERTY_TABLE_NODE to this node: getValue resolves the reference, and doSetValue
     * passes the new table to applyTableNode and returns its result.
     */
    private static class TableNodePropertyChangeOperation
        extends AbstractPropertyChangeOperation<ListEditorVisualsNode, AbstractTableNode>
    {
        @Override
        public String getPropertyName()
        {
            return PROPERTY_TABLE_NODE;
        }

        @Override
        public AbstractTableNode getValue(final IDEContext context, final ListEditorVisualsNode node)
        {
            return node.tableNodeReference.getNode(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(
            final IDEContext context, final ListEditorVisualsNode node,
            final AbstractTableNode oldValue,
            final AbstractTableNode newValue)
        {
            return node.applyTableNode(context, newValue);
        }
    }

    /**
     * Bridges a table's validation changes back to the list editor node that holds it, using the
     * context captured when the table was applied.
     */
    private final static class ValidationChangeListener
        implements ValueChangeListener<ValidationResult>
    {

        private final IDEContext context;

        private final ListEditorVisualsNode visualsNode;

        private ValidationChangeListener(final IDEContext context, final ListEditorVisualsNode visualsNode)
        {
            this.context = context;
            this.visualsNode = visualsNode;
        }

        @Override
        public void changed(
            final ObservableValue<ValidationResult> observableValue,
            final ValidationResult oldValue,
            final ValidationResult newValue)
        {
            // The old and new results are ignored; validation is only scheduled, not run during
            // the notification.
            context.getNodeManager().scheduleValidation(this.visualsNode);
        }
    }
}
