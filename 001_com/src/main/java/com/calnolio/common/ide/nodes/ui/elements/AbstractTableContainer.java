package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ClearComplexListAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.IDETableView;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;

import calnolio.api.dashboard.builder.field_and_table.TableBuilder;
import calnolio.api.dashboard.configuration.DimensionDefinition;
import calnolio.api.dashboard.configuration.TableConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible for storing TableView-specific properties and coordinating table-specific dependencies between the TableView and
 * its table.
 */
public abstract class AbstractTableContainer {

    /**
     * These keys name both the persisted properties and the property-change operations registered
     * below, so renaming one breaks loading of stored data and undo/redo together.
     */
    public static final String PROPERTY_ADD_AND_REMOVE_AVAILABLE = "keyAddAndRemoveAvailable";
    public static final String PROPERTY_MOVE_AVAILABLE = "moveAvailable";
    public static final String PROPERTY_SORTED_BY_USER = "keySortedByUser";
    public static final String PROPERTY_MULTI_SELECTION_ALLOWED = "multiSelectionAllowed";
    public static final String PROPERTY_CONFIGURATION_LIST = "tableViewConfigurationList";

    private Bool sortedByUser;
    private Bool addAndRemoveAvailable;
    private Bool moveAvailable;
    private Bool multiSelectionAllowed;

    /**
     * List that stores the table configurations according to what the user chooses in the configuration pane
     */
    private final List<TableViewConfiguration> configurationList = new ArrayList<>();


    /**
     * Registers getter/setter pairs for each table view property with the edit controller; the
     * configuration list needs its own list operation because it is changed row by row.
     */
    public static void registerControllerOperations() {
        IDENodeEditController.ensurePropertyChangeOperation(new DefaultPropertyChangeOperation<IDETableView, Bool>(
                AbstractTableContainer.PROPERTY_ADD_AND_REMOVE_AVAILABLE,
                IDETableView::isAddAndRemoveAvailable,
                IDETableView::setAddAndRemoveAvailable), new DefaultPropertyChangeOperation<IDETableView, Bool>(
                AbstractTableContainer.PROPERTY_MOVE_AVAILABLE,
                IDETableView::isMoveAvailable,
                IDETableView::setMoveAvailable), new DefaultPropertyChangeOperation<IDETableView, Bool>(
                AbstractTableContainer.PROPERTY_SORTED_BY_USER,
                IDETableView::isSortedByUser,
                IDETableView::setSortedByUser), new DefaultPropertyChangeOperation<IDETableView, Bool>(
                AbstractTableContainer.PROPERTY_MULTI_SELECTION_ALLOWED,
                IDETableView::isMultiSelectionAllowed,
                IDETableView::setMultiSelectionAllowed),
                new TableConfigurationListOperation());
    }

    /**
     * Constructor - used to create objects without configuration, i.e. with default values
     */
    AbstractTableContainer() {
        // Defaults for a new table view: user sorting is off, while adding, removing, moving and
        // multi-selection are on.
        sortedByUser = Bool.FALSE;
        addAndRemoveAvailable = Bool.TRUE;
        moveAvailable = Bool.TRUE;
        multiSelectionAllowed = Bool.TRUE;
    }

    /**
     * Constructs an instance from persistent data.
     *
     * @param propertyMap map containing the configuration properties of the represented table.
     */
    AbstractTableContainer(Map<String, Data> propertyMap) {
        // Add/remove, move and the configuration list are read without a default, while sorting
        // and multi-selection fall back to FALSE and TRUE when the key is absent.
        addAndRemoveAvailable = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_ADD_AND_REMOVE_AVAILABLE);
        moveAvailable = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_MOVE_AVAILABLE);
        sortedByUser = PropertyData.getOrDefault(Bool.TYPE, propertyMap, PROPERTY_SORTED_BY_USER, Bool.FALSE);
        // A plain cast rather than PropertyData, so a stored value that is not a Bool fails here
        // with a ClassCastException.
        multiSelectionAllowed = (Bool) propertyMap.getOrDefault(PROPERTY_MULTI_SELECTION_ALLOWED, Bool.TRUE);
        ReadableDataList<ReadableDataMap> persistedConfigurations = PropertyData.get(ReadableDataList.TYPE, propertyMap, PROPERTY_CONFIGURATION_LIST);
        for (ReadableDataMap configurationMap : persistedConfigurations) {
            configurationList.add(new TableViewConfiguration(configurationMap));
        }
    }

    /**
     * @param context                     the IDEContext
     * @param tableNode                   the table node on which the event occurred
     * @param event                       the fired event
     * @param tableViewNodeRepresentative a table view node that can be used to access the same container from a target pane
     */
    public abstract void nodeChanged(IDEContext context, AbstractTableNode tableNode, PropertyChangeEvent event,
                                     IDETableView tableViewNodeRepresentative);

    /**
     * @param context                     the IDEContext
     * @param killContext                 the kill context
     * @param tableViewNodeRepresentative a table view node that can be used to access the same container from a target pane
     */
    public abstract void nodeKilled(IDEContext context, IDENodeKillContext killContext,
                                    IDETableView tableViewNodeRepresentative);

    /**
     * @param context                     the IDEContext
     * @param keyChangeContext            the key change context
     * @param tableViewNodeRepresentative a table view node that can be used to access the same container from a target pane
     */
    public abstract void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext,
                                        IDETableView tableViewNodeRepresentative);

    /**
     * @param validationResult            the ValidationResult the occurring validation errors are added to
     * @param externalAccessManager       the ExternalAccessManager
     * @param tableViewNodeRepresentative a table view node that can be used to access the same container from a target pane
     */
    public abstract void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager,
                                    IDETableView tableViewNodeRepresentative);

    /**
     * Returns the {@link DimensionDefinition} objects to be selected for aggregation or defaulting, considering the data type of each column.
     *
     * @param nodeResolver the NodeResolver
     * @param tableNode the table node from where to obtain the columns
     * @return the list with the application's dimension definitions
     */
    public abstract List<DimensionDefinition> getSelectableDimensions(NodeResolver nodeResolver, AbstractTableNode tableNode);

    /**
     * Sets the addAndRemoveAvailable property and makes sure its primary key column is editable
     * in the configuration related to the table node referenced by the given table.
     *
     * @param context                     the IDEContext
     * @param addAndRemoveAvailable       the new addAndRemoveAvailable value
     * @param tableViewNodeRepresentative a table view node that can be used to access the same container from a target pane
     * @return whether the property value has been changed
     */
    public boolean setAddAndRemoveAvailable(IDEContext context, Bool addAndRemoveAvailable,
                                            IDETableView tableViewNodeRepresentative) {
        // An unchanged value returns false and skips the primary key adjustment, so no undo action
        // is recorded.
        if (this.addAndRemoveAvailable.equals(addAndRemoveAvailable)) {
            return false;
        }

        this.addAndRemoveAvailable = addAndRemoveAvailable;
        // Runs after the field is set; it only acts when the new value is TRUE, so turning the
        // option off never touches the key column.
        ensurePrimaryKeyEditable(context, addAndRemoveAvailable, tableViewNodeRepresentative);

        return true;
    }

    /**
     * Sets the moveAvailable property
     *
     * @param moveAvailable the new moveAvailable value
     * @return whether the property value has been changed
     */
    public boolean setMoveAvailable(Bool moveAvailable) {
        if (this.moveAvailable.equals(moveAvailable)) {
            return false;
        }
        this.moveAvailable = moveAvailable;
        return true;
    }

    public Bool isMoveAvailable() {
        return moveAvailable;
    }

    public Bool isSortedByUser() {
        return sortedByUser;
    }

    public boolean setSortedByUser(IDEContext context, AbstractTableNode tableNode,
                                   IDETableView tableViewNodeRepresentative, Bool sortedByUser) {
        if (this.sortedByUser.equals(sortedByUser)) {
            return false;
        }

        this.sortedByUser = sortedByUser;
        // Turning user sorting off rebuilds the configuration list so the columns fall back into
        // table column order; turning it on keeps the current order.
        if (this.sortedByUser.isFalse()) {
            refreshTableViewConfiguration(context, tableNode, tableViewNodeRepresentative);
        }
        return true;
    }

    public boolean setMultiSelectionAllowed(Bool multiSelectionAllowed) {
        if (!this.multiSelectionAllowed.equals(multiSelectionAllowed)) {
            this.multiSelectionAllowed = multiSelectionAllowed;
            return true;
        }
        return false;
    }

    public Bool isMultiSelectionAllowed() {
        return multiSelectionAllowed;
    }

    /**
     * Refreshes the table view configuration for the given tableNode
     *
     * @param context                     the IDEContext
     * @param tableNode                   the table node of the table for which to refresh the table view configuration
     * @param tableViewNodeRepresentative a table view node that can be used to access the same container from a target pane
     */
    public void setTable(IDEContext context, AbstractTableNode tableNode, IDETableView tableViewNodeRepresentative) {
        // Switching the table always rebuilds the configuration list against the new table's
        // columns.
        refreshTableViewConfiguration(context, tableNode, tableViewNodeRepresentative);
    }

    /**
     * Fills the given map with table view-specific properties for persistence
     *
     * @param propertyMap the map to be filled
     */
    public void fillInAdditionalProperties(@NotNull Map<String, Data> propertyMap) {
        propertyMap.put(PROPERTY_ADD_AND_REMOVE_AVAILABLE, addAndRemoveAvailable);
        propertyMap.put(PROPERTY_MOVE_AVAILABLE, moveAvailable);
        propertyMap.put(PROPERTY_SORTED_BY_USER, sortedByUser);
        propertyMap.put(PROPERTY_MULTI_SELECTION_ALLOWED, multiSelectionAllowed);
        // The configuration list is stored as a data list of each configuration's persistent map,
        // the same shape the map-based constructor reads back.
        propertyMap.put(PROPERTY_CONFIGURATION_LIST,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(getConfigurationList())
                        .map(TableViewConfiguration::getPersistentRepresentation))));
    }

    public Bool isAddAndRemoveAvailable() {
        return addAndRemoveAvailable;
    }

    public List<TableViewConfiguration> getConfigurationList() {
        // Returns the live list, not a copy; the list operation and the actions registered against
        // PROPERTY_CONFIGURATION_LIST change it in place.
        return configurationList;
    }

    /**
     * Kills the table view configurations
     *
     * @param context                     the IDEContext
     * @param tableViewNodeRepresentative a table view node that can be used to access the same container from a target pane
     */
    public void doKill(IDEContext context, IDETableView tableViewNodeRepresentative) {
        // Clearing is skipped for an empty list so no empty undo step is recorded.
        if (!configurationList.isEmpty()) {
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                            new ClearComplexListAction(tableViewNodeRepresentative, PROPERTY_CONFIGURATION_LIST));
        }
    }

    public void fillTranslationExportObject(IDETranslationExportObject exportObject, IDETableView tableViewNodeRepresentative) {
        getConfigurationList().forEach(configuration -> configuration.addTranslationName(tableViewNodeRepresentative, exportObject));
    }

    /**
     * Updates the IDETableView node's list of available look and feels as the number of look and feels available to the table lookup
     * in the given node resolver.
     *
     * @param context    the context used for property change events and actions
     * @param tableView  the IDETableView whose available look and feel list will be updated
     * @param resolver   the node resolver to use to resolve the table lookup
     */
    protected void updateAvailableLookAndFeels(IDEContext context,
                                               IDETableView tableView,
                                               NodeResolver resolver) {
        // Only IDETableViewNode exposes look-and-feel types; other IDETableView types are left as
        // they are.
        if (tableView instanceof IDETableViewNode) {
            IDETableViewNode tableViewNode = (IDETableViewNode) tableView;
            List<TableConfiguration.TableLookAndFeelType> lookAndFeelTypes = tableViewNode.getAvailableLookAndFeelTypes(resolver);
            tableView.firePropertyChangeEvent(context, "keyAvailableLookAndFeelTypes", null, lookAndFeelTypes);
            // If the selected look and feel is no longer offered, the first offered one is chosen;
            // an empty list would throw at get(0).
            if (!lookAndFeelTypes.contains(tableViewNode.getLayoutConfiguration()
                    .getSelectedLookAndFeelType())) {
                PropertyChangeAction.executeWithCurrentAction(
                        context, tableView, "keyLookAndFeel", lookAndFeelTypes.get(0));
            }
        }
    }

    /**
     * Builds the table view configuration based on the columnList of the current table
     * Must be updated whenever table changes
     *
     * @param context                     the IDEContext
     * @param tableNode                   the table node of the table for which to refresh the table view configuration
     * @param tableViewNodeRepresentative a table view node that can be used to access the same container from a target pane
     */
    protected void refreshTableViewConfiguration(IDEContext context, AbstractTableNode tableNode,
                                                 IDETableView tableViewNodeRepresentative) {
        // All clear and add steps run as one compound action, so the rebuild is undone as a single
        // step.
        CompoundAction compoundAction = new CompoundAction(CompoundAction.UndoOrder.ONLY_FIRST);

        // The list is cleared first and then filled again by index, so the add actions below
        // insert at positions 0..n-1 of an empty list.
        compoundAction.addAction(new ClearComplexListAction<>(tableViewNodeRepresentative, PROPERTY_CONFIGURATION_LIST));

        // Existing configurations are looked up by column name so per-column settings survive a
        // rebuild; toMap throws if two configurations share a column name.
        final Map<Name, TableViewConfiguration> currentConfigurations =
                getConfigurationList().stream()
                        .collect(Collectors.toMap(TableViewConfiguration::getColumnName, Function.identity()));

        if (tableNode != null) {
            ColumnMetaData columnMetaData = tableNode.getColumnMetaData();
            List<ColumnConfiguration> columns = columnMetaData.getColumnList();

            List<TableViewConfiguration> nextConfigurations = new ArrayList<>(columns.size());
            for (ColumnConfiguration column : columns) {
                TableViewConfiguration tcfg = currentConfigurations
                        .computeIfAbsent(column.getColumnName(), TableViewConfiguration::new);
                // Columns hinted as not editable are hidden, even if they were shown before.
                if (column.getHint() == DataColumn.SpecialColumnFeature.NOT_EDITABLE) {
                    tcfg.setShowColumn(Bool.FALSE);
                }
                nextConfigurations.add(tcfg);
            }
            // With user sorting on, columns the user already configured keep their earlier
            // relative order and come first; new columns follow in table order. For example, old
            // order [C, A] with a new column B gives [C, A, B].
            if (isSortedByUser().isTrue()) {
                Collections.sort(nextConfigurations, (o1, o2) -> {
                    if (getConfigurationList().contains(o1) && !getConfigurationList().contains(o2)) {
                        return -1;
                    } else if (getConfigurationList().contains(o2) && !getConfigurationList().contains(o1)) {
                        return 1;
                    } else if (getConfigurationList().contains(o1) && getConfigurationList().contains(o2)) {
                        return getConfigurationList().indexOf(o1) - getConfigurationList().indexOf(o2);
                    } else {
                        return columnMetaData.getColumnIndex(o1.getColumnName()) -
                                columnMetaData.getColumnIndex(o2.getColumnName());
                    }
                });
            }
            for (int index = 0; index < nextConfigurations.size(); index++) {
                TableViewConfiguration tcfg = nextConfigurations.get(index);
                // A read-only value source makes every column non-editable, whatever its earlier
                // setting.
                if (tableNode.getTableValueSourceType().isReadOnly()) {
                    tcfg.setEditable(Bool.FALSE);
                }
                compoundAction.addAction(new AddComplexListRowAction<>(tableViewNodeRepresentative, PROPERTY_CONFIGURATION_LIST, tcfg, index));
            }
        }

        // Runs even when tableNode is null, so the look-and-feel list is still refreshed after the
        // table is removed.
        updateAvailableLookAndFeels(context, tableViewNodeRepresentative, context.getExternalAccessManager().getNodeResolver());

        if (!compoundAction.isEmpty()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction, true);
        }
    }

    private void ensurePrimaryKeyEditable(IDEContext context, Bool addAndRemoveAvailable,
                                          IDETableView tableViewNodeRepresentative) {
        AbstractTableNode tableNode = tableViewNodeRepresentative.getTableNode(context.getExternalAccessManager().getNodeResolver());
        // Only adjusts when add/remove is being turned on, a table is set and configurations
        // exist.
        if (!addAndRemoveAvailable.isTrue() || tableNode == null || getConfigurationList().isEmpty()) {
            return;
        }

        // The primary key's column index is resolved to its column name, and the configuration is
        // looked up by that name, since the list may be in user order.
        int primaryKeyIndex =
                TableBuilder.getPrimaryKeyColumnIndex(tableNode.getColumnMetaData().createDataRowMetaData(context.getExternalAccessManager().getNodeResolver()));
        Name primaryKeyColumnName = tableNode.getColumnMetaData().getColumnName(primaryKeyIndex);
        TableViewConfiguration primaryKeyConfig = getConfigurationList().stream()
                .filter(configuration -> configuration.getColumnName().equals(primaryKeyColumnName))
                .findFirst()
                .get();

        // A key column that is either hidden or read-only is switched to visible and editable
        // through an undoable row change.
        if (primaryKeyConfig.isEditable().isFalse() || primaryKeyConfig.isShowColumn().isFalse()) {
            ComplexProperty.ObjectModifier<TableViewConfiguration> objectModifier = (cxt, config) -> {
                config.setEditable(Bool.TRUE);
                config.setShowColumn(Bool.TRUE);
                return config;
            };

            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new ChangeComplexListRowAction<>(tableViewNodeRepresentative,
                            PROPERTY_CONFIGURATION_LIST, primaryKeyConfig,
                            objectModifier));

        }
    }

    private static class TableConfigurationListOperation extends AbstractListPropertyChangeOperation<IDETableView, TableViewConfiguration> {

        @Override
        public String getPropertyName() {
            return PROPERTY_CONFIGURATION_LIST;
        }

        @Override
        protected List<TableViewConfiguration> getList(IDEContext context, IDETableView node) {
            // A view with no table container yields a fresh empty list.
            return node.getTableContainer()
                    .map(AbstractTableContainer::getConfigurationList)
                    .orElse(new ArrayList<>());
        }
    }

}
