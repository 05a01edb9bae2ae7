/*
 * Holds and maintains the configuration of a pipeline transformer that turns rows into columns: a
 * key column and a value column chosen from the input, plus an ordered list of target columns,
 * each with a key value, a column name and a data type. getOutputMetaData derives the output
 * layout from the input layout and this configuration, and createDataRowTransformer hands the
 * element itself to the runtime transformer. refreshTargetKeys keeps target key values consistent
 * with the key column's data type. It runs when output metadata is read, when the input changes,
 * after an edit to the base columns and once an XML import finishes. The nested edit controller
 * exposes the settings as named properties whose operations change the element, announce the
 * change and return the names of the properties the UI must refresh.
 */
package com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.rowtocolumntransformer.RowToColumnTransformerElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable configuration shared with the edit controller operations and the runtime transformer;
 * the package-private accessors hand out the live containers and list rather than copies, so
 * changes made through them act on this element directly.
 */
public class RowToColumnTransformerElement extends AbstractPipelineTransformerElement {

  /**
   * Order matters: complete target columns appear in the output in this order, after the kept
   * input columns. refreshTargetKeys removes entries from this list when no key type is available
   * or a key value is null.
   */
  private final List<RowToColumnTargetColumnContainer> targetColumns = new ArrayList<RowToColumnTargetColumnContainer>();

  /**
   * Defaults to true for new elements, and loadFromElement uses the same default when the
   * attribute is absent.
   */
  private boolean deleteBaseColumns = true;

  /**
   * Replaced by the container read from XML when loadFromElement finds one of the matching kind;
   * otherwise this empty default stays.
   */
  private RowToColumnBaseColumnContainer keyColumn = new RowToColumnBaseColumnContainer(RowToColumnBaseColumnContainer.Key.KEY_COLUMN);

  private RowToColumnBaseColumnContainer valueColumn = new RowToColumnBaseColumnContainer(RowToColumnBaseColumnContainer.Key.VALUE_COLUMN);

  /**
   * RAISE_ERROR is also the fallback name when the XML has no error-handling attribute.
   */
  private ErrorHandling errorHandling = ErrorHandling.RAISE_ERROR;

  /**
   * Created lazily by getEditController, so each element has at most one controller.
   */
  private DOMEditController editController;

  /**
   * Instantiates a new row to column transformer element.
   */
  public RowToColumnTransformerElement() {
    super(PipelineEntryElement.OutputType.FIXED);
  }

  /**
   * Instantiates a new row to column transformer element.
   *
   * @param importExportHandler
   *          the import export handler
   * @param xmlNode
   *          the xml node
   */
  public RowToColumnTransformerElement(DOMImportExportHandler importExportHandler, LNElement xmlNode) {
    // Field initializers have run by the time the super constructor returns, so loadFromElement
    // overwrites the defaults above with the stored values.
    super(importExportHandler, xmlNode);
    loadFromElement(importExportHandler, xmlNode);
  }

  @Override
  public ColumnMetaData getOutputMetaData() {
    Map<String, ColumnConfiguration> columnConfigurations = new LinkedHashMap<String, ColumnConfiguration>();

    ColumnMetaData inputMetaData = getInputMetaData();
    if (inputMetaData == null) {
      return super.getOutputMetaData();
    }
    // Side effect: reading the output can drop target columns or rewrite their key values before
    // they are listed.
    refreshTargetKeys();
    for (int i = 0; i < inputMetaData.getColumnCount(); i++) {
      String columnName = inputMetaData.getColumnName(i);
      // A column is kept when deletion is off, or when it is neither the key column nor the value
      // column.
      if (!deleteBaseColumns || !(columnName.equals(keyColumn.getColumnName()) || columnName.equals(valueColumn.getColumnName()))) {
        columnConfigurations.put(columnName, new ColumnConfiguration(columnName, inputMetaData.getDataTypeBuilder(columnName)));
      }
    }

    for (RowToColumnTargetColumnContainer container : targetColumns) {
      // Target columns that report themselves incomplete are left out of the output rather than
      // causing an error here.
      if (container.isComplete()) {
        columnConfigurations.put(container.getColumnName(),
            new ColumnConfiguration(container.getColumnName(), container.getDataTypeBuilder()));
      }
    }

    ColumnMetaData ouputColumnList = new ColumnMetaData();
    for (Map.Entry<String, ColumnConfiguration> configurationEntry : columnConfigurations.entrySet()) {
      ouputColumnList.addDataColumn(configurationEntry.getValue());
    }
    return ouputColumnList;
  }

  @Override
  public DataRowTransformer createDataRowTransformer(final ProcessLogger logger, ClassLoader classLoader) throws ScriptExecutionException {
    // The runtime transformer receives this element, so it reads the configuration current at
    // creation time.
    return new RowToColumnDataRowTransformer(this, logger);
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Zeilen zu Spalten transformieren");
  }

  @Override
  protected Symbol doGetSymbol() {
    return Symbol.createCascadingSymbol(Symbol.ROW_16, Symbol.SMALL_DOWN);
  }

  @Override
  public void register(Set<DOMNodeListener.Subject> subjects) {
    super.register(subjects);
    // Each target container registers its own subjects, so their changes reach subjectChanged and
    // nodeKilled below.
    for (RowToColumnTargetColumnContainer container : targetColumns) {
      container.register(subjects);
    }
  }

  @Override
  public void subjectChanged(DOMExecutionContext domExecutionContext, DOMNodeListener.Subject subject) {
    super.subjectChanged(domExecutionContext, subject);
    // Any observed change re-runs the configuration update, which can clear stale column
    // selections.
    updateConfig(domExecutionContext);

  }

  @Override
  public void nodeKilled(DOMExecutionContext domExecutionContext, AbstractDOMNode oldNode, AbstractDOMNode parent) {
    super.nodeKilled(domExecutionContext, oldNode, parent);
    boolean nodeChanged = false;
    for (RowToColumnTargetColumnContainer container : targetColumns) {
      // The container call comes first so every container is told about the killed node; with
      // nodeChanged first, short-circuit evaluation would skip the rest after the first change.
      nodeChanged = container.nodeKilled(oldNode) || nodeChanged;
    }

    updateConfig(domExecutionContext);

    // nodeChanged is fired only when at least one target container reported that it changed.
    if (nodeChanged) {
      nodeChanged(domExecutionContext);
    }
  }

  @Override
  public void validateNode(List<Data> errors) {
    super.validateNode(errors);

    // Missing key and value columns are reported separately, so both messages can appear together.
    String keyColumnName = keyColumn.getColumnName();
    if (ScriptUtil.isEmptyString(keyColumnName)) {
      errors.add(UIText.textDE("Bitte wählen Sie eine Spalte für die %1 aus!")
          .param("%1", keyColumn.getBaseColumnKey().getDisplayableName()).build());
    }
    if (ScriptUtil.isEmptyString(valueColumn.getColumnName())) {
      errors.add(UIText.textDE("Bitte wählen Sie eine Spalte für die %1 aus!")
          .param("%1", valueColumn.getBaseColumnKey().getDisplayableName()).build());
    }

    // The null check skips the same-column message when no key column is set.
    if (keyColumnName != null && keyColumnName.equals(valueColumn.getColumnName())) {
      errors.add(UIText.textDE("Bitte wählen Sie unterschiedliche Spalten für die %1 und die %2 aus!")
          .param("%1", keyColumn.getBaseColumnKey().getDisplayableName()).param("%2", valueColumn.getBaseColumnKey().getDisplayableName()).build());
    }

    validateTargetColumns(errors);
  }

  @Override
  public DOMEditController getEditController() {
    if (editController == null) {
      editController = new RowToColumnTransformerEditController(this);
    }
    return editController;
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionManager, boolean tabbed, DOMGUIController.Mode graphMode,
      DOMGUIController.Options... additionalGraphOptions) {
    return new RowToColumnTransformerElementDPSection(uiContext, sectionManager, graphMode, additionalGraphOptions);
  }

  @Override
  protected DOMVersion getLeastAvailableElementVersion() {
    return DOMVersion.V8_0;
  }

  /**
   * Gets the target columns.
   *
   * @return the target columns
   */
  List<RowToColumnTargetColumnContainer> getTargetColumns() {
    return targetColumns;
  }

  /**
   * Gets the key column.
   *
   * @return the key column
   */
  RowToColumnBaseColumnContainer getKeyColumn() {
    return keyColumn;
  }

  /**
   * Gets the value column.
   *
   * @return the value column
   */
  RowToColumnBaseColumnContainer getValueColumn() {
    return valueColumn;
  }

  /**
   * Gets the key data type builder.
   *
   * @return the key data type builder
   */
  DataTypeBuilder getKeyDataTypeBuilder() {
    // Returns null when no key column is chosen; refreshTargetKeys then removes every target
    // column.
    if (StringUtil.isEmpty(keyColumn.getColumnName())) {
      return null;
    }
    return getInputMetaData().getDataTypeBuilder(keyColumn.getColumnName());
  }

  /**
   * Gets the error handling.
   *
   * @return the error handling
   */
  ErrorHandling getErrorHandling() {
    return errorHandling;
  }

  /**
   * Sets the error handling.
   *
   * @param uiContext
   *          the ui context
   * @param errorHandling
   *          the new error handling
   */
  void setErrorHandling(DOMUIContext uiContext, ErrorHandling errorHandling) {
    // No-op when unchanged, so listeners are not notified without cause.
    if (this.errorHandling == errorHandling) {
      return;
    }
    this.errorHandling = errorHandling;
    nodeChanged(uiContext);
  }

  /**
   * Gets the delete base columns.
   *
   * @return the delete base columns
   */
  boolean getDeleteBaseColumns() {
    return deleteBaseColumns;
  }

  /**
   * Sets the delete base columns.
   *
   * @param uiContext
   *          the ui context
   * @param deleteBaseColumns
   *          the new delete base columns
   * @return the list
   */
  List<String> setDeleteBaseColumns(DOMUIContext uiContext, boolean deleteBaseColumns) {
    // Returns an empty list when nothing changed; otherwise the output is updated first, the
    // change is announced, and the flag and output column list are named for refreshing.
    if (this.deleteBaseColumns == deleteBaseColumns) {
      return Collections.emptyList();
    }
    this.deleteBaseColumns = deleteBaseColumns;
    updateOutput(uiContext);
    nodeChanged(uiContext);
    return Arrays.asList(RowToColumnTransformerEditController.DELETE_BASE_COLUMNS_FROM_OUTPUT,
        "outputDataColumnList");
  }

  @Override
  protected void doFillXMLElement(LNElement element) {
    // Writes the flag, the error handling name only when it is non-null, a targetColumns child
    // with one entry per container in list order, and a baseColumns child holding key then value.
    // loadFromElement reads the same attribute and child names.
    super.doFillXMLElement(element);
    element.setAttribute(RowToColumnTransformerEditController.DELETE_BASE_COLUMNS_FROM_OUTPUT, XMLUtil.toString(deleteBaseColumns));
    if (errorHandling != null) {
      element.setAttribute(RowToColumnTransformerEditController.ERROR_HANDLING, XMLUtil.toString(errorHandling.name()));
    }
    LNElement targetColumnsElement = new LNElement(RowToColumnTransformerEditController.TARGET_COLUMNS);
    element.addChild(targetColumnsElement);
    for (RowToColumnTargetColumnContainer container : targetColumns) {
      targetColumnsElement.addChild(container.toXmlElement());
    }

    LNElement baseColumns = new LNElement(RowToColumnTransformerEditController.BASE_COLUMNS);
    element.addChild(baseColumns);
    baseColumns.addChild(keyColumn.toXmlElement());
    baseColumns.addChild(valueColumn.toXmlElement());

  }

  @Override
  protected void doUpdateConfig(DOMExecutionContext domExecutionContext) {
    // Clears a key or value selection whose column no longer exists in the input; the null checks
    // stop an already empty selection from counting as a change. Example: if the input drops the
    // key column attr, the key is cleared, then refreshTargetKeys sees no key type and removes all
    // targets, and nodeChanged fires once.
    ColumnMetaData inputFormat = getInputMetaData();
    if (inputFormat != null) {
      List<String> columnNames = InternalScriptUtil.getColumnNames(inputFormat);
      boolean inputChanged = false;
      if (!columnNames.contains(keyColumn.getColumnName()) && keyColumn.getColumnName() != null) {
        keyColumn.setColumnName(null);
        inputChanged = true;
      }
      if (!columnNames.contains(valueColumn.getColumnName()) && valueColumn.getColumnName() != null) {
        valueColumn.setColumnName(null);
        inputChanged = true;
      }
      // Runs after the key check so a key cleared just above is already seen here.
      if (refreshTargetKeys()) {
        inputChanged = true;
      }
      if (inputChanged) {
        nodeChanged(domExecutionContext);
      }
    }
  }

  /**
   * First lets each container update its key against the key column's data type, or null when no
   * key is set. Then it removes containers when there is no key type or the key value is null, and
   * otherwise passes the key value through the type's accept method. It returns true if anything
   * changed.
   */
  private boolean refreshTargetKeys() {
    boolean keyChanged = false;
    DataTypeBuilder keyBuilder = getKeyDataTypeBuilder();
    for (RowToColumnTargetColumnContainer container : targetColumns) {
      if (container.updateKeyValue(keyBuilder == null ? null : keyBuilder.getDataType())) {
        keyChanged = true;
      }
    }

    // An explicit iterator is used because removing from the list inside a for-each loop would
    // throw ConcurrentModificationException.
    Iterator<RowToColumnTargetColumnContainer> iterator = getTargetColumns().iterator();
    while (iterator.hasNext()) {
      RowToColumnTargetColumnContainer container = iterator.next();
      if (keyBuilder == null || container.getKeyValue() == null) {
        iterator.remove();
        keyChanged = true;
      } else {
        Data oldValue = container.getKeyValue();
        container.setKeyValue(keyBuilder.getDataType().accept(container.getKeyValue()));
        // Util.equals is used to compare old and new key values, which may be null.
        if (!Util.equals(oldValue, container.getKeyValue())) {
          keyChanged = true;
        }
      }
    }
    return keyChanged;
  }

  /**
   * Load from element.
   *
   * @param importExportHandler
   *          the import export handler
   * @param xmlNode
   *          the xml node
   */
  private void loadFromElement(DOMImportExportHandler importExportHandler, LNElement xmlNode) {
    deleteBaseColumns = XMLUtil.getBoolean(xmlNode, RowToColumnTransformerEditController.DELETE_BASE_COLUMNS_FROM_OUTPUT, true);
    // Expects both targetColumns and baseColumns children to be present, as doFillXMLElement
    // always writes them.
    LNElement targetColumnsElement = xmlNode.getChild(RowToColumnTransformerEditController.TARGET_COLUMNS);
    for (LNElement targetColumnElement : (List<LNElement>) (List) targetColumnsElement.getChildren()) {
      RowToColumnTargetColumnContainer container = new RowToColumnTargetColumnContainer(importExportHandler, targetColumnElement);
      targetColumns.add(container);
    }

    LNElement baseColumnElement = xmlNode.getChild(RowToColumnTransformerEditController.BASE_COLUMNS);
    for (LNElement baseElement : (List<LNElement>) (List) baseColumnElement.getChildren()) {
      RowToColumnBaseColumnContainer container = new RowToColumnBaseColumnContainer(baseElement);
      // Children replace the defaults by their kind; a child of neither kind is ignored, and for
      // repeated kinds the last one read wins.
      if (container.getBaseColumnKey() == RowToColumnBaseColumnContainer.Key.KEY_COLUMN) {
        keyColumn = container;
      }
      if (container.getBaseColumnKey() == RowToColumnBaseColumnContainer.Key.VALUE_COLUMN) {
        valueColumn = container;
      }
    }
    // A stored SUPPRESS_ERROR is mapped to LOG_DEBUG by text replacement before valueOf; any other
    // name that is not a constant makes valueOf throw IllegalArgumentException.
    String errorHandlingString = XMLUtil.getString(xmlNode, RowToColumnTransformerEditController.ERROR_HANDLING, ErrorHandling.RAISE_ERROR.name());
    if (errorHandlingString != null) {
      errorHandling = ErrorHandling.valueOf(errorHandlingString.replace("SUPPRESS_ERROR", ErrorHandling.LOG_DEBUG.name()));
    }
    // Key refresh is postponed until the import handler reports that the whole import has
    // finished, instead of running here in the constructor.
    importExportHandler.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {
      @Override
      public void importFinished(DOMImportExportHandler.ImportType type, AbstractDOMRootNode originalNode) {
        refreshTargetKeys();
      }
    });
  }

  /**
   * Validate target columns.
   *
   * @param errors
   *          the errors
   */
  private void validateTargetColumns(List<Data> errors) {
    // A set, so a key shared by several target columns is reported once, after all per-column
    // messages. Example: keys A, B, A give one duplicate message for A.
    Set<Data> addedKeys = new HashSet<Data>();

    for (int i = 0; i < getTargetColumns().size(); i++) {
      RowToColumnTargetColumnContainer container = getTargetColumns().get(i);
      if (container.getKeyValue() == null) {
        // The position reported is the zero-based list index.
        errors.add(UIText.textDE("Bitte geben Sie einen Schlüssel für die '%1'. Spalte an!").param("%1", i).build());
      } else {
        // A missing name and a missing data type are checked independently, so one column can
        // produce both messages.
        if (container.getColumnName() == null) {
          errors.add(UIText.textDE("Bitte geben Sie den Spaltennamen für die Spalte '%1' an!").param("%1", container.getKeyValue())
              .build());
        }

        if (container.getDataTypeBuilder() == null) {
          errors.add(
              UIText.textDE("Bitte geben Sie den Datentyp für die Spalte '%1' an!").param("%1", container.getKeyValue()).build());
        }

        // Rejects a target name already present among the input columns.
        if (getInputMetaData().containsColumnName(container.getColumnName())) {
          errors.add(UIText
              .textDE("Der Spaltenname '%1' ist schon im Ausgabeformat vorhanden. Bitte geben Sie einen anderen Namen an!")
              .param("%1", Text.valueOf(container.getColumnName())).build());
        }
        for (RowToColumnTargetColumnContainer otherContainer : getTargetColumns()) {
          if (!container.equals(otherContainer) && container.getKeyValue().equals(otherContainer.getKeyValue())) {
            addedKeys.add(container.getKeyValue());
          }
        }
      }
    }

    for (Data addedKey : addedKeys) {
      errors.add(UIText.textDE("Der Schlüssel '%1' kommt mehrfach in den Zielspalten vor!").param("%1", addedKey).build());
    }
  }

  /**
   * Gets the base columns.
   *
   * @return the base columns
   */
  private List<RowToColumnBaseColumnContainer> getBaseColumns() {
    // A new list on each call, key first then value, but holding the live containers, so edits
    // through it change the element.
    List<RowToColumnBaseColumnContainer> result = new ArrayList<RowToColumnBaseColumnContainer>();
    result.add(keyColumn);
    result.add(valueColumn);
    return result;
  }

  /**
   * The Class ErrorHandlingOperation.
   */
  private static class ErrorHandlingOperation
      extends AbstractDOMEditController.AbstractEditControllerOperation<RowToColumnTransformerElement, ErrorHandling> {
    /**
     * Delegates to the element and names the single property to refresh, whether or not the value
     * changed.
     */
    @Override
    protected List<String> setValue(DOMUIContext uiContext, RowToColumnTransformerElement element, ErrorHandling value) {
      element.setErrorHandling(uiContext, value);
      return Collections.singletonList(RowToColumnTransformerEditController.ERROR_HANDLING);
    }

    @Override
    protected ErrorHandling getValue(DOMUIContext uiContext, RowToColumnTransformerElement element) {
      return element.getErrorHandling();
    }
  }

  /**
   * The Class DeleteBaseColumnsOperation.
   */
  private static class DeleteBaseColumnsOperation
      extends AbstractDOMEditController.AbstractEditControllerOperation<RowToColumnTransformerElement, Boolean> {

    /**
     * Passes on the element's list, which is empty when the flag was already set to that value.
     */
    @Override
    protected List<String> setValue(DOMUIContext uiContext, RowToColumnTransformerElement element, Boolean value) {
      return element.setDeleteBaseColumns(uiContext, value);
    }

    @Override
    protected Boolean getValue(DOMUIContext uiContext, RowToColumnTransformerElement element) {
      return element.getDeleteBaseColumns();
    }
  }

  /**
   * The Class BaseColumnsOperation.
   */
  private static class BaseColumnsOperation
      extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<RowToColumnTransformerElement, List<RowToColumnBaseColumnContainer>> {

    /**
     * Acts on the element's live containers handed out by getValue: it updates the output, re-fits
     * target keys to a possibly new key type, announces the change and names the base columns, key
     * type, targets and output for refreshing.
     */
    @Override
    protected List<String> setValue(DOMUIContext uiContext, RowToColumnTransformerElement element, List<RowToColumnBaseColumnContainer> value) {
      element.updateOutput(uiContext);
      element.refreshTargetKeys();
      element.nodeChanged(uiContext);
      return Arrays.asList(RowToColumnTransformerEditController.BASE_COLUMNS, RowToColumnTransformerEditController.KEY_BASE_COLUMN_DATA_TYPE,
          RowToColumnTransformerEditController.TARGET_COLUMNS, "outputDataColumnList");
    }

    @Override
    protected List<RowToColumnBaseColumnContainer> getValue(DOMUIContext uiContext, RowToColumnTransformerElement element) {
      return element.getBaseColumns();
    }
  }

  /**
   * The Class KeyBaseColumnDataTypeOperation.
   */
  private static class KeyBaseColumnDataTypeOperation
      extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<RowToColumnTransformerElement, DataTypeBuilder> {

    /**
     * Read-only view of the key column's data type; null when no key column is chosen.
     */
    @Override
    protected DataTypeBuilder getValue(DOMUIContext uiContext, RowToColumnTransformerElement element) {
      return element.getKeyDataTypeBuilder();
    }
  }

  /**
   * The Class TargetColumnsOperation.
   */
  private static class TargetColumnsOperation
      extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<RowToColumnTransformerElement, List<RowToColumnTargetColumnContainer>> {

    /**
     * Like the base column operation, it acts on the live list from getValue and then updates the
     * output and announces the change.
     */
    @Override
    protected List<String> setValue(DOMUIContext uiContext, RowToColumnTransformerElement element, List<RowToColumnTargetColumnContainer> value) {
      element.updateOutput(uiContext);
      element.nodeChanged(uiContext);
      return Arrays.asList(RowToColumnTransformerEditController.TARGET_COLUMNS, "outputDataColumnList");
    }

    @Override
    protected List<RowToColumnTargetColumnContainer> getValue(DOMUIContext uiContext, RowToColumnTransformerElement element) {
      return element.getTargetColumns();
    }
  }

  /**
   * Maps property names to edit operations. The same constants serve as XML attribute and element
   * names in doFillXMLElement and loadFromElement, so changing one affects reading stored
   * configurations.
   */
  public static class RowToColumnTransformerEditController
      extends TransformerElement.TransformerElementEditController<RowToColumnTransformerElement> {

    /** The constant defining the error handling. */
    public static final String ERROR_HANDLING = "errorHandling";

    /** The Constant DELETE_BASE_COLUMNS_FROM_OUTPUT. */
    public static final String DELETE_BASE_COLUMNS_FROM_OUTPUT = "deleteBaseColumnsFromOuputFormat";

    /** The Constant BASE_COLUMNS. */
    public static final String BASE_COLUMNS = "baseColumns";

    /** The Constant TARGET_COLUMNS. */
    public static final String TARGET_COLUMNS = "targetColumns";

    /** The Constant KEY_BASE_COLUMN_DATA_TYPE. */
    public static final String KEY_BASE_COLUMN_DATA_TYPE = "keyBaseColumnDataType";

    /**
     * Instantiates a new row to column transformer edit controller.
     *
     * @param element
     *          the element
     */
    public RowToColumnTransformerEditController(RowToColumnTransformerElement element) {
      super(element);
      // Each registration binds one property name to its operation; the UI reads and writes the
      // setting through that name.
      registerEditControllerOperation(ERROR_HANDLING, new ErrorHandlingOperation());
      registerEditControllerOperation(DELETE_BASE_COLUMNS_FROM_OUTPUT, new DeleteBaseColumnsOperation());
      registerEditControllerOperation(BASE_COLUMNS, new BaseColumnsOperation());
      registerEditControllerOperation(TARGET_COLUMNS, new TargetColumnsOperation());
      registerEditControllerOperation(KEY_BASE_COLUMN_DATA_TYPE, new KeyBaseColumnDataTypeOperation());
    }
  }

  /**
   * Return the deleteBaseColumns.
   *
   * @return the deleteBaseColumns
   */
  boolean isDeleteBaseColumns() {
    // Returns the same field as getDeleteBaseColumns.
    return deleteBaseColumns;
  }

}
