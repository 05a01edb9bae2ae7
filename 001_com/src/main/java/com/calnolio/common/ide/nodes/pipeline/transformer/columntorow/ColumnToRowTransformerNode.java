/*
 * Holds the configuration of a column-to-row transformation: two target columns (key, value), an
 * ordered list of base columns and two flags. The configuration is saved to and restored from a
 * map of Data, and the output metadata is derived from the input metadata and this configuration.
 * Validation checks names, identifiers, keys and whether aggregation is allowed for the value
 * type. The property change operations registered in initEditControllerProperties apply edits from
 * the editor tabs and rebuild the output metadata when an edit shapes the columns.
 * createDataRowTransformer hands this node to ColumnToRowDataRowTransformer, which reads the lists
 * and flags at run time.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.columntorow;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.columntorow.ColumnToRowTransformerNodeTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/** IDE Knoten zum Transformieren von Spalten in Zeilen **/
public class ColumnToRowTransformerNode extends AbstractTransformerNode {

  /** Eigenschaftsname für die Informationen über die Zielspalten (Schlüssel- und Wertspalte). */
  public static final String PROPERTY_TARGET_COLUMN_LIST = "columnToRowTargetColumnList"; //$NON-NLS-1$
  /** Eigenschaftsname für die Informationen über die Bezugs-Spalten. */
  public static final String PROPERTY_BASE_COLUMN_LIST = "columnToRowBaseColumnList"; //$NON-NLS-1$
  /** Eigenschaftsname für das Flag, ob Datensätze mit leerem Wert ausgelassen werden sollen. */
  public static final String PROPERTY_REMOVE_DATA_SETS_FOR_EMPTY_COLUMNS =
      "columnToRowRemoveDataSetsForEmptyColumns"; //$NON-NLS-1$
  /** Eigenschaftsname für das Flag, ob die Basisspalten im Ausgabeformat gelöscht werden sollen. */
  public static final String PROPERTY_DELETE_BASE_COLUMNS_FROM_OUTPUT =
      "columnToRowDeleteBaseColumnsFromOutput"; //$NON-NLS-1$

  /**
   * Defaults to FALSE for a new node; when true, the run-time transformer writes no row for a key
   * whose value is NIL.
   */
  private Bool removeDataSetsForEmptyColumns;
  /**
   * Defaults to TRUE for a new node; when true, base columns are left out of the output metadata
   * and are ignored by the name clash checks in doValidate.
   */
  private Bool deleteBaseColumnsFromOutput;
  /**
   * The key container must sit at index 0 and the value container at index 1, because
   * getKeyColumnContainer and getValueColumnContainer read these positions; the list needs at
   * least two entries.
   */
  private final List<ColumnToRowTargetColumnContainer> targetColumnContainers = new ArrayList<ColumnToRowTargetColumnContainer>();
  /**
   * This order sets the order of output rows per input row, because the transformer walks the list
   * in order and keeps keys in first-seen order.
   */
  private final List<ColumnToRowBaseColumnContainer> baseColumnContainers = new ArrayList<ColumnToRowBaseColumnContainer>();

  /** Erzeugt einen Knoten.
   * 
   * @param context der IDE Kontext
   * @param newNodeConfiguration die Konfiguration des neuen Knotens */
  public ColumnToRowTransformerNode(IDEContext context, NewNodeConfigurationContainer newNodeConfiguration) {
    // A fixed output type means the output columns come from buildOutputMetaData rather than from
    // the input.
    super(context, newNodeConfiguration, AbstractPipelineEntryNode.OutputType.FIXED);
    targetColumnContainers.add(new ColumnToRowTargetColumnContainer(ColumnToRowTargetColumnContainer.Key.KEY_COLUMN, this));
    targetColumnContainers.add(new ColumnToRowTargetColumnContainer(ColumnToRowTargetColumnContainer.Key.VALUE_COLUMN, this));
    removeDataSetsForEmptyColumns = Bool.FALSE;
    deleteBaseColumnsFromOutput = Bool.TRUE;
  }

  /** Erzeugt einen Knoten, initialisiert ihn mit der übergebenen Map.
   * 
   * @param importHandler der Import-Handler
   * @param persistentRepresentation die Map mit den Daten, um das Objekt wiederzuerstellen */
  public ColumnToRowTransformerNode(ImportHandler importHandler, Map<String, Data> persistentRepresentation) {
    super(importHandler, persistentRepresentation);
    // loadFromMap appends to the lists, which are still empty here; a flag missing from the map is
    // left null.
    loadFromMap(importHandler, persistentRepresentation);
  }

  /** Initialisiert die Spezial-Eigenschaften und die Tabs des Knotens. */
  public static void initEditControllerProperties() {
    // The parent's properties are registered first, then the tabs and the four operations that the
    // editor uses to change this node's properties.
    AbstractTransformerNode.initEditControllerProperties();
    IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE,
        ColumnToRowTransformerNodeTab.TAB_META_INFO,
        InputFixedOutputTab.TAB_META_INFO,
        PipelineDebugTab.TAB_META_INFO,
        IDEDescriptionTab.TAB_META_INFO);
    IDENodeEditController.registerPropertyChangeOperation(new RemoveDataSetsForEmptyColumnsOperation(),
        new DeleteBaseColumnsFromOutputOperation(),
        new TargetColumnListOperation(),
        new BaseColumnListOperation());
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE;
  }

  @Override
  public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
    return new ColumnToRowDataRowTransformer(this, processLogger);
  }

  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
    super.nodeKilled(context, killContext);
    // Only target containers are told about the removed node; the resulting change action runs
    // only when it is not empty.
    ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_TARGET_COLUMN_LIST, targetColumnContainers, listContainer -> listContainer.nodeKilled(killContext))
        .executeIfNotEmpty(context);
  }

  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    super.nodeKeyChanged(context, keyChangeContext);
    // Handled the same way as nodeKilled, with the key change passed to each target container.
    ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_TARGET_COLUMN_LIST, targetColumnContainers, listContainer -> listContainer.nodeKeyChanged(keyChangeContext))
        .executeIfNotEmpty(context);
  }

  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
    super.nodeChanged(context, changedNode, event);
  }

  @Override
  public NodeClassSet getSupportedNodeClasses() {
    return NodeClassSet.of(super.getSupportedNodeClasses(), UserDefinedDataIDENode.class);
  }

  @Override
  protected void doUpdateConfig(IDEContext context) {
    // Base columns are removed through the iterator, which avoids a
    // ConcurrentModificationException while looping over the list.
    ColumnMetaData newInputMetaData = getInputMetaData();
    // check two things:
    // - drop base columns missing in the input and adapt the others to the input and key column data types
    Iterator<ColumnToRowBaseColumnContainer> baseColumnIterator = baseColumnContainers.iterator();
    while (baseColumnIterator.hasNext()) {
      ColumnToRowBaseColumnContainer baseColumnContainer = baseColumnIterator.next();
      if (!newInputMetaData.containsColumn(baseColumnContainer.getColumnName())) {
        baseColumnIterator.remove();
        continue;
      }
      // Surviving base columns are adapted to their input column type and to the key column type.
      baseColumnContainer.adaptToDataTypes(context,
          newInputMetaData.getDataTypeBuilder(baseColumnContainer.getColumnName()),
          getKeyColumnContainer().getDataTypeBuilder());
    }
    // - update the output data types dependent on the input data types
    setOutputMetaData(context, buildOutputMetaData(context));
    // The old value is null, so listeners always treat the list as changed and refresh.
    firePropertyChangeEvent(context, PROPERTY_BASE_COLUMN_LIST, null, baseColumnContainers);
  }

  @Override
  protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler, Map<String, Data> persistentRepresentation) {
    // Both lists are cleared first because loadFromMap appends to them instead of replacing them.
    baseColumnContainers.clear();
    targetColumnContainers.clear();
    loadFromMap(importHandler, persistentRepresentation);
    // The change events are sent later on the Swing event thread, after loading has finished.
    LNSwingUtilities.invokeLater(() -> {
      firePropertyChangeEvent(context, PROPERTY_BASE_COLUMN_LIST, null, baseColumnContainers);
      firePropertyChangeEvent(context, PROPERTY_TARGET_COLUMN_LIST, null, targetColumnContainers);
    });
  }

  @Override
  protected void doValidate(ValidationResult target, IDEExternalAccessManager externalAccessManager) {
    super.doValidate(target, externalAccessManager);
    // A deep copy lets base columns be removed for the check without touching the node's own input
    // metadata.
    ColumnMetaData columnMetaData = getInputMetaData().createDeepCopy(this, externalAccessManager.getNodeResolver());
    if (deleteBaseColumnsFromOutput.isTrue()) {
      // Example: for input A,B,C with base columns A,B, only C stays for the clash checks when
      // deletion is on; when it is off, all of A,B,C stay.
      baseColumnContainers.forEach(baseColumnDefinition -> {
        if (columnMetaData.containsColumn(baseColumnDefinition.getColumnName())) {
          columnMetaData.getColumnList().remove(columnMetaData.getColumnIndex(baseColumnDefinition.getColumnName()));
        }
      });
    }
    validateTargetColumn(getKeyColumnContainer(), target, columnMetaData);
    validateTargetColumn(getValueColumnContainer(), target, columnMetaData);
    validateBaseColumns(target, externalAccessManager.getNodeResolver());
  }

  @Override
  protected void fillInAdditionalProperties(Map<String, Data> map) {
    super.fillInAdditionalProperties(map);
    map.put(PROPERTY_REMOVE_DATA_SETS_FOR_EMPTY_COLUMNS, removeDataSetsForEmptyColumns);
    map.put(PROPERTY_DELETE_BASE_COLUMNS_FROM_OUTPUT, deleteBaseColumnsFromOutput);
    // Each list is stored as a ReadableDataList of its containers' persistent maps, in list order;
    // loadFromMap reads the same keys back.
    map.put(PROPERTY_TARGET_COLUMN_LIST, ReadableDataList
        .valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(targetColumnContainers).map(ColumnToRowTargetColumnContainer::getPersistentRepresentation))));
    map.put(PROPERTY_BASE_COLUMN_LIST, ReadableDataList
        .valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(baseColumnContainers).map(ColumnToRowBaseColumnContainer::getPersistentRepresentation))));
  }

  Bool getRemoveDataSetsForEmptyColumns() {
    return removeDataSetsForEmptyColumns;
  }

  Bool getDeleteBaseColumnsFromOutput() {
    return deleteBaseColumnsFromOutput;
  }

  ColumnToRowTargetColumnContainer getKeyColumnContainer() {
    return targetColumnContainers.get(0);
  }

  ColumnToRowTargetColumnContainer getValueColumnContainer() {
    return targetColumnContainers.get(1);
  }

  List<ColumnToRowTargetColumnContainer> getTargetColumnContainers() {
    return targetColumnContainers;
  }

  List<ColumnToRowBaseColumnContainer> getBaseColumnContainers() {
    return baseColumnContainers;
  }

  /**
   * Targets are rebuilt with the import handler and base columns without it; both keep their
   * stored order, so the key/value positions survive a reload.
   */
  private void loadFromMap(ImportHandler importHandler, Map<String, Data> map) {
    removeDataSetsForEmptyColumns = (Bool) map.get(PROPERTY_REMOVE_DATA_SETS_FOR_EMPTY_COLUMNS);
    deleteBaseColumnsFromOutput = (Bool) map.get(PROPERTY_DELETE_BASE_COLUMNS_FROM_OUTPUT);
    Iterator<?> targetColumnIterator = ((ReadableDataList) map.get(PROPERTY_TARGET_COLUMN_LIST)).iterator();
    while (targetColumnIterator.hasNext()) {
      ReadableDataMap alternatePersistentRepresentation = (ReadableDataMap) targetColumnIterator.next();
      targetColumnContainers.add(new ColumnToRowTargetColumnContainer(importHandler, this, alternatePersistentRepresentation));
    }
    Iterator<?> baseColumnIterator = ((ReadableDataList) map.get(PROPERTY_BASE_COLUMN_LIST)).iterator();
    while (baseColumnIterator.hasNext()) {
      ReadableDataMap alternatePersistentRepresentation = (ReadableDataMap) baseColumnIterator.next();
      baseColumnContainers.add(new ColumnToRowBaseColumnContainer(this, alternatePersistentRepresentation));
    }
  }

  /**
   * Every input column is kept except base columns when deletion is on; valid key and value
   * columns are added after them. The map is keyed by name, so a target column named like an input
   * column replaces that column's configuration at its position. Example: input A,B,C, base B,
   * deletion on, key K, value V give A,C,K,V; if the value column is named A instead, the result
   * is that value column at A's position, then C, then K.
   */
  private ColumnMetaData buildOutputMetaData(IDEContext context) {
    NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
    Map<Name, ColumnConfiguration> columnConfigurations = new LinkedHashMap<Name, ColumnConfiguration>();
    ColumnMetaData inputMetaData = getInputMetaData();
    for (int i = 0; i < inputMetaData.getColumnCount(); i++) {
      Name columnName = inputMetaData.getColumnName(i);
      Identifier columnIdentifier = inputMetaData.getColumnIdentifier(i);
      // check if we currently use this column
      boolean doUseCurrentColumn = false;
      // A column matches at most one base column, since the loop stops at the first match.
      for (ColumnToRowBaseColumnContainer baseColumn : baseColumnContainers) {
        if (baseColumn.getColumnName().equals(columnName)) {
          // we have to check if we keep that column in the output
          if (deleteBaseColumnsFromOutput.isFalse()) {
            // the user wants to keep that column
            columnConfigurations.put(columnName, ColumnConfiguration.createBuilder()
                .setOwner(this)
                .setColumnIdentifier(columnIdentifier)
                .setColumnName(columnName)
                .setDataTypeBuilder(inputMetaData.getDataTypeBuilder(columnName))
                .setNodeResolver(nodeResolver)
                .build());
          }
          // A matched base column is never added by the branch below, whether or not it was kept
          // above.
          doUseCurrentColumn = true;
          break;
        }
      }
      if (!doUseCurrentColumn) {
        columnConfigurations.put(columnName, ColumnConfiguration.createBuilder()
            .setOwner(this)
            .setColumnIdentifier(columnIdentifier)
            .setColumnName(columnName)
            .setDataTypeBuilder(inputMetaData.getDataTypeBuilder(columnName))
            .setNodeResolver(nodeResolver)
            .build());
      }
    }
    // add the target columns
    ColumnToRowTargetColumnContainer keyContainer = getKeyColumnContainer();
    // A key or value container that is not valid is left out, so an incomplete setup still yields
    // the other columns.
    if (keyContainer.isValid()) {
      Name columnName = keyContainer.getColumnName();
      columnConfigurations.put(columnName, ColumnConfiguration.createBuilder()
          .setOwner(this)
          .setColumnIdentifier(keyContainer.getColumnIdentifier())
          .setColumnName(columnName)
          .setDataTypeBuilder(keyContainer.getDataTypeBuilder())
          .setNodeResolver(nodeResolver)
          .build());
    }
    ColumnToRowTargetColumnContainer valueContainer = getValueColumnContainer();
    if (valueContainer.isValid()) {
      Name columnName = valueContainer.getColumnName();
      columnConfigurations.put(columnName, ColumnConfiguration.createBuilder()
          .setOwner(this)
          .setColumnIdentifier(valueContainer.getColumnIdentifier())
          .setColumnName(columnName)
          .setDataTypeBuilder(valueContainer.getDataTypeBuilder())
          .setNodeResolver(nodeResolver)
          .build());
    }
    ColumnMetaData columnMetaData = new ColumnMetaData();
    // A later configuration with an identifier already present drops the earlier column and is
    // appended at the end, so the later entry wins.
    for (ColumnConfiguration cc : columnConfigurations.values()) {
      // check for duplicate column identifiers
      if (columnMetaData.containsColumn(cc.getColumnIdentifier())) {
        // replace those columns
        columnMetaData.getColumnList().remove(columnMetaData.getColumnIndex(cc.getColumnIdentifier()));
      }
      columnMetaData.addDataColumn(cc);
    }
    return columnMetaData;
  }

  private void setRemoveDataSetsForEmptyColumns(Bool removeDataSetsForEmptyColumns) {
    this.removeDataSetsForEmptyColumns = removeDataSetsForEmptyColumns;
  }

  /**
   * The output metadata is rebuilt inside the current action only when the flag really changes;
   * the return value reports whether it did.
   */
  private boolean setDeleteBaseColumnsFromOutput(IDEContext context, Bool deleteBaseColumnsFromOutput) {
    if (this.deleteBaseColumnsFromOutput.equals(deleteBaseColumnsFromOutput)) {
      return false;
    }
    this.deleteBaseColumnsFromOutput = deleteBaseColumnsFromOutput;
    // The rebuild runs after the field update because buildOutputMetaData reads
    // deleteBaseColumnsFromOutput.
    PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", buildOutputMetaData(context));
    return true;
  }

  private void validateTargetColumn(ColumnToRowTargetColumnContainer container, ValidationResult target,
      ColumnMetaData outputMetaData) {
    // Each check is independent, so one container can add several errors.
    if (container.getColumnIdentifier().isNIL()) {
      // the user did not provide an identifier
      target.error(
          (Data) UIText
              .textDE("Bitte geben Sie den Bezeichner f\u00fcr die Spalte '%1' an!")
              .param("%1", (Data) container.getTargetColumnKey().getDisplayableName())
              .build());
    }
    if (container.getColumnName().isNIL()) {
      // the user did not provide a name
      target.error((Data) UIText
          .textDE("Bitte geben Sie den Namen f\u00fcr die Spalte '%1' an!")
          .param("%1", (Data) container.getTargetColumnKey().getDisplayableName())
          .build());
    }
    // outputMetaData here is the copy of the input metadata from doValidate, so the check compares
    // against the passed-through input columns, not against the other target column.
    if (outputMetaData.containsColumn(container.getColumnIdentifier())) {
      // the user used an identifier which already occurs in the output
      target.error(
          (Data) UIText
              .textDE("Der Bezeichner '%1' ist schon im Ausgabeformat vorhanden. Bitte geben Sie einen anderen Bezeichner an!")
              .param("%1", (Data) container.getColumnIdentifier())
              .build());
    }
    if (outputMetaData.containsColumn(container.getColumnName())) {
      target.error((Data) UIText
          .textDE("Der Name '%1' ist schon im Ausgabeformat vorhanden. Bitte geben Sie einen anderen Namen an!")
          .param("%1", (Data) container.getColumnName())
          .build());
    }
  }

  /**
   * Every base column needs a key. When the value type is not numeric, base columns that share a
   * key are reported, since the transformer would fail on them at run time. Example: if A and B
   * share a key, both the pass for A and the pass for B report the pair, giving two errors; the
   * inner loop stops at the first partner.
   */
  private void validateBaseColumns(ValidationResult target, NodeResolver nodeResolver) {
    for (ColumnToRowBaseColumnContainer baseColumn : baseColumnContainers) {
      if (baseColumn.getValue().isNIL()) {
        // the user did not provide a key for that column
        target.error((Data) UIText
            .textDE("Bitte geben Sie den Schl\u00fcssel f\u00fcr die Spalte '%1' an!")
            .param("%1", (Data) baseColumn.getColumnName())
            .build());
      } else {
        // check if we aggregate (many keys) and the user uses non numeric value columns
        UserDefinedDataType valueColumnType = getValueColumnContainer().getDataTypeBuilder().getUserDefinedDataType(nodeResolver);
        // The check uses the NIL value of the resolved type to tell whether it is numeric, as the
        // transformer does.
        if (!(valueColumnType.NIL() instanceof NumericData)) {
          for (ColumnToRowBaseColumnContainer innerBaseColumn : baseColumnContainers) {
            if (!innerBaseColumn.equals(baseColumn) && ((Object) innerBaseColumn.getValue()).equals(baseColumn.getValue())) {
              // we found that we aggregate
              target.error((Data) UIText
                  .textDE("Gleiche Schl\u00fcssel f\u00fcr die Spalten '%1' und '%2'. Aggregation nur f\u00fcr numerische Wertspalten erlaubt!")
                  .param("%1", (Data) innerBaseColumn.getColumnName())
                  .param("%2", (Data) baseColumn.getColumnName())
                  .build());
              break;
            }
          }
        }
      }
    }
  }

  /**
   * The flag only affects which rows are written at run time, so no output metadata rebuild is
   * needed; a change is reported when the new value differs from the old one.
   */
  private static class RemoveDataSetsForEmptyColumnsOperation extends AbstractPropertyChangeOperation<ColumnToRowTransformerNode, Bool> {

    @Override
    protected boolean doSetValue(IDEContext context, ColumnToRowTransformerNode target, Bool oldValue, Bool newValue) {
      target.setRemoveDataSetsForEmptyColumns(newValue);
      return !newValue.equals(oldValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_REMOVE_DATA_SETS_FOR_EMPTY_COLUMNS;
    }

    @Override
    public Bool getValue(IDEContext context, ColumnToRowTransformerNode target) {
      return target.getRemoveDataSetsForEmptyColumns();
    }
  }

  /**
   * Delegates to setDeleteBaseColumnsFromOutput, which rebuilds the output metadata only on a real
   * change.
   */
  private static class DeleteBaseColumnsFromOutputOperation extends AbstractPropertyChangeOperation<ColumnToRowTransformerNode, Bool> {

    @Override
    protected boolean doSetValue(IDEContext context, ColumnToRowTransformerNode target, Bool oldValue, Bool newValue) {
      return target.setDeleteBaseColumnsFromOutput(context, newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_DELETE_BASE_COLUMNS_FROM_OUTPUT;
    }

    @Override
    public Bool getValue(IDEContext context, ColumnToRowTransformerNode target) {
      return target.getDeleteBaseColumnsFromOutput();
    }
  }

  /**
   * Target columns shape the output, so replacing the list is followed by rebuilding the output
   * metadata in the current action.
   */
  private static class TargetColumnListOperation extends
      AbstractListPropertyChangeOperation<ColumnToRowTransformerNode, ColumnToRowTargetColumnContainer> {

    @Override
    protected List<ColumnToRowTargetColumnContainer> getList(IDEContext context, ColumnToRowTransformerNode target) {
      return target.getTargetColumnContainers();
    }

    @Override
    protected void setList(IDEContext context, ColumnToRowTransformerNode target, List<ColumnToRowTargetColumnContainer> newValue) {
      super.setList(context, target, newValue);
      PropertyChangeAction.executeWithCurrentAction(context, target, "outputMetaData", target.buildOutputMetaData(context));
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_TARGET_COLUMN_LIST;
    }
  }

  /**
   * Base columns decide which input columns pass through, so replacing the list also rebuilds the
   * output metadata.
   */
  private static class BaseColumnListOperation extends AbstractListPropertyChangeOperation<ColumnToRowTransformerNode, ColumnToRowBaseColumnContainer> {

    @Override
    protected List<ColumnToRowBaseColumnContainer> getList(IDEContext context, ColumnToRowTransformerNode target) {
      return target.getBaseColumnContainers();
    }

    @Override
    protected void setList(IDEContext context, ColumnToRowTransformerNode target, List<ColumnToRowBaseColumnContainer> newValue) {
      super.setList(context, target, newValue);
      PropertyChangeAction.executeWithCurrentAction(context, target, "outputMetaData", target.buildOutputMetaData(context));
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_BASE_COLUMN_LIST;
    }
  }
}
