/*
 * Configures a dashboard pivot table from three table references (a row dimension table, a column
 * dimension table and a value table) and three column names, rowID, columnID and valueID, which
 * pick columns of the value table. Edits go through the property change operations registered in
 * initEditControllerProperties. A real change of the value table runs onValueTableChanged, which
 * clears column names the table no longer offers. As an IDENodeListener the node reacts when a
 * referenced table is killed, gets a new key or changes its key column metadata. doValidate checks
 * the tables and matches the row and column data types against the dimension tables' primary keys,
 * while the import constructor and fillInAdditionalProperties use the same six property keys.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.PivotTableNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.sections.ui.PivotTableNodeConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.pivot.PivotTableBuilder;
import calnolio.api.dashboard.configuration.PivotTableConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Display of data from {@link IDETableNode} nodes as pivot table.
 */
public class PivotTableNode
  extends AbstractLayoutableIDENode<PivotTableNodeLayoutConfiguration, PivotTableConfiguration.PivotTableLookAndFeelType, PivotTableNode>
  implements IDENodeListener, TableSource {

  // --- members ---

  private final NodeReference<IDETableNode> rowTableNodeRef = new NodeReference<>(this);

  /**
   * Like the row reference, this is built with this node passed in; nodeKilled and nodeKeyChanged
   * reset it or give it the new key when its target table goes away or is re-keyed.
   */
  private final NodeReference<IDETableNode> columnTableNodeRef = new NodeReference<>(this);

  private final NodeReference<IDETableNode> valueTableNodeRef = new NodeReference<>(this);

  /**
   * Name of the value-table column that holds the row dimension keys; Name.NIL means unset, which
   * validateValueTable reports as an error, and onValueTableChanged or clearMissingColumnIDs set
   * it back to NIL.
   */
  private Name rowID = Name.NIL;

  /**
   * Value-table column holding the column dimension keys, NIL when unset, handled exactly like
   * rowID.
   */
  private Name columnID = Name.NIL;

  /**
   * Value-table column holding the cell values; unlike rowID and columnID, validation checks only
   * that it is not NIL, not its data type.
   */
  private Name valueID = Name.NIL;

  // --- constants ---

  public static final String PROPERTY_ROW_TABLE_NODE = "pivotTableRowTableNode";

  public static final String PROPERTY_COLUMN_TABLE_NODE = "pivotTableColumnTableNode";

  public static final String PROPERTY_VALUE_TABLE_NODE = "pivotTableValueTableNode";

  /**
   * Each key is both the property name used by the edit operations and the key in the stored
   * properties map, so renaming one stops maps written under the old key from loading.
   */
  public static final String PROPERTY_ROW_ID = "pivotTableRowID";

  public static final String PROPERTY_COLUMN_ID = "pivotTableColumnID";

  public static final String PROPERTY_VALUE_ID = "pivotTableValueID";

  // --- constructors ---

  public PivotTableNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
    // A new node starts with all three references unset and all three IDs NIL, as the field
    // initializers give.
    super(context, configurationContainer, PivotTableNodeLayoutConfiguration::new);
  }

  public PivotTableNode(@NotNull ImportHandler importHandler, @NotNull Map<String, Data> importedProperties) {
    super(importHandler, importedProperties, PivotTableNodeLayoutConfiguration::new);
    // The references are restored from the stored properties under the same keys
    // fillInAdditionalProperties writes; an ID whose key is absent comes back as whatever
    // loadProperty returns for it.
    this.rowTableNodeRef.initByUUID(importHandler, importedProperties, PROPERTY_ROW_TABLE_NODE, this);
    this.columnTableNodeRef.initByUUID(importHandler, importedProperties, PROPERTY_COLUMN_TABLE_NODE, this);
    this.valueTableNodeRef.initByUUID(importHandler, importedProperties, PROPERTY_VALUE_TABLE_NODE, this);
    this.rowID = loadProperty(Name.TYPE, importedProperties, PROPERTY_ROW_ID);
    this.columnID = loadProperty(Name.TYPE, importedProperties, PROPERTY_COLUMN_ID);
    this.valueID = loadProperty(Name.TYPE, importedProperties, PROPERTY_VALUE_ID);
  }

  // --- IDENode implementation ---

  public static void initEditControllerProperties() {
    // Base-class operations are registered first, so this class adds its own six operations on top
    // of them.
    AbstractLayoutableIDENode.initEditControllerProperties();

    IDENodeEditController.registerPropertyChangeOperation(
      AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_ROW_TABLE_NODE, (PivotTableNode node) -> node.rowTableNodeRef),
      AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_COLUMN_TABLE_NODE, (PivotTableNode node) -> node.columnTableNodeRef),
      new AbstractNodeReferencePropertyChangeOperation<PivotTableNode, IDETableNode>(PROPERTY_VALUE_TABLE_NODE) {
        @Override
        public NodeReference<IDETableNode> getNodeReference(NodeResolver resolver, PivotTableNode node) {
          return node.valueTableNodeRef;
        }

        // Unlike the row and column references, the value-table reference overrides doSetValue,
        // because the column IDs must stay valid for the new table; if super reports no change,
        // onValueTableChanged is not run.
        @Override
        protected boolean doSetValue(IDEContext context, PivotTableNode node, IDETableNode old, IDETableNode newValue) {
          boolean changed = super.doSetValue(context, node, old, newValue);
          if (changed) {
            node.onValueTableChanged(context, newValue);
          }
          return changed;
        }
      },
      new DefaultPropertyChangeOperation<>(PROPERTY_ROW_ID, PivotTableNode::getRowID, PivotTableNode::setRowID),
      new DefaultPropertyChangeOperation<>(PROPERTY_COLUMN_ID, PivotTableNode::getColumnID, PivotTableNode::setColumnID),
      new DefaultPropertyChangeOperation<>(PROPERTY_VALUE_ID, PivotTableNode::getValueID, PivotTableNode::setValueID)
    );

    // Ties the three editor tabs to this node type's meta-info ID, in the order listed.
    IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_PIVOT_TABLE_NODE,
      IDELayoutConfigurationGeneralTab.TAB_META_INFO,
      PivotTableNodeConfigurationTab.TAB_META_INFO,
      IDEDescriptionTab.TAB_META_INFO);
  }

  @Override
  @NotNull
  public List<PivotTableConfiguration.PivotTableLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
    // Only the STANDARD look and feel is offered, so any choice list built from this has one
    // entry.
    return Collections.singletonList(PivotTableConfiguration.PivotTableLookAndFeelType.STANDARD);
  }

  @Override
  @NotNull
  public List<RowBuilder> getRowBuilderList() {
    // Layout rows shown for this element; data settings are not among them and belong to
    // PivotTableNodeConfigurationTab.
    return Arrays.asList(
      RowKey.ALIGNMENT,
      RowKey.SIZE,
      RowKey.CAPTION,
      RowKey.TOOLTIP,
      RowKey.COMPONENT_VISIBILITY
    );
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_PIVOT_TABLE_NODE;
  }

  @Override
  @NotNull
  public NodeClassType getNodeClassType() {
    return NodeClassType.PIVOT_TABLE;
  }

  // --- implementation ---

  @NotNull
  @Override
  public DashboardBuilder<? super PivotTableNodeLayoutConfiguration> getDashboardBuilder() {
    return (DashboardBuilder) new PivotTableBuilder();
  }

  @NotNull
  public DashboardDataKey getRowTableNodeKey() {
    // Key under which the dashboard finds the row table's data, built from the current reference.
    return this.rowTableNodeRef.createDashboardDataKey();
  }

  @Nullable
  public IDETableNode getRowTableNode(NodeResolver nodeResolver) {
    return this.rowTableNodeRef.getNode(nodeResolver);
  }

  @Nullable
  @Override
  public IDETableNode getPrimaryTable(NodeResolver nodeResolver) {
    // For TableSource the row dimension table counts as the primary table; it is null while the
    // row reference is unset or cannot be resolved.
    return getRowTableNode(nodeResolver);
  }

  @NotNull
  public DashboardDataKey getColumnTableNodeKey() {
    return this.columnTableNodeRef.createDashboardDataKey();
  }

  @Nullable
  public IDETableNode getColumnTableNode(NodeResolver nodeResolver) {
    return this.columnTableNodeRef.getNode(nodeResolver);
  }

  @NotNull
  public DashboardDataKey getValueTableNodeKey() {
    return this.valueTableNodeRef.createDashboardDataKey();
  }

  @Nullable
  public IDETableNode getValueTableNode(NodeResolver nodeResolver) {
    return this.valueTableNodeRef.getNode(nodeResolver);
  }

  @NotNull
  public Name getRowID() {
    return this.rowID;
  }

  @NotNull
  public Name getColumnID() {
    return this.columnID;
  }

  @NotNull
  public Name getValueID() {
    return this.valueID;
  }

  @Override
  public void nodeKilled(IDEContext ctx, IDENodeKillContext killedContext) {
    super.nodeKilled(ctx, killedContext);
    // Each reference is checked on its own, because the same table may back several roles; every
    // matching reference is set to null within the current action.
    if (this.rowTableNodeRef.pointsToNode(killedContext.getDashboardDataKey())) {
      PropertyChangeAction.executeWithCurrentAction(ctx, this, PROPERTY_ROW_TABLE_NODE, null);
    }
    if (this.columnTableNodeRef.pointsToNode(killedContext.getDashboardDataKey())) {
      PropertyChangeAction.executeWithCurrentAction(ctx, this, PROPERTY_COLUMN_TABLE_NODE, null);
    }
    if (this.valueTableNodeRef.pointsToNode(killedContext.getDashboardDataKey())) {
      PropertyChangeAction.executeWithCurrentAction(ctx, this, PROPERTY_VALUE_TABLE_NODE, null);
    }
  }

  @Override
  public void nodeKeyChanged(IDEContext ctx, IDENodeKeyChangeContext keyChangeContext) {
    super.nodeKeyChanged(ctx, keyChangeContext);
    // The match uses the old key, because the reference still holds it; a NodeKeyUpdateAction then
    // moves that one property to the new key via executeNowUndoAfterCurrentAction.
    if (this.rowTableNodeRef.pointsToNode(keyChangeContext.getOldNodeKey())) {
      ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx,
        new NodeKeyUpdateAction(this, PROPERTY_ROW_TABLE_NODE, keyChangeContext));
    }
    if (this.columnTableNodeRef.pointsToNode(keyChangeContext.getOldNodeKey())) {
      ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx,
        new NodeKeyUpdateAction(this, PROPERTY_COLUMN_TABLE_NODE, keyChangeContext));
    }
    if (this.valueTableNodeRef.pointsToNode(keyChangeContext.getOldNodeKey())) {
      ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx,
        new NodeKeyUpdateAction(this, PROPERTY_VALUE_TABLE_NODE, keyChangeContext));
    }
  }

  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent changeEvent) {
    super.nodeChanged(context, node, changeEvent);
    // Only this metadata change on the value table matters here; every other change is left to
    // super.
    if (this.valueTableNodeRef.pointsToNode(node) &&
      Util.equals(changeEvent.getPropertyName(), "keyColumnMetaDataAsListForTable")) {
      // Column names the table lost are cleared first; then a value-table change is fired with
      // null as old value and the current table as new value, so listeners re-read the table
      // though the reference did not change.
      clearMissingColumnIDs(context, (IDETableNode) node);
      firePropertyChangeEvent(context, PROPERTY_VALUE_TABLE_NODE, null,
        getValueTableNode(context.getExternalAccessManager().getNodeResolver()));
    }
  }

  @Override
  public NodeClassSet getSupportedNodeClasses() {
    // Adds IDETableNode to the classes supported by the superclass, which the three table
    // references need.
    return NodeClassSet.of(super.getSupportedNodeClasses(), IDETableNode.class);
  }

  @Override
  protected void doValidate(ValidationResult result, IDEExternalAccessManager manager) {
    // All three checks run without stopping early, so one validation pass reports every missing or
    // mismatched setting at once.
    super.doValidate(result, manager);
    validateRowTable(result, manager);
    validateColumnTable(result, manager);
    validateValueTable(result, manager);
  }

  @Override
  protected void fillInAdditionalProperties(@NotNull Map<String, Data> properties) {
    super.fillInAdditionalProperties(properties);
    // Each reference writes its own entry, then the three IDs are stored as Name values under the
    // keys the import constructor reads.
    this.rowTableNodeRef.fillPropertiesMap(PROPERTY_ROW_TABLE_NODE, properties);
    this.columnTableNodeRef.fillPropertiesMap(PROPERTY_COLUMN_TABLE_NODE, properties);
    this.valueTableNodeRef.fillPropertiesMap(PROPERTY_VALUE_TABLE_NODE, properties);
    properties.put(PROPERTY_ROW_ID, this.rowID);
    properties.put(PROPERTY_COLUMN_ID, this.columnID);
    properties.put(PROPERTY_VALUE_ID, this.valueID);
  }

  // --- helper methods ---

  private void onValueTableChanged(IDEContext context, @Nullable IDETableNode valueTable) {
    // Without a value table no column name can be valid, so each ID that is not yet NIL is reset;
    // IDs already NIL are skipped so no empty actions are recorded.
    if (valueTable == null) {
      if (!this.rowID.isNIL()) {
        PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ROW_ID, Name.NIL);
      }
      if (!this.columnID.isNIL()) {
        PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_COLUMN_ID, Name.NIL);
      }
      if (!this.valueID.isNIL()) {
        PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_VALUE_ID, Name.NIL);
      }
    }
    else {
      // With a table, only the names it lacks are cleared, as clearMissingColumnIDs shows.
      clearMissingColumnIDs(context, valueTable);
    }
    // Fired in both branches, with null as old value, so listeners see the current value table
    // after the IDs were adjusted.
    firePropertyChangeEvent(context, PROPERTY_VALUE_TABLE_NODE, null,
      getValueTableNode(context.getExternalAccessManager().getNodeResolver()));
  }

  private void clearMissingColumnIDs(IDEContext context, IDETableNode valueTable) {
    // Checks each ID against the table's metadata; for example, with columns region, month and
    // sales, rowID region and columnID quarter, only columnID goes back to NIL.
    final ColumnMetaData meta = valueTable.getColumnMetaData();
    if (!this.rowID.isNIL() && !meta.containsColumn(this.rowID)) {
      PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ROW_ID, Name.NIL);
    }
    if (!this.columnID.isNIL() && !meta.containsColumn(this.columnID)) {
      PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_COLUMN_ID, Name.NIL);
    }
    if (!this.valueID.isNIL() && !meta.containsColumn(this.valueID)) {
      PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_VALUE_ID, Name.NIL);
    }
  }

  /**
   * The three setters only assign the field; they are reached through the
   * DefaultPropertyChangeOperation entries registered above.
   */
  private void setRowID(@NotNull Name rowID) {
    this.rowID = rowID;
  }

  private void setColumnID(@NotNull Name columnID) {
    this.columnID = columnID;
  }

  private void setValueID(@NotNull Name valueID) {
    this.valueID = valueID;
  }

  private void validateRowTable(ValidationResult result, IDEExternalAccessManager manager) {
    // An unset reference and a set one that cannot be resolved give the same error, so the user
    // sees one message either way.
    if (!this.rowTableNodeRef.isSet()) {
      result.error(UIText.DE("Bitte wählen Sie eine Dimension für die Zeilen der Pivot-Tabelle!"));
    }
    else {
      IDETableNode rowTable = this.rowTableNodeRef.getNode(manager.getNodeResolver());
      if (rowTable == null) {
        result.error(UIText.DE("Bitte wählen Sie eine Dimension für die Zeilen der Pivot-Tabelle!"));
      }
      else {
        // Only a resolved table gets the structure check of validateDimensionTable.
        validateDimensionTable(result, rowTable);
      }
    }
  }

  private void validateColumnTable(ValidationResult result, IDEExternalAccessManager manager) {
    if (!this.columnTableNodeRef.isSet()) {
      result.error(UIText.DE("Bitte wählen Sie eine Dimension für die Spalten der Pivot-Tabelle!"));
    }
    else {
      IDETableNode columnTable = this.columnTableNodeRef.getNode(manager.getNodeResolver());
      if (columnTable == null) {
        result.error(UIText.DE("Bitte wählen Sie eine Dimension für die Spalten der Pivot-Tabelle!"));
      }
      else {
        validateDimensionTable(result, columnTable);
      }
    }
  }

  private void validateValueTable(ValidationResult result, IDEExternalAccessManager manager) {
    // When no value table is chosen, only this error is reported and the three ID checks are
    // skipped.
    if (!this.valueTableNodeRef.isSet()) {
      result.error(UIText.DE("Bitte wählen Sie eine Wertetabelle!"));
    }
    else {
      if (rowID.isNIL()) {
        result.error(UIText.DE("Bitte geben Sie die Zeilen der Wertetabelle an!"));
      }
      else if (this.rowTableNodeRef.isSet()) {
        // Type matching needs the row dimension as well; if its reference is unset,
        // validateRowTable has already reported that.
        validateDataTypeMatch(result, manager, rowTableNodeRef, rowID);
      }

      if (columnID.isNIL()) {
        result.error(UIText.DE("Bitte geben Sie die Spalten der Wertetabelle an!"));
      }
      else if (this.columnTableNodeRef.isSet()) {
        validateDataTypeMatch(result, manager, columnTableNodeRef, columnID);
      }

      if (valueID.isNIL()) {
        result.error(UIText.DE("Bitte geben Sie die Werte der Wertetabelle an!"));
      }
    }
  }

  /**
   * Zero columns and a table without exactly one primary key column are distinct errors; the
   * else-if means a table with no columns reports only the first one.
   */
  private static void validateDimensionTable(ValidationResult result, @NotNull IDETableNode node) {
    final ColumnMetaData meta = node.getColumnMetaData();
    if (meta.getColumnCount() == 0) {
      result.error(UIText.textDE("In der Tabelle '%1' sind keine Spalten definiert!")
        .param("%1", node.getName())
        .build());
    }
    else if (meta.getPrimaryKeyColumn() == ColumnMetaData.NO_SINGLE_MATCHING_COLUMN) {
      result.error(UIText.textDE("Die Dimensionstabelle '%1' muss genau eine Primärschlüsselspalte enthalten!")
        .param("%1", node.getName())
        .build());
    }
  }

  private void validateDataTypeMatch(ValidationResult result, IDEExternalAccessManager manager,
                                     NodeReference<IDETableNode> dimensionNodeRef, Name variableID) {
    IDETableNode dimensionTable = dimensionNodeRef.getNode(manager.getNodeResolver());
    IDETableNode valueTable = this.valueTableNodeRef.getNode(manager.getNodeResolver());
    // Unresolved tables are skipped here, since the matching needs both; validateRowTable and
    // validateColumnTable report unresolved dimension tables.
    if (dimensionTable == null || valueTable == null) {
      return;
    }

    int primaryKeyColumn = dimensionTable.getColumnMetaData().getPrimaryKeyColumn();
    // A negative index means no usable key column, so no type can be compared.
    if (primaryKeyColumn < 0) {
      return;
    }
    UserDefinedDataType primaryKeyType = dimensionTable.getColumnMetaData()
      .getDataTypeBuilder(primaryKeyColumn)
      .getUserDefinedDataType(manager.getNodeResolver());

    // A column name absent from the value table gives no error here, because there is no type to
    // compare.
    ColumnConfiguration valueColumn = findColumn(valueTable, variableID);
    if (valueColumn == null) {
      return;
    }

    // The value column's user-defined type must equal the dimension key's type; for example, a
    // Text value column against a Number key gives one error naming both tables.
    if (!Util.equals(valueColumn.getDataTypeBuilder().getUserDefinedDataType(manager.getNodeResolver()), primaryKeyType)) {
      result.error(UIText.textDE("Die Datentypen der Wertetabelle '%1' und der Dimensionstabelle '%2' stimmen nicht überein!")
        .param("%1", valueTable.getName())
        .param("%2", dimensionTable.getName())
        .build());
    }
  }

  /**
   * Linear scan by exact column name; returns the first match, or null when the table is null or
   * no column matches.
   */
  private ColumnConfiguration findColumn(IDETableNode valueTable, Name columnID) {
    if (valueTable != null) {
      for (ColumnConfiguration column : valueTable.getColumnMetaData().getColumnList()) {
        if (column.getColumnName().equals(columnID)) {
          return column;
        }
      }
    }
    return null;
  }
}
