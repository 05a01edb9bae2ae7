/*
 * Pipeline transformer element that configures the splitting of a text column into fixed-width
 * fields and supplies the runtime FixedWidthTextRowTransformer. All settings live in one
 * FixedWidthTextTransformerContainer, which is read from and written to XML alongside the base
 * element data. The container is resolved on demand, with a null context, for output metadata and
 * validation. The nested EditController maps string property keys to operations used by the detail
 * panel section. Each setter goes through an update method that calls nodeChanged only when the
 * container reports a change, and doUpdateConfig drops the input column once the input metadata no
 * longer offers it as a string column.
 */
package com.calnolio.common.dom.script.elements.transformers.text.fixedwidth;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.elements.transformers.text.fixedwidth.FixedWidthTextTransformerContainer.FieldRow;
import com.calnolio.common.dom.script.sections.pipeline.transformers.fixedwidthtexttransformer.FixedWidthTextTransformerElementDPSection;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.source.api.Date;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Transformer element to transform a text data column in fixed width format to a structured format.
 */
public final class FixedWidthTextTransformerElement extends AbstractPipelineTransformerElement {

  /**
   * Creation entry for this element type, with a German label and the same cascading symbol that
   * doGetSymbol returns.
   */
  public static DOMUserActions.NewNodeConfiguration
      NEW_NODE_CONFIGURATION =
      new DOMUserActions.NewNodeConfiguration<>(FixedWidthTextTransformerElement.class,
                                                UIText.DE("Text mit fester Feldbreite"),
                                                Symbol.createCascadingSymbol(
                                                    Symbol.TEXTAREA_16,
                                                    Symbol.SMALL_DOWN));

  /**
   * One controller per element, bound to this instance so that its operations read and write this
   * element's container.
   */
  private final DOMEditController                  editController = new EditController(this);
  /**
   * Not final because the XML constructor replaces it through loadContainer after the superclass
   * constructor has run.
   */
  private       FixedWidthTextTransformerContainer container;

  public FixedWidthTextTransformerElement() {
    super(PipelineEntryElement.OutputType.FIXED);
    this.container = new FixedWidthTextTransformerContainer();
  }

  public FixedWidthTextTransformerElement(DOMImportExportHandler importExportHandler,
                                          LNElement input) {
    super(importExportHandler, input);
    // The container reads its own settings from the same XML element the superclass has just read.
    loadContainer(importExportHandler, input);
  }

  @Override
  public ColumnMetaData getOutputMetaData() {
    // Output columns are rebuilt on every call from the current field rows, so edits to the rows
    // show up without any cached state.
    return new ColumnMetaData(createColumnConfigurations());
  }

  @Override
  public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger,
                                                     ClassLoader classLoader)
      throws ScriptExecutionException {
    // Hands over the unresolved container; the row transformer resolves it in init, once an
    // execution context exists.
    return new FixedWidthTextRowTransformer(processLogger, this, container);
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Textspalte konvertieren (Felder mit fester Breite)");
  }

  @Override
  public void validateNode(List<Data> errors) {
    super.validateNode(errors);
    //convert on the fly the data model to the resolved one, that the errors can be checked.
    if (container != null) {

      // Resolution here runs without an execution context, in the same form used for the output
      // metadata.
      FixedWidthTextTransformerContainer resolvedContainer = container.createResultContainer(this, null);

      // The LinkedHashSet drops duplicate messages while keeping the order in which collectErrors
      // reported them.
      final Set<Data> childRowErrors = new LinkedHashSet<>(resolvedContainer.collectErrors());
      for (Data childRowError : childRowErrors) {
        errors.add(childRowError);
      }
    }
  }

  @Override
  public void register(Set<DOMNodeListener.Subject> subjects) {
    super.register(subjects);
    // The container adds its own subjects to the same set the superclass fills.
    container.registerListeners(subjects);
  }

  @Override
  public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
    super.nodeKilled(context, killedNode, parent);
    // nodeKilled reports whether the container referred to the removed node; only then is
    // the element marked changed.
    if (container.nodeKilled(killedNode)) {
      nodeChanged(context);
    }
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model,
                                         boolean tabbed, DOMGUIController.Mode mode,
                                         DOMGUIController.Options... options) {
    return new FixedWidthTextTransformerElementDPSection(context, model, mode, options);
  }

  @Override
  protected void doUpdateConfig(DOMExecutionContext context) {
    // Runs when the input metadata may have changed: the chosen column is cleared if it is gone,
    // or if its base type is no longer of STRING category, for example after being retyped to a
    // number.
    ColumnMetaData columnMetaData = getInputMetaData();
    if (!columnMetaData.containsColumn(container.getInputColumn())) {
      updateInputColumn(context, null);
    } else {
      final DataType dataType = columnMetaData.getDataTypeBuilder(container.getInputColumn()).getDataType();

      //columns which type is not String should be deselected
      if (dataType.getBaseDataType().getCategory() != ParameterCategory.STRING) {
        updateInputColumn(context, null);
      }
    }
  }

  @Override
  protected DOMVersion getLeastAvailableElementVersion() {
    return DOMVersion.V8_0;
  }

  @Override
  protected Symbol doGetSymbol() {
    return Symbol.createCascadingSymbol(Symbol.TEXTAREA_16, Symbol.SMALL_DOWN);
  }

  @Override
  protected void doFillXMLElement(LNElement result) {
    // Base element data is written first, then the container adds its settings to the same XML
    // element; the XML constructor reads them back in the same pairing.
    super.doFillXMLElement(result);
    container.fillXMLElement(result);
  }

  /**
   * Lists, in input order, the input columns whose base type is exactly VarChar or Text, as the
   * choices for the input column; doUpdateConfig is broader and keeps any STRING-category column
   * already selected.
   */
  List<String> getTextColumnNames() {
    final ColumnMetaData inputMetaData = getInputMetaData();
    final List<String> columnNameList = new ArrayList<>(inputMetaData.getColumnCount());

    for (int i = 0; i < inputMetaData.getColumnCount(); i++) {
      final DataType dataType = inputMetaData.getDataTypeBuilder(i).getDataType();
      final boolean textDataType = dataType.getBaseDataType().equals(VarChar.TYPE) ||
                                   dataType.getBaseDataType().equals(Text.TYPE);
      if (textDataType) {
        columnNameList.add(inputMetaData.getColumnName(i));
      }

    }

    return columnNameList;
  }

  private void loadContainer(DOMImportExportHandler importExportHandler, LNElement input) {
    this.container = new FixedWidthTextTransformerContainer(importExportHandler, input);
  }

  /**
   * Private, but reachable from the nested operation classes because they are declared inside this
   * class.
   */
  private FixedWidthTextTransformerContainer getContainer() {
    return container;
  }

  private List<ColumnConfiguration> createColumnConfigurations() {
    // Uses a null context, as validateNode does; rows that are disabled or have no data type
    // builder yield no column, matching the filter the row transformer applies when writing
    // values.
    FixedWidthTextTransformerContainer resultContainer = this.container.createResultContainer(this, null);

    List<ColumnConfiguration> configurations = new ArrayList<>();
    for (FieldRow fieldRow : resultContainer.getFieldRows()) {
      if (fieldRow.isRowEnabled() && fieldRow.getDataTypeBuilder() != null) {
        configurations.add(new ColumnConfiguration(fieldRow.getFieldName(), fieldRow.getDataTypeBuilder()));
      }
    }
    return configurations;
  }

  /**
   * A null column clears the selection; nodeChanged fires only when the container's setter returns
   * true, so a setter that returns false raises no change.
   */
  private void updateInputColumn(DOMExecutionContext context, @Nullable String inputColumn) {
    if (container.setInputColumn(inputColumn)) {
      nodeChanged(context);
    }
  }

  /**
   * Same change-only pattern as updateInputColumn, for the separator that writeValue passes to
   * number conversion.
   */
  private void updateDecimalSeparator(DOMUIContext context, String decimalSeparator) {
    if (container.setDecimalSeparator(decimalSeparator)) {
      nodeChanged(context);
    }
  }

  /**
   * Same change-only pattern, for the grouping marker stripped during number conversion.
   */
  private void updateThousandsGroupMarker(DOMUIContext context, String thousandsGroupMarker) {
    if (container.setThousandsGroupMarker(thousandsGroupMarker)) {
      nodeChanged(context);
    }
  }

  /**
   * Same change-only pattern, for the format that writeValue uses on date-typed fields.
   */
  private void updateDateFormat(DOMUIContext context, Date.Format dateFormat) {
    if (container.setDateFormat(dateFormat)) {
      nodeChanged(context);
    }
  }

  /**
   * Holds the property keys used by the detail panel; each key is bound to one operation in the
   * constructor, and each setter returns the keys whose values it affected.
   */
  public static class EditController
      extends TransformerElement.TransformerElementEditController<FixedWidthTextTransformerElement> {

    public static final String INPUT_COLUMN = "inputColumn";
    public static final String INPUT_COLUM_LIST = "inputColumnList";
    public static final String DECIMAL_SEPERATOR = "decimalSeperator";
    public static final String THOUSANDS_GROUP_MARKER = "thousandsGroupMarker";
    public static final String FIELD_ROW_LIST = "fieldRowList";
    public static final String DATE_FORMAT = "dateFormat";

    public EditController(FixedWidthTextTransformerElement element) {
      super(element);

      registerEditControllerOperation(INPUT_COLUMN, new InputColumnOperation());
      registerEditControllerOperation(INPUT_COLUM_LIST, new InputColumnListOperation());
      registerEditControllerOperation(DECIMAL_SEPERATOR, new DecimalSeparatorOperation());
      registerEditControllerOperation(THOUSANDS_GROUP_MARKER, new ThousandsGroupMarkerOperation());
      registerEditControllerOperation(FIELD_ROW_LIST, new FieldRowListOperation());
      registerEditControllerOperation(DATE_FORMAT, new DateFormatOperation());
    }
  }

  /**
   * Read-only property with no setter; supplies the candidate text columns from
   * getTextColumnNames.
   */
  private static class InputColumnListOperation
      extends
      AbstractDOMEditController
          .AbstractReadOnlyPropertyEditControllerOperation<FixedWidthTextTransformerElement, List<String>> {

    @Override
    protected List<String> getValue(DOMUIContext context,
                                    FixedWidthTextTransformerElement model) {
      return model.getTextColumnNames();
    }
  }

  private static class InputColumnOperation
      extends
      AbstractDOMEditController.AbstractEditControllerOperation<FixedWidthTextTransformerElement, String> {

    @Override
    protected List<String> setValue(DOMUIContext context,
                                    FixedWidthTextTransformerElement model,
                                    String inputColumn) {
      // updateInputColumn takes a DOMExecutionContext because doUpdateConfig also calls it, so the
      // UI context is cast here.
      model.updateInputColumn((DOMExecutionContext) context, inputColumn);
      return Collections.singletonList(EditController.INPUT_COLUMN);
    }

    @Override
    protected String getValue(DOMUIContext context,
                              FixedWidthTextTransformerElement model) {
      return model.getContainer().getInputColumn();
    }

  }

  private static class DecimalSeparatorOperation
      extends
      AbstractDOMEditController
          .AbstractEditControllerOperation<FixedWidthTextTransformerElement, String> {

    @Override
    protected List<String> setValue(DOMUIContext context,
                                    FixedWidthTextTransformerElement model,
                                    String decimalSeparator) {
      model.updateDecimalSeparator(context, decimalSeparator);
      return Collections.singletonList(EditController.DECIMAL_SEPERATOR);
    }

    @Override
    protected String getValue(DOMUIContext context, FixedWidthTextTransformerElement model) {
      return model.getContainer().getDecimalSeparator();
    }
  }

  private static class ThousandsGroupMarkerOperation
      extends
      AbstractDOMEditController
          .AbstractEditControllerOperation<FixedWidthTextTransformerElement, String> {

    @Override
    protected List<String> setValue(DOMUIContext context,
                                    FixedWidthTextTransformerElement model,
                                    String thousandsGroupMarker) {
      model.updateThousandsGroupMarker(context, thousandsGroupMarker);
      return Collections.singletonList(EditController.THOUSANDS_GROUP_MARKER);
    }

    @Override
    protected String getValue(DOMUIContext context, FixedWidthTextTransformerElement model) {
      return model.getContainer().getThousandsGroupMarker();
    }
  }

  private static class DateFormatOperation
      extends
      AbstractDOMEditController
          .AbstractEditControllerOperation<FixedWidthTextTransformerElement, Date.Format> {

    @Override
    protected List<String> setValue(DOMUIContext context, FixedWidthTextTransformerElement model, Date.Format dateFormat) {
      model.updateDateFormat(context, dateFormat);
      return Collections.singletonList(EditController.DATE_FORMAT);
    }

    @Override
    protected Date.Format getValue(DOMUIContext context, FixedWidthTextTransformerElement model) {
      return model.getContainer().getDateFormat();
    }
  }

  /**
   * Forced-property operation for the field rows: setValue does not store the passed entries
   * itself, but recomputes the output and marks the node changed.
   */
  private static class FieldRowListOperation
      extends
      AbstractDOMEditController
          .AbstractForcedPropertyEditControllerOperation<FixedWidthTextTransformerElement, List<FieldRow>> {

    @Override
    protected List<String> setValue(DOMUIContext context, FixedWidthTextTransformerElement model,
                                    List<FieldRow> entries) {
      model.updateOutput(context);
      model.nodeChanged(context);
      // Reports the output column list as affected too, since the output columns are derived from
      // the field rows.
      return Arrays.asList(EditController.FIELD_ROW_LIST, "outputDataColumnList");
    }

    @Override
    protected List<FieldRow> getValue(DOMUIContext context, FixedWidthTextTransformerElement model) {
      // Returns whatever list getFieldRows gives back for the stored, unresolved container.
      return model.getContainer().getFieldRows();
    }
  }
}
