/*
 * Holds the editable settings of a fixed-width text transformer node: the selected input column,
 * decimal separator, thousands group marker, date format and an ordered list of text part rows.
 * The node builds it either with defaults or from a persisted property map through loadFromMap,
 * and fillPropertyMap writes the same keys back. Edits arrive through the property change
 * operations registered in the static block. These reach the container via the node and call its
 * package-private setters, which report whether anything changed. Observer callbacks are passed on
 * to every row, and resolveContainer produces a placeholder-resolved copy used to build output
 * columns.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.sections.pipeline.transformer.text.TextPartRow;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.source.api.Date;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class FixedWidthTextTransformerContainer implements IDENodeObserver {
  
  /**
   * Defaults apply only to the node-only constructor; the map constructor overwrites all five
   * values from the map.
   */
  private Name inputColumn = Name.NIL;
  /**
   * A comma decimal separator and a dot thousands marker differ, so a fresh node passes the
   * equality check in validate.
   */
  private Text decimalSeparator = Text.valueOf(",");
  private Text thousandsGroupMarker = Text.valueOf(".");
  /**
   * This one list instance is kept for the object's lifetime: setTextPartRows and reinitialize
   * clear and refill it instead of replacing it, so a reference from getTextPartRows keeps seeing
   * the current rows.
   */
  private List<TextPartRow> textPartRows = new ArrayList<>();
  private Date.Format dateFormat = Date.Format.D_M_YYYY;
  
  private final FixedWidthTextTransformerNode node;
  
  /**
   * These strings are both keys of the persisted property map and property names for change events
   * and registered operations, so changing one makes stored nodes load without that value.
   */
  public static final String PROPERTY_INPUT_COLUMN = "propFixedWidthTextInputColumnKey";
  /**
   * Names a derived property with no stored field; its value is recomputed from the node's input
   * metadata.
   */
  public static final String PROPERTY_INPUT_COLUM_LIST = "propFixedWidthTextInputColumnListKey";
  public static final String PROPERTY_DECIMAL_SEPERATOR = "propFixedWidthTextDecimalSeperatorKey";
  public static final String PROPERTY_THOUSANDS_GROUP_MARKER = "propFixedWidthTextThousandsGroupMarkerKey";
  public static final String PROPERTY_TEXT_PART_ROW_LIST = "propFixedWidthTextTextPartRowListKey";
  public static final String PROPERTY_DATE_FORMAT = "propFixedWidthTextDateFormatKey";
  
  public FixedWidthTextTransformerContainer(FixedWidthTextTransformerNode node) {
    this.node = node;
  }
  
  /**
   * Import path: the fields are filled from the map and the rows are rebuilt with the given
   * handler.
   */
  public FixedWidthTextTransformerContainer(FixedWidthTextTransformerNode node, ImportHandler handler, Map<String, Data> propertyMap) {
    this.node = node;
    
    loadFromMap(handler, propertyMap);
  }
  
  
//////////////////////////////////////////////////////////////////////////////service
  public void validate(ValidationResult result, NodeResolver nodeResolver) {
    
    // Every failed rule adds its own error and checking goes on, so several messages can be
    // reported together.
    if (inputColumn.isNIL()) {
      result.error(UIText.DE("Bitte wählen Sie eine Textspalte!"));
    }
    if (decimalSeparator.isNIL()) {
      result.error(UIText.DE("Bitte geben Sie das Dezimaltrennzeichen an!"));
    }
    // Skipped when the decimal separator is NIL, so a missing separator is not also reported as
    // equal to the marker.
    if (!decimalSeparator.isNIL() && decimalSeparator.equals(thousandsGroupMarker)) {
      result.error(UIText.DE("Das Dezimal- und das Tausendertrennzeichen dürfen nicht übereinstimmen!"));
    }
    if (thousandsGroupMarker.isNIL()) {
      result.error(UIText.DE("Bitte geben Sie das Tausendertrennzeichen an!"));
    }
    if (textPartRows.isEmpty()) {
      result.error(UIText.DE("Es ist kein Feld angegeben!"));
    }
    else {
      for (int i=0; i<textPartRows.size(); i++) {
        // Rows get 1-based positions, so the first row is reported as row 1.
        textPartRows.get(i).validate(result, i+1);
      }
    }
  }
  
  
  
  public void fillPropertyMap(Map<String, Data> propertyMap) {
    // The date format is stored as its enum constant name, which loadFromMap turns back with
    // Date.Format.valueOf; renaming a constant would break reading stored data.
    propertyMap.put(PROPERTY_DATE_FORMAT, Text.valueOf(dateFormat.name()));
    propertyMap.put(PROPERTY_INPUT_COLUMN, inputColumn);
    propertyMap.put(PROPERTY_DECIMAL_SEPERATOR, decimalSeparator);
    propertyMap.put(PROPERTY_THOUSANDS_GROUP_MARKER, thousandsGroupMarker);
    // Rows are stored in list order as their persistent representations, the form the TextPartRow
    // constructor reads back.
    propertyMap.put(PROPERTY_TEXT_PART_ROW_LIST, ReadableDataList.valueOf(IList.ofAll(
        JdkCollectionBridge.asYdkObjectIterable(textPartRows).map(TextPartRow::getPersistentRepresentation))));
  }
  
  public void reinitialize(IDEContext context, ImportHandler handler,
      Map<String, Data> propertyMap) {
    
    // Old rows are killed with the context before the list is emptied, and loadFromMap only
    // appends, so skipping the clear would leave the old rows in front of the new ones.
    textPartRows.forEach(p -> p.kill(context));
    textPartRows.clear();
    
    loadFromMap(handler, propertyMap);
    
    // Each property is announced with a null old value, so listeners refresh every value
    // regardless of what actually changed.
    node.firePropertyChangeEvent(context, PROPERTY_DECIMAL_SEPERATOR, null, decimalSeparator);
    node.firePropertyChangeEvent(context, PROPERTY_TEXT_PART_ROW_LIST, null, textPartRows);
    node.firePropertyChangeEvent(context, PROPERTY_THOUSANDS_GROUP_MARKER, null, thousandsGroupMarker);
    node.firePropertyChangeEvent(context, PROPERTY_INPUT_COLUMN, null, inputColumn);
    node.firePropertyChangeEvent(context, PROPERTY_DATE_FORMAT, null, dateFormat);
  }
  
  
  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode changedNode,
      PropertyChangeEvent changeEvent) {
    // Changes from other nodes reach the rows only through this action on the row list property,
    // with each row applying its own nodeChanged handling; the killed and key-changed callbacks
    // below follow the same pattern.
    ChangeComplexListRowAction.modifyComplexList(node, PROPERTY_TEXT_PART_ROW_LIST, this.textPartRows,
        row -> row.nodeChanged(changedNode, changeEvent))
        .executeIfNotEmpty(context);
  }
  
  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
    ChangeComplexListRowAction.modifyComplexList(node, PROPERTY_TEXT_PART_ROW_LIST, this.textPartRows,
        row -> row.nodeKilled(killContext))
        .executeIfNotEmpty(context);
  }
  
  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext) {
    ChangeComplexListRowAction.modifyComplexList(node, PROPERTY_TEXT_PART_ROW_LIST, this.textPartRows,
        row -> row.nodeKeyChanged(changeContext))
        .executeIfNotEmpty(context);
  }
  
  
  public String getPlaceholderContainingString() {
    // Joins the decimal separator, the thousands marker and each row's field name with single
    // spaces, e.g. ",", "." and rows A and B give ", . A B"; the node hands this string over as
    // the text that may contain placeholders.
    final StringBuilder builder = new StringBuilder(decimalSeparator);
    builder.append(" ").append(thousandsGroupMarker);
    textPartRows.forEach(r -> builder.append(" ").append(r.getFieldName()));
    
    return builder.toString();
  }
  
  
  /**
   * The copy gets the separators with characters replaced by TextTransformerUtil.replaceCharacters
   * and one createResultFieldRow result per row, in order; the input column and date format are
   * copied unchanged, and this container is not modified.
   */
  FixedWidthTextTransformerContainer resolveContainer(FixedWidthTextTransformerNode node,
      DataProvider dataProvider, NodeResolver nodeResolver) {
    
    final FixedWidthTextTransformerContainer container = new FixedWidthTextTransformerContainer(this.node);
    
    container.setInputColumn(inputColumn);
    container.setDecimalSeparator(Text.valueOf(TextTransformerUtil.replaceCharacters(
        node, decimalSeparator.stringValue(), nodeResolver, dataProvider)));
    container.setThousandsGroupMarker(Text.valueOf(TextTransformerUtil.replaceCharacters(
        node, thousandsGroupMarker.stringValue(), nodeResolver, dataProvider)));
    container.setDateFormat(dateFormat);
    
    final List<TextPartRow> rows = new ArrayList<>();
    for (TextPartRow row : textPartRows) {
      rows.add(row.createResultFieldRow(node, nodeResolver, dataProvider));
    }
    container.setTextPartRows(rows);
    
    return container;
  }
  
  /**
   * Each setter returns true only when the new value differs, and the change operations return
   * that as their doSetValue result.
   */
  boolean setInputColumn(Name inputColumn) {
    if (!Util.equals(this.inputColumn, inputColumn)) {
      this.inputColumn = inputColumn;
      return true;
    }
    return false;
  }
  
  boolean setDecimalSeparator(Text decimalSeparator) {
    if (!Util.equals(this.decimalSeparator, decimalSeparator)) {
      this.decimalSeparator = decimalSeparator;
      return true;
    }
    return false;
  }
  
  boolean setThousandsGroupMarker(Text thousandsGroupMarker) {
    if (!Util.equals(this.thousandsGroupMarker, thousandsGroupMarker)) {
      this.thousandsGroupMarker = thousandsGroupMarker;
      return true;
    }
    return false;
  }
  
  boolean setDateFormat(Date.Format dateFormat) {
    // Enum constants are compared by identity.
    if (this.dateFormat != dateFormat) {
      this.dateFormat = dateFormat;
      return true;
    }
    return false;
  }
  
  boolean setTextPartRows(List<TextPartRow> rows) {
    // The whole list is compared; on a difference the rows are copied into the existing list
    // rather than keeping the caller's list.
    if (!Util.equals(this.textPartRows, rows)) {
      this.textPartRows.clear();
      this.textPartRows.addAll(rows);
      return true;
    }
    return false;
  }
  
  
/////////////////////////////////////////////////////////////////////////////////////get
  Name getInputColumn() {
    return inputColumn;
  }
  
  Text getDecimalSeparator() {
    return decimalSeparator;
  }
  
  Text getThousandsGroupMarker() {
    return thousandsGroupMarker;
  }
  
  Date.Format getDateFormat() {
    return dateFormat;
  }
  
  List<TextPartRow> getTextPartRows() {
    return textPartRows;
  }
  
  
///////////////////////////////////////////////////////////////////////////////INTERN
  private void loadFromMap(ImportHandler handler, Map<String, Data> propertyMap) {
    // Expects every key that fillPropertyMap writes, each holding the type it is cast to here.
    inputColumn = (Name) propertyMap.get(PROPERTY_INPUT_COLUMN);
    decimalSeparator = (Text) propertyMap.get(PROPERTY_DECIMAL_SEPERATOR);
    thousandsGroupMarker = (Text) propertyMap.get(PROPERTY_THOUSANDS_GROUP_MARKER);
    dateFormat = Date.Format.valueOf(((Text) propertyMap.get(PROPERTY_DATE_FORMAT)).stringValue());
    
    final ReadableDataList<ReadableDataMap> rowPersistentRepresentations =
        (ReadableDataList<ReadableDataMap>) propertyMap.get(PROPERTY_TEXT_PART_ROW_LIST);
    
    // Rows are appended to the current list, so it must be empty first: it starts empty in the
    // constructor and reinitialize clears it.
    for (ReadableDataMap rowPersistentRepresentation : rowPersistentRepresentations) {
      textPartRows.add(new TextPartRow(node, handler, rowPersistentRepresentation));
    }
  }
  
/////////////////////////////////////////////////////////////////////////linked operat.
  static {
    // Runs once when the class loads, registering one operation per property key so the edit
    // controller can read and set each property by name.
    IDENodeEditController.registerPropertyChangeOperation(new InputColumnChangeOperation(), new DecimalSeparatorChangeOperation(),
        new ThousandsMarkerChangeOperation(), new DateFormatChangeOperation(), new InputColumnListChangeOperation(),
        new TextPartRowListChangeOperation());
  }
  
  private static class InputColumnChangeOperation extends AbstractPropertyChangeOperation<FixedWidthTextTransformerNode, Name> {
    @Override
    protected boolean doSetValue(IDEContext context, FixedWidthTextTransformerNode node,
        Name oldValue, Name newValue) {

      // Resolves the container through the node passed in, so the static operation instances serve
      // every node of this type.
      return node.getFixedWidthTextTransformerContainer().setInputColumn(newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_INPUT_COLUMN;
    }

    @Override
    public Name getValue(IDEContext context, FixedWidthTextTransformerNode node) {
      return node.getFixedWidthTextTransformerContainer().getInputColumn();
    }
  }
  
  private static class DecimalSeparatorChangeOperation extends AbstractPropertyChangeOperation<FixedWidthTextTransformerNode, Text> {
    @Override
    protected boolean doSetValue(IDEContext context, FixedWidthTextTransformerNode node,
        Text oldValue, Text newValue) {

      return node.getFixedWidthTextTransformerContainer().setDecimalSeparator(newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_DECIMAL_SEPERATOR;
    }

    @Override
    public Text getValue(IDEContext context, FixedWidthTextTransformerNode node) {
      return node.getFixedWidthTextTransformerContainer().getDecimalSeparator();
    }
  }
  
  private static class DateFormatChangeOperation extends AbstractPropertyChangeOperation<FixedWidthTextTransformerNode, Date.Format> {
    @Override
    protected boolean doSetValue(IDEContext context, FixedWidthTextTransformerNode node,
        Date.Format oldValue, Date.Format newValue) {

      return node.getFixedWidthTextTransformerContainer().setDateFormat(newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_DATE_FORMAT;
    }

    @Override
    public Date.Format getValue(IDEContext context, FixedWidthTextTransformerNode node) {
      return node.getFixedWidthTextTransformerContainer().getDateFormat();
    }
  }
  
  private static class ThousandsMarkerChangeOperation extends AbstractPropertyChangeOperation<FixedWidthTextTransformerNode, Text> {
    @Override
    protected boolean doSetValue(IDEContext context, FixedWidthTextTransformerNode node,
        Text oldValue, Text newValue) {

      return node.getFixedWidthTextTransformerContainer().setThousandsGroupMarker(newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_THOUSANDS_GROUP_MARKER;
    }

    @Override
    public Text getValue(IDEContext context, FixedWidthTextTransformerNode node) {
      return node.getFixedWidthTextTransformerContainer().getThousandsGroupMarker();
    }
  }
  
  private static class InputColumnListChangeOperation
  extends AbstractPropertyChangeOperation<FixedWidthTextTransformerNode, List<Name>> {
    
    @Override
    protected boolean doSetValue(IDEContext context, FixedWidthTextTransformerNode node,
        List<Name> oldValue, List<Name> newValue) {
      // Stores nothing: the value is always read from the node's current input columns, so setting
      // it only reports whether the new list differs from the old.
      return !Util.equals(oldValue, newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_INPUT_COLUM_LIST;
    }

    @Override
    public List<Name> getValue(IDEContext context, FixedWidthTextTransformerNode node) {
      return node.listInputColumnNames(context);
    }
  }
  
  private static class TextPartRowListChangeOperation
  extends AbstractListPropertyChangeOperation<FixedWidthTextTransformerNode, TextPartRow> {
    
    @Override
    protected List<TextPartRow> getList(IDEContext context, FixedWidthTextTransformerNode node) {
      // Hands out the container's live row list, so the base class works on the rows the container
      // holds.
      return node.getFixedWidthTextTransformerContainer().getTextPartRows();
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_TEXT_PART_ROW_LIST;
    }
    
    @Override
    protected void setList(IDEContext context, FixedWidthTextTransformerNode node, List<TextPartRow> newList) {
      // Output columns are built from the rows, so output metadata is rebuilt after every change
      // to the row list.
      super.setList(context, node, newList);
      node.updateOutputMetaData(context);
    }
  }
}
