/*
 * Holds the settings a CSV text transformer node uses to split a text column into fields: column
 * separator, value delimiter, escape character, number and date formats and the first data row. A
 * static block registers one property change operation per editable property. Most of these pair a
 * getter with a setter whose boolean result tells whether the value actually changed. The settings
 * are saved by fillPropertyMap and restored by loadFromPropertyMap, which share the same keys and
 * store enums by constant name. validate reports missing or clashing settings, and copyWithNode
 * builds an equivalent configuration for another node.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.ChangeNodeConfigurationDataOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.source.api.Date.Format;

import org.jetbrains.annotations.NotNull;

public class CSVTextTransformerConfiguration implements NodeConfiguration {

  /**
   * These strings name both the editor properties and the entries of the saved property map, so
   * maps saved under an old string would no longer be found if one changed.
   */
  public static final String PROPERTY_FIRST_DATA_ROW = "propertyCSVTextFirstDataRow";
  public static final String PROPERTY_INPUT_COLUMN = "propertyCSVTextInputColumn";
  public static final String PROPERTY_INPUT_COLUM_LIST = "propertyCSVTextInputColumnList";
  public static final String PROPERTY_DECIMAL_SEPERATOR = "propertyCSVTextSeperator";
  public static final String PROPERTY_THOUSANDS_GROUP_MARKER = "propertyCSVTextThousandsGroupMarker";
  public static final String PROPERTY_DATE_FORMAT = "propertyCSVTextDateFormat";
  public static final String PROPERTY_COLUMN_SEPARATOR_VALUE = "propertyCSVTextColumnSeparatorValue";
  public static final String PROPERTY_COLUMN_SEPARATOR_TYPE = "propertyCSVTextColumnSeparatorType";
  public static final String PROPERTY_USE_COLUMN_VALUE_DELIMITER = "propertyCSVTextUseColumnValueDelimiter";
  public static final String PROPERTY_COLUMN_VALUE_DELIMITER = "propertyCSVTextColumnValueDelimiter";
  public static final String PROPERTY_USE_ESCAPE_CHARACTER = "propertyCSVTextUseEscapeCharacter";
  public static final String PROPERTY_ESCAPE_CHARACTER = "propertyCSVTextEscapeCharacter";
  private final CSVTextTransformerNode node;
  /**
   * Defaults of a new configuration: first data row 1, comma column separator, comma as decimal
   * and dot as thousands character, and a double quote as both delimiter and escape, each enabled.
   */
  private Int32 firstDataRow = Int32.valueOf(1);
  private Name inputColumn = Name.NIL;
  private ColumnSeparatorType columnSeparatorType = ColumnSeparatorType.COMMA;
  /**
   * Raw stored separator value; the effective value comes from getColumnSeparatorValue.
   */
  private VarChar columnSeparatorValue = ColumnSeparatorType.COMMA.getDefaultValue();
  private Text decimalSeparator = Text.valueOf(",");
  private Text thousandsGroupMarker = Text.valueOf(".");
  private Format dateFormat = Format.D_M_YYYY;
  private VarChar columnValueDelimiter = VarChar.valueOf(String.valueOf('"'));
  private VarChar escapeCharacter = VarChar.valueOf(String.valueOf('"'));
  private Bool useEscapeCharacter = Bool.TRUE;
  private Bool useColumnValueDelimiter = Bool.TRUE;

  static {
    // Runs once when the class loads; each operation links a property name to the way the editor
    // reads and writes that value on this configuration.
    IDENodeEditController.registerPropertyChangeOperation(
        new ChangeNodeConfigurationDataOperation<>(PROPERTY_FIRST_DATA_ROW,
            CSVTextTransformerConfiguration::getFirstDataRow, CSVTextTransformerConfiguration::setFirstDataRow),

        new ChangeNodeConfigurationDataOperation<>(PROPERTY_INPUT_COLUMN,
            CSVTextTransformerConfiguration::getInputColumn, CSVTextTransformerConfiguration::setInputColumn),

        new InputColumnListOperation(),

        new ChangeNodeConfigurationDataOperation<>(PROPERTY_DECIMAL_SEPERATOR,
            CSVTextTransformerConfiguration::getDecimalSeparator, CSVTextTransformerConfiguration::setDecimalSeparator),

        new ChangeNodeConfigurationDataOperation<>(PROPERTY_THOUSANDS_GROUP_MARKER,
            CSVTextTransformerConfiguration::getThousandsGroupMarker, CSVTextTransformerConfiguration::setThousandsGroupMarker),

        new DateFormatOperation(),

        new ChangeNodeConfigurationDataOperation<>(PROPERTY_COLUMN_SEPARATOR_VALUE,
            CSVTextTransformerConfiguration::getColumnSeparatorValue, CSVTextTransformerConfiguration::setColumnSeparatorValue),

        new ChangeNodeConfigurationDataOperation<>(PROPERTY_COLUMN_VALUE_DELIMITER,
            CSVTextTransformerConfiguration::getColumnValueDelimiter, CSVTextTransformerConfiguration::setColumnValueDelimiter),

        new ChangeNodeConfigurationDataOperation<>(PROPERTY_ESCAPE_CHARACTER,
            CSVTextTransformerConfiguration::getEscapeCharacter, CSVTextTransformerConfiguration::setEscapeCharacter),

        new ChangeNodeConfigurationDataOperation<>(PROPERTY_USE_ESCAPE_CHARACTER,
            CSVTextTransformerConfiguration::getUseEscapeCharacter, CSVTextTransformerConfiguration::setUseEscapeCharacter),

        new ChangeNodeConfigurationDataOperation<>(PROPERTY_USE_COLUMN_VALUE_DELIMITER,
            CSVTextTransformerConfiguration::getUseColumnValueDelimiter, CSVTextTransformerConfiguration::setUseColumnValueDelimiter),

        new ColumnSeparatorTypeOperation());
  }

  /**
   * Starts from the field defaults; copyWithNode uses this form.
   */
  CSVTextTransformerConfiguration(CSVTextTransformerNode node) {
    this.node = node;
  }

  /**
   * Replaces the defaults with the values read from propertyMap.
   */
  CSVTextTransformerConfiguration(CSVTextTransformerNode node, ImportHandler importHandler, Map<String, Data> propertyMap) {
    this(node);
    loadFromPropertyMap(importHandler, propertyMap);
  }

  @Override
  public void validate(ValidationResult result, NodeResolver nodeResolver) {
    // Each failed check adds its own error, so several problems are reported together.
    if(inputColumn.isNIL()) {
      result.error(UIText.DE("Bitte wählen Sie eine Textspalte aus!"));
    }
    // Only the user-defined type needs an explicit separator value; comma and tabulator supply
    // their own.
    if(columnSeparatorType == ColumnSeparatorType.USER_DEFINED && columnSeparatorValue.isNIL()) {
      result.error(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Spalten an!"));
    }
    if(decimalSeparator.isNIL()) {
      result.error(UIText.DE("Bitte geben Sie das Dezimaltrennzeichen an!"));
    }
    // Skipped when the decimal separator is NIL, which has its own error above; for example, '.'
    // as both decimal and thousands character is rejected.
    if(!decimalSeparator.isNIL() && decimalSeparator.equals(thousandsGroupMarker)) {
      result.error(UIText.DE("Das Dezimal- und das Tausendertrennzeichen dürfen nicht übereinstimmen!"));
    }
    if(thousandsGroupMarker.isNIL()) {
      result.error(UIText.DE("Bitte geben Sie das Tausendertrennzeichen an!"));
    }
    if(columnValueDelimiter.isNIL()) {
      result.error(UIText.DE("Bitte geben Sie den Feldinhaltsbegrenzer an!"));
    }
    if(escapeCharacter.isNIL()) {
      result.error(UIText.DE("Bitte geben Sie das Escape-Zeichen an!"));
    }
  }

  @Override
  public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
    propertyMap.put(PROPERTY_FIRST_DATA_ROW, firstDataRow);
    propertyMap.put(PROPERTY_INPUT_COLUMN, inputColumn);
    propertyMap.put(PROPERTY_DECIMAL_SEPERATOR, decimalSeparator);
    propertyMap.put(PROPERTY_THOUSANDS_GROUP_MARKER, thousandsGroupMarker);
    // Enums are stored by constant name and read back with valueOf, so renaming a constant makes
    // older saved maps throw IllegalArgumentException on load.
    propertyMap.put(PROPERTY_DATE_FORMAT, Text.valueOf(dateFormat.name()));
    // Goes through the getter, so a comma type always stores ',' whatever the field holds.
    propertyMap.put(PROPERTY_COLUMN_SEPARATOR_VALUE, getColumnSeparatorValue());
    propertyMap.put(PROPERTY_COLUMN_SEPARATOR_TYPE, Text.valueOf(columnSeparatorType.name()));
    propertyMap.put(PROPERTY_USE_COLUMN_VALUE_DELIMITER, useColumnValueDelimiter);
    propertyMap.put(PROPERTY_COLUMN_VALUE_DELIMITER, getColumnValueDelimiter());
    propertyMap.put(PROPERTY_USE_ESCAPE_CHARACTER, useEscapeCharacter);
    propertyMap.put(PROPERTY_ESCAPE_CHARACTER, getEscapeCharacter());
  }

  /**
   * Joins the decimal and thousands characters with a space, plus the separator when it is
   * user-defined; the defaults give ", ." and a user-defined ';' gives ", . ;".
   */
  public String getPlaceholderContainingString() {
    StringBuilder builder = new StringBuilder(decimalSeparator);
    builder.append(" ").append(thousandsGroupMarker);
    if(columnSeparatorType == ColumnSeparatorType.USER_DEFINED) {
      builder.append(" ").append(columnSeparatorValue.stringValue());
    }
    return builder.toString();
  }

  /**
   * Reloads all settings from propertyMap, then fires change events with a null old value for
   * seven of the properties so listeners see the loaded values.
   */
  void fireAllPropertyChangeEvents(IDEContext context, ImportHandler importHandler, Map<String, Data> propertyMap) {
    loadFromPropertyMap(importHandler, propertyMap);
    node.firePropertyChangeEvent(context, PROPERTY_FIRST_DATA_ROW, null, firstDataRow);
    node.firePropertyChangeEvent(context, PROPERTY_INPUT_COLUMN, null, inputColumn);
    node.firePropertyChangeEvent(context, PROPERTY_DECIMAL_SEPERATOR, null, decimalSeparator);
    node.firePropertyChangeEvent(context, PROPERTY_THOUSANDS_GROUP_MARKER, null, thousandsGroupMarker);
    node.firePropertyChangeEvent(context, PROPERTY_COLUMN_SEPARATOR_TYPE, null, columnSeparatorType);
    node.firePropertyChangeEvent(context, PROPERTY_COLUMN_SEPARATOR_VALUE, null, columnSeparatorValue);
    node.firePropertyChangeEvent(context, PROPERTY_DATE_FORMAT, null, dateFormat);
  }

  /**
   * Like the other setters, stores the value only when it differs by Util.equals and returns
   * whether it did.
   */
  boolean setFirstDataRow(Int32 value) {
    if(!Util.equals(firstDataRow, value)) {
      firstDataRow = value;
      return true;
    }
    else {
      return false;
    }
  }

  boolean setInputColumn(Name value) {
    if(!Util.equals(inputColumn, value)) {
      inputColumn = value;
      return true;
    }
    else {
      return false;
    }
  }

  boolean setDecimalSeparator(Text value) {
    if(!Util.equals(decimalSeparator, value)) {
      decimalSeparator = value;
      return true;
    }
    else {
      return false;
    }
  }

  boolean setThousandsGroupMarker(Text value) {
    if(!Util.equals(thousandsGroupMarker, value)) {
      thousandsGroupMarker = value;
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Compares by identity, which is enough for enum constants; DateFormatOperation returns this
   * result as its change flag.
   */
  boolean setDateFormat(Format value) {
    if(dateFormat != value) {
      dateFormat = value;
      return true;
    }
    else {
      return false;
    }
  }

  boolean setColumnSeparatorValue(VarChar value) {
    if(!Util.equals(columnSeparatorValue, value)) {
      columnSeparatorValue = value;
      return true;
    }
    else {
      return false;
    }
  }

  boolean setColumnValueDelimiter(VarChar value) {
    if(!Util.equals(columnValueDelimiter, value)) {
      columnValueDelimiter = value;
      return true;
    }
    else {
      return false;
    }
  }

  boolean setEscapeCharacter(VarChar value) {
    if(!Util.equals(escapeCharacter, value)) {
      escapeCharacter = value;
      return true;
    }
    else {
      return false;
    }
  }

  boolean setUseEscapeCharacter(Bool value) {
    if(!Util.equals(useEscapeCharacter, value)) {
      useEscapeCharacter = value;
      return true;
    }
    else {
      return false;
    }
  }

  boolean setUseColumnValueDelimiter(Bool value) {
    if(!Util.equals(useColumnValueDelimiter, value)) {
      useColumnValueDelimiter = value;
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * With a context, a type change also sets the separator value to the new type's default through
   * a PropertyChangeAction run by the action handler. For example, switching to TABULATOR sets a
   * tab and switching to USER_DEFINED sets NIL. With a null context only the type changes.
   */
  boolean setColumnSeparatorType(IDEContext context, ColumnSeparatorType value) {
    if(columnSeparatorType != value) {
      columnSeparatorType = value;
      if(context != null) {
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(
            context, node
            , PROPERTY_COLUMN_SEPARATOR_VALUE
            , value.getDefaultValue()
            ));
      }
      return true;
    }
    else {
      return false;
    }
  }

  Int32 getFirstDataRow() {
    return firstDataRow;
  }

  Name getInputColumn() {
    return inputColumn;
  }

  /**
   * A comma type always yields ',' from the enum; tabulator and user-defined types return the
   * stored field, which loadFromPropertyMap forces to a tab for TABULATOR.
   */
  VarChar getColumnSeparatorValue() {
    return columnSeparatorType == ColumnSeparatorType.COMMA ? columnSeparatorType.getDefaultValue() : columnSeparatorValue;
  }

  VarChar getColumnValueDelimiter() {
    return columnValueDelimiter;
  }

  VarChar getEscapeCharacter() {
    return escapeCharacter;
  }

  Bool getUseEscapeCharacter() {
    return useEscapeCharacter;
  }

  Bool getUseColumnValueDelimiter() {
    return useColumnValueDelimiter;
  }

  ColumnSeparatorType getColumnSeparatorType() {
    return columnSeparatorType;
  }

  Text getDecimalSeparator() {
    return decimalSeparator;
  }

  Text getThousandsGroupMarker() {
    return thousandsGroupMarker;
  }

  Format getDateFormat() {
    return dateFormat;
  }

  /**
   * Starts from a fresh configuration with default values; its setters only store values here and
   * fire no events.
   */
  CSVTextTransformerConfiguration copyWithNode(IDEExecutionContext context, CSVTextTransformerNode copyNode) {
    // The copy is built with copyNode, which is also used to rewrite the decimal and thousands
    // characters.
    CSVTextTransformerConfiguration configuration = new CSVTextTransformerConfiguration(copyNode);
    configuration.setInputColumn(inputColumn);
    configuration.setFirstDataRow(firstDataRow);
    // The null context keeps the type change from running the default-value action, so the raw
    // separator value copied next stays as it was.
    configuration.setColumnSeparatorType(null, columnSeparatorType);
    configuration.setColumnSeparatorValue(columnSeparatorValue);
    // Text.safeValueOf wraps the result of replaceCharacters, computed with copyNode and the
    // context's node resolver and data provider.
    Text decimalCopy = Text.safeValueOf(TextTransformerUtil.replaceCharacters(copyNode,
        decimalSeparator.stringValue(), context.getExternalAccessManager().getNodeResolver(),
        context.getDataProvider()));
    configuration.setDecimalSeparator(decimalCopy);
    // The escape, delimiter and use-flag settings are copied as they are.
    configuration.setEscapeCharacter(escapeCharacter);
    configuration.setColumnValueDelimiter(columnValueDelimiter);
    configuration.setUseEscapeCharacter(useEscapeCharacter);
    configuration.setUseColumnValueDelimiter(useColumnValueDelimiter);
    Text thousandsCopy = Text.safeValueOf(TextTransformerUtil.replaceCharacters(copyNode,
        thousandsGroupMarker.stringValue(), context.getExternalAccessManager().getNodeResolver(),
        context.getDataProvider()));
    configuration.setThousandsGroupMarker(thousandsCopy);
    // The date format is copied unchanged.
    configuration.setDateFormat(dateFormat);
    return configuration;
  }

  private void loadFromPropertyMap(ImportHandler importHandler, Map<String, Data> propertyMap) {
    // Only the first data row falls back to 1 when its key is missing; the other entries are read
    // with PropertyData.get and no default.
    firstDataRow = PropertyData.getOrDefault(Int32.TYPE, propertyMap,
        PROPERTY_FIRST_DATA_ROW, Int32.valueOf(1));
    inputColumn = PropertyData.get(Name.TYPE, propertyMap, PROPERTY_INPUT_COLUMN);
    decimalSeparator = PropertyData.get(Text.TYPE, propertyMap, PROPERTY_DECIMAL_SEPERATOR);
    thousandsGroupMarker = PropertyData.get(Text.TYPE, propertyMap, PROPERTY_THOUSANDS_GROUP_MARKER);
    dateFormat = Format.valueOf(PropertyData.get(Text.TYPE, propertyMap, PROPERTY_DATE_FORMAT).stringValue());
    columnSeparatorType = ColumnSeparatorType.valueOf(PropertyData
        .get(Text.TYPE, propertyMap, PROPERTY_COLUMN_SEPARATOR_TYPE).stringValue());
    // For TABULATOR the saved value is ignored and the tab default is used. Comma and user-defined
    // types take the saved value, though the getter still returns ',' for comma.
    columnSeparatorValue = columnSeparatorType == ColumnSeparatorType.TABULATOR ? columnSeparatorType.getDefaultValue() : PropertyData.get(VarChar.TYPE,
        propertyMap, PROPERTY_COLUMN_SEPARATOR_VALUE);
    escapeCharacter = PropertyData.get(VarChar.TYPE,
        propertyMap, PROPERTY_ESCAPE_CHARACTER);
    columnValueDelimiter = PropertyData.get(VarChar.TYPE,
        propertyMap, PROPERTY_COLUMN_VALUE_DELIMITER);
    useEscapeCharacter = PropertyData.get(Bool.TYPE,
        propertyMap, PROPERTY_USE_ESCAPE_CHARACTER);
    useColumnValueDelimiter = PropertyData.get(Bool.TYPE,
        propertyMap, PROPERTY_USE_COLUMN_VALUE_DELIMITER);
  }

  /**
   * The separator choices, each with a display label and the separator value that type implies;
   * USER_DEFINED implies none (NIL).
   */
  public enum ColumnSeparatorType {
    TABULATOR(UIName.DE("Tabulator"), VarChar.valueOf("\t")),
    USER_DEFINED(UIName.DE("benutzerdefiniert"), VarChar.NIL),
    COMMA(UIName.DE("Standard ( , )"), VarChar.valueOf(","));
    private final UIName label;
    private final VarChar defaultValue;

    ColumnSeparatorType(UIName label, VarChar defaultValue) {
      this.label = label;
      this.defaultValue = defaultValue;
    }

    public UIName getLabel() {
      return label;
    }

    @Override
    public String toString() {
      // The string form is the localized label rather than the constant name.
      return DisplayDataFormatContextManager.toDisplayString(label);
    }

    public VarChar getDefaultValue() {
      return defaultValue;
    }
  }

  /**
   * Exposes the node's text column names as a property; doSetValue stores nothing and only reports
   * whether the list differs.
   */
  private static class InputColumnListOperation extends AbstractPropertyChangeOperation<CSVTextTransformerNode, List<Name>> {
    @Override
    protected boolean doSetValue(IDEContext context, CSVTextTransformerNode node, List<Name> oldValue, List<Name> newValue) {
      return !Util.equals(oldValue, newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_INPUT_COLUM_LIST;
    }

    @Override
    public List<Name> getValue(IDEContext context, CSVTextTransformerNode node) {
      return node.getTextColumnNames(context);
    }
  }

  /**
   * Reads and writes the date format through the node's configuration.
   */
  private static class DateFormatOperation extends AbstractPropertyChangeOperation<CSVTextTransformerNode, Format> {
    @Override
    protected boolean doSetValue(IDEContext context, CSVTextTransformerNode node, Format oldValue, Format newValue) {
      return node.getNodeConfiguration().setDateFormat(newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_DATE_FORMAT;
    }

    @Override
    public Format getValue(IDEContext context, CSVTextTransformerNode node) {
      return node.getNodeConfiguration().getDateFormat();
    }
  }

  /**
   * Passes the editor context on to setColumnSeparatorType, so a type change made in the editor
   * also resets the separator value to that type's default.
   */
  private static class ColumnSeparatorTypeOperation extends AbstractPropertyChangeOperation<CSVTextTransformerNode, ColumnSeparatorType> {
    @Override
    protected boolean doSetValue(IDEContext context, CSVTextTransformerNode node, ColumnSeparatorType oldValue, ColumnSeparatorType newValue) {
      return node.getNodeConfiguration().setColumnSeparatorType(context, newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_COLUMN_SEPARATOR_TYPE;
    }

    @Override
    public ColumnSeparatorType getValue(IDEContext context, CSVTextTransformerNode node) {
      return node.getNodeConfiguration().getColumnSeparatorType();
    }
  }
}
