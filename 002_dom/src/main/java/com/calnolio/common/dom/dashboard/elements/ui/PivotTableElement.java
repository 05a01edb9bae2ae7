/*
 * Models a pivot table node built from three referenced tables: a row dimension table, a column
 * dimension table and a values table. The three ID strings name columns of the values table that
 * feed the row keys, column keys and cell values. The edit controller reads and writes these
 * references through string keys, and it resets or reapplies the IDs when the values table
 * changes. Listener callbacks keep the state consistent: a changed values table drops IDs that no
 * longer name a column, and a killed table clears its reference. Validation checks that each
 * dimension has exactly one primary key and that the matching values column has the same data
 * type. XML export writes the references as UUID attributes, and import resolves them back through
 * deferred reference setters.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.PivotTableBuilder;
import com.calnolio.common.dom.dashboard.sections.PivotTableElementDPSection;
import com.calnolio.common.dom.dashboard.sections.detailPanels.ui.PivotValuesListEditorModel;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;
import com.calnolio.lisa.util.circle.CircleDetection;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node representing a pivot table used for two-dimensional, grid-based data presentation.
 */
public class PivotTableElement extends AbstractDashboardElement implements DashboardReferenceElement {

  /**
   * The value source is fixed to Input when the node is created, and no code in this class changes
   * it.
   */
  @NotNull
  private final ValueSourceConfiguration valueSourceConfiguration
      = ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.Input);

  /**
   * Each reference may be null, either before it is chosen or after the referenced node is killed.
   * Every user checks for null first.
   */
  private TableValueElement rowTableValueElement, columnTableValueElement, valuesTableValueElement;

  /**
   * These hold column names of the values table, not node IDs. subjectChanged compares them
   * against getDataColumnNames, and validateDataTypes looks them up with findColumn.
   */
  private String rowID, columnID, valueID;

  public PivotTableElement() {
  }

  public PivotTableElement(final DOMImportExportHandler importHandler,
                           final LNElement element) {
    super(importHandler, element);
    // The superclass restores the common state first. The table references are then resolved
    // later, through setters registered with the import handler.
    importReferences(element, importHandler);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Pivot-Tabelle");
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.PIVOT_TABLE_16;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes() {
    return EnumSet.of(UIElement.LookAndFeelType.Standard);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UIElement.LookAndFeelType getDefaultLookAndFeelType() {
    return UIElement.LookAndFeelType.Standard;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes() {
    // Only the Visible, Hidden and Reference states are offered, and Visible is the default below.
    return EnumSet.of(UIComponentLayoutConfiguration.ComponentStateType.Visible,
        UIComponentLayoutConfiguration.ComponentStateType.Hidden,
        UIComponentLayoutConfiguration.ComponentStateType.Reference);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType() {
    return UIComponentLayoutConfiguration.ComponentStateType.Visible;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DOMDPSection createDOMDPSection(final DOMUIContext uiContext,
                                         final DOMDPSectionModel model,
                                         final boolean tabbed,
                                         final DOMGUIController.Mode mode,
                                         final DOMGUIController.Options... options) {
    return new PivotTableElementDPSection(uiContext, model,
        createConfigurationTab(uiContext, model, mode), mode, options);
  }

  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V2013_2;
  }

  public TableValueElement getRowTableValueElement() {
    return rowTableValueElement;
  }

  public TableValueElement getColumnTableValueElement() {
    return columnTableValueElement;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void register(final Set<DOMNodeListener.Subject> subjects) {
    // Adds each non-null table reference to the subject set. subjectChanged and nodeKilled below
    // react to exactly these three references.
    super.register(subjects);
    if (rowTableValueElement != null) {
      subjects.add(rowTableValueElement);
    }
    if (columnTableValueElement != null) {
      subjects.add(columnTableValueElement);
    }
    if (valuesTableValueElement != null) {
      subjects.add(valuesTableValueElement);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void subjectChanged(final DOMExecutionContext untypedContext, final DOMNodeListener.Subject subject) {
    // When the values table changes, any ID that no longer names one of its columns is cleared.
    // For example, if the table now has columns "a" and "b" and valueID is "c", then valueID
    // becomes null. If the table has no value, the name list is empty and all three IDs are
    // cleared.
    if (subject.equals(valuesTableValueElement)) {
      List<String> dataColumnNames = getDataColumnNames();
      if (!dataColumnNames.contains(rowID)) { rowID = null; }
      if (!dataColumnNames.contains(columnID)) { columnID = null; }
      if (!dataColumnNames.contains(valueID)) { valueID = null; }
      nodeChanged(untypedContext);
    } else if (subject.equals(rowTableValueElement) || subject.equals(columnTableValueElement)) {
      // A change to a dimension table leaves the IDs untouched, because they only refer to columns
      // of the values table.
      nodeChanged(untypedContext);
    } else {
      super.subjectChanged(untypedContext, subject);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void nodeKilled(final DOMExecutionContext untypedContext,
                         final AbstractDOMNode node,
                         final AbstractDOMNode replacement) {
    // A killed table only clears its own reference. The IDs stay as they are, and validation then
    // reports the missing table.
    if (node.equals(rowTableValueElement)) {
      rowTableValueElement = null;
      nodeChanged(untypedContext);
    } else if (node.equals(columnTableValueElement)) {
      columnTableValueElement = null;
      nodeChanged(untypedContext);
    } else if (node.equals(valuesTableValueElement)) {
      valuesTableValueElement = null;
      nodeChanged(untypedContext);
    } else {
      super.nodeKilled(untypedContext, node, replacement);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validateNode(final List<Data> errors) {
    // The row, column and values checks each append to the same list. One call can therefore
    // report problems in all three parts at once.
    super.validateNode(errors);
    validateRows(errors);
    validateColumns(errors);
    validateValues(errors);
  }

  public TableValueElement getValuesTableValueElement() {
    return valuesTableValueElement;
  }

  /**
   * @return The column, row and values tables of the pivot table.
   */
  public Iterator<? extends CircleNode> getDescendants() {
    // Only non-null references are returned, in the order column, row, values.
    List<CircleNode> dimensions = new ArrayList<>();
    if (columnTableValueElement != null) {
      dimensions.add(columnTableValueElement);
    }
    if (rowTableValueElement != null) {
      dimensions.add(rowTableValueElement);
    }
    if (valuesTableValueElement != null) {
      dimensions.add(valuesTableValueElement);
    }
    return dimensions.iterator();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<CircleNode> checkVariableReferenceForCircle(final ValueElement reference) {
    // The candidate reference is placed in the column slot only for the length of the detection.
    // The previous column table is restored before returning.
    TableValueElement oldColumn = columnTableValueElement;
    columnTableValueElement = (TableValueElement) reference;

    final CircleDetection circleDetection = new CircleDetection(this);
    boolean containsCircle = circleDetection.detect();

    columnTableValueElement = oldColumn;
    // Returns the detected circle path, or an empty list when no circle was found.
    return containsCircle ? circleDetection.getCirclePath() : Collections.<CircleNode>emptyList();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public ValueSourceConfiguration getValueSourceConfiguration() {
    return valueSourceConfiguration;
  }

  @Override
  protected void doKill(final DOMExecutionContext untypedContext) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected UIConfigurationTab createConfigurationTab(final DOMUIContext uiContext,
                                                      final DOMDPSectionModel model,
                                                      final DOMGUIController.Mode mode) {
    // Builds the configuration tab from the panel config below, in which the text option is turned
    // off.
    return new UIConfigurationTab(uiContext, model, createUIConfigurationPanelConfig(), mode);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
    return new UIConfigurationPanelConfig().showText(false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected DOMEditController createEditController() {
    return new EditController(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected AbstractDashboardBuilder createDashboardBuilder() {
    return new PivotTableBuilder(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doFillXMLElement(final LNElement element) {
    // Each reference and ID is written only when it is non-null. The attribute names must match
    // the ones read in importReferences.
    super.doFillXMLElement(element);
    if (rowTableValueElement != null) {
      element.setAttribute("rowScriptTableElementUUID", XMLUtil.toString(rowTableValueElement.getElementID()));
    }
    if (columnTableValueElement != null) {
      element.setAttribute("columnScriptTableElementUUID", XMLUtil.toString(columnTableValueElement.getElementID()));
    }
    if (valuesTableValueElement != null) {
      element.setAttribute("valuesScriptTableElementUUID", XMLUtil.toString(valuesTableValueElement.getElementID()));
    }
    if (rowID != null) {
      element.setAttribute("rowID", XMLUtil.toString(rowID));
    }
    if (columnID != null) {
      element.setAttribute("columnID", XMLUtil.toString(columnID));
    }
    if (valueID != null) {
      element.setAttribute("valueID", XMLUtil.toString(valueID));
    }
  }

  private void setValuesTable(final DOMUIContext uiContext, final TableValueElement tableValueElement) {
    // Choosing a new values table invalidates every column name, so all three IDs are reset before
    // the change is announced.
    valuesTableValueElement = tableValueElement;
    columnID = null;
    rowID = null;
    valueID = null;
    nodeChanged(uiContext);
  }

  private void setColumnID(final DOMUIContext uiContext, final String columnID) {
    this.columnID = columnID;
    nodeChanged(uiContext);
  }

  private void setRowID(final DOMUIContext uiContext, final String rowID) {
    this.rowID = rowID;
    nodeChanged(uiContext);
  }

  private void setValueID(final DOMUIContext uiContext, final String valueID) {
    this.valueID = valueID;
    nodeChanged(uiContext);
  }

  private List<TableValueElement> getDimensions() {
    // Returns a two-element list in the order row, column. Either entry may be null, and
    // setDimensions reads the list back by the same positions.
    final ArrayList<TableValueElement> dimensions = new ArrayList<>();
    dimensions.add(rowTableValueElement);
    dimensions.add(columnTableValueElement);
    return dimensions;
  }

  private List<String> setDimensions(final DOMUIContext uiContext, final List<TableValueElement> dimensions) {
    // An empty list changes nothing, and a list of size one sets only the row table. For example,
    // the list [T] sets the row table to T and keeps the current column table. Entries after the
    // second are ignored.
    if (!dimensions.isEmpty()) {
      rowTableValueElement = dimensions.get(0);
    }
    if (dimensions.size() > 1) {
      columnTableValueElement = dimensions.get(1);
    }
    nodeChanged(uiContext);
    // Names DIMENSION_LIST as the entry whose display needs refreshing.
    return Collections.singletonList(EditController.DIMENSION_LIST);
  }

  private void importReferences(final LNElement element, final DOMImportExportHandler importHandler) {
    // The target node may not exist yet during import. The handler calls each setter later, once
    // the node with that UUID is available, and the setter casts the target to TableValueElement.
    final UUID rowUUID = XMLUtil.getUUIDOrNull(element, "rowScriptTableElementUUID");
    if (rowUUID != null) {
      importHandler.addReferenceSetter(rowUUID, new DOMImportExportHandler.DefaultReferenceSetter() {
        @Override
        public void setReference(DOMNode target) {
          rowTableValueElement = (TableValueElement) target;
        }
      });
    }

    final UUID columnUUID = XMLUtil.getUUIDOrNull(element, "columnScriptTableElementUUID");
    if (columnUUID != null) {
      importHandler.addReferenceSetter(columnUUID, new DOMImportExportHandler.DefaultReferenceSetter() {
        @Override
        public void setReference(DOMNode target) {
          columnTableValueElement = (TableValueElement) target;
        }
      });
    }

    final UUID valuesUUID = XMLUtil.getUUIDOrNull(element, "valuesScriptTableElementUUID");
    if (valuesUUID != null) {
      importHandler.addReferenceSetter(valuesUUID, new DOMImportExportHandler.DefaultReferenceSetter() {
        @Override
        public void setReference(DOMNode target) {
          valuesTableValueElement = (TableValueElement) target;
        }
      });
    }

    // An empty attribute leaves the ID null, which matches export, where null IDs are not written
    // at all.
    final String rowIDString = XMLUtil.getString(element, "rowID");
    if (!rowIDString.isEmpty()) {
      rowID = rowIDString;
    }
    final String columnIDString = XMLUtil.getString(element, "columnID");
    if (!columnIDString.isEmpty()) {
      columnID = columnIDString;
    }
    final String valueIDString = XMLUtil.getString(element, "valueID");
    if (!valueIDString.isEmpty()) {
      valueID = valueIDString;
    }
  }

  private List<String> getDataColumnNames() {
    // Returns the column names of the values table in metadata order. The result is empty when no
    // table is referenced or the table has no value.
    if (valuesTableValueElement != null) {
      ScriptTable table = valuesTableValueElement.getValue();
      if (table != null) {
        ArrayList<String> list = new ArrayList<>();
        for (final DataColumn column : (List<DataColumn>) (List) table.getMetaData().getDataColumnList()) {
          list.add(column.getColumnName());
        }
        return list;
      }
    }
    return Collections.emptyList();
  }

  public String getColumnID() {
    return columnID;
  }

  public String getRowID() {
    return rowID;
  }

  public String getValueID() {
    return valueID;
  }

  @Nullable
  private DataColumn findColumn(TableValueElement dimension, String dimensionId) {
    // Returns the first column whose name equals dimensionId. It returns null when the dimension,
    // its value or a matching column is missing. A null dimensionId never matches.
    if (dimension != null) {
      ScriptTable table = dimension.getValue();
      if (table != null) {
        for (final DataColumn column : (List<DataColumn>) (List) table.getMetaData().getDataColumnList()) {
          if (column.getColumnName().equals(dimensionId)) {
            return column;
          }
        }
      }
    }
    return null;
  }

  private void validateDataTypes(List<Data> errors, TableValueElement dimension, final String dimensionId) {
    // A negative key column from getPrimaryKeyColumn means the key is missing or ambiguous, which
    // validateDimensionTable reports. This check then does nothing.
    ScriptTable dimensionTable = dimension.getValue();
    if (dimensionTable != null) { // don't bother with error messages - it's validated elsewhere
      int dimensionKeyColumn = ScriptTableUtil.getPrimaryKeyColumn(dimensionTable);
      if (dimensionKeyColumn >= 0) {
        UserDefinedDataType dimensionDataType = dimensionTable.getMetaData().getDataType(dimensionKeyColumn);
        DataColumn valueColumn = findColumn(valuesTableValueElement, dimensionId);
        // Reports an error when the values table has no column named dimensionId, or when that
        // column's type differs from the type of the dimension's key column. Util.equals is used
        // so that null data types can be compared.
        if (valueColumn == null || !Util.equals(valueColumn.getDataType(), dimensionDataType)) {
          errors.add(UIText.textDE("Die Datentypen der Wertetabelle '%1' und der Dimensionstabelle '%2' stimmen nicht überein!")
              .param("%1", Text.valueOf(valuesTableValueElement.toString()))
              .param("%2", Text.valueOf(dimension.toString()))
              .build());
        }
      }
    }
  }

  private void validateDimensionTable(List<Data> errors, ScriptTable dimensionTable, final TableValueElement tableValueElement) {
    // A table without columns is reported on its own, and the primary key check is skipped for it.
    if (dimensionTable.getMetaData().getColumnCount() == 0) {
      errors.add(UIText.textDE("In der Tabelle '%1' sind keine Spalten definiert!")
          .param("%1", Text.safeValueOf(tableValueElement.toString()))
          .build());
    } else {
      int primaryKeyColumn = ScriptTableUtil.getPrimaryKeyColumn(dimensionTable);
      // -2: no primary key column, -1: more than one primary key column
      if (primaryKeyColumn == -2) {
        errors.add(UIText.textDE("Die Dimensionstabelle '%1' muss mindestens eine Primärschlüsselspalte enthalten!")
            .param("%1", Text.valueOf(tableValueElement.toString()))
            .build());
      } else if (primaryKeyColumn == -1) {
        errors.add(UIText.textDE("Die Dimensionstabelle '%1' muss genau eine Primärschlüsselspalte enthalten!")
            .param("%1", Text.valueOf(tableValueElement.toString()))
            .build());
      }
    }
  }

  private void validateRows(List<Data> errors) {
    // A missing reference and a reference without a table value produce the same message. Only a
    // present table goes on to the structural checks.
    if (rowTableValueElement == null) {
      errors.add(UIText.DE("Bitte wählen Sie eine Dimension für die Zeilen der Pivot-Tabelle!"));
    } else {
      ScriptTable table = rowTableValueElement.getValue();
      if (table == null) {
        errors.add(UIText.DE("Bitte wählen Sie eine Dimension für die Zeilen der Pivot-Tabelle!"));
      } else {
        validateDimensionTable(errors, table, rowTableValueElement);
      }
    }
  }

  private void validateColumns(List<Data> errors) {
    // Mirrors validateRows for the column dimension and its own message.
    if (columnTableValueElement == null) {
      errors.add(UIText.DE("Bitte wählen Sie eine Dimension für die Spalten der Pivot-Tabelle!"));
    } else {
      ScriptTable table = columnTableValueElement.getValue();
      if (table == null) {
        errors.add(UIText.DE("Bitte wählen Sie eine Dimension für die Spalten der Pivot-Tabelle!"));
      } else {
        validateDimensionTable(errors, table, columnTableValueElement);
      }
    }
  }

  private void validateValues(List<Data> errors) {
    // Without a values table, none of the three IDs is checked. With one, each missing ID is
    // reported separately. The type comparison for rows or columns runs only when that ID and its
    // dimension table are both set.
    if (valuesTableValueElement == null) {
      errors.add(UIText.DE("Bitte wählen Sie eine Wertetabelle!"));
    } else {
      if (rowID == null) {
        errors.add(UIText.DE("Bitte geben Sie die Zeilen der Wertetabelle an!"));
      } else if (rowTableValueElement != null) {
        validateDataTypes(errors, rowTableValueElement, rowID);
      }
      if (columnID == null) {
        errors.add(UIText.DE("Bitte geben Sie die Spalten der Wertetabelle an!"));
      } else if (columnTableValueElement != null) {
        validateDataTypes(errors, columnTableValueElement, columnID);
      }
      if (valueID == null) {
        errors.add(UIText.DE("Bitte geben Sie die Werte der Wertetabelle an!"));
      }
    }
  }

  /**
   * Maps three entry keys to this element's state. Any other key is handed to the superclass. The
   * private constructor limits creation to createEditController.
   */
  public static class EditController extends AbstractDashboardElement.AbstractDashboardEditController<PivotTableElement> {

    public static final String DIMENSION_LIST = "keyDimensionList";
    public static final String VALUES_TABLE = "keyValuesTable";
    public static final String DATA_COLUMN_LIST = "keyDataColumnList";

    private EditController(PivotTableElement element) {
      super(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object doGetValue(DOMUIContext uiContext, PivotTableElement element, String entryID) {
      // DIMENSION_LIST returns the row and column tables, and VALUES_TABLE returns a one-element
      // list with the values table and its three IDs. DATA_COLUMN_LIST returns the column names of
      // the values table.
      if (entryID.equals(DIMENSION_LIST)) {
        return element.getDimensions();
      } else if (entryID.equals(VALUES_TABLE)) {
        final ArrayList<PivotValuesListEditorModel.ValueTableContainer> valuesTable = new ArrayList<>();
        valuesTable.add(new PivotValuesListEditorModel.ValueTableContainer(element.getValuesTableValueElement(),
            element.getRowID(), element.getColumnID(), element.getValueID()));
        return valuesTable;
      } else if (entryID.equals(DATA_COLUMN_LIST)) {
        return element.getDataColumnNames();
      }

      return super.doGetValue(uiContext, element, entryID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> doSetValue(DOMUIContext uiContext, PivotTableElement element, String entryID, Object value) {
      // The value must be a list of TableValueElement in row, column order. The returned list
      // names the entries that need refreshing.
      if (entryID.equals(DIMENSION_LIST)) {
        return element.setDimensions(uiContext, (List<TableValueElement>) value);
      } else if (entryID.equals(VALUES_TABLE)) {
        // Only the first container is read, so the list must hold at least one entry.
        final PivotValuesListEditorModel.ValueTableContainer valuesTableContainer
            = ((List<PivotValuesListEditorModel.ValueTableContainer>) value).get(0);
        boolean refresh = false;
        // The table is applied first, because setValuesTable clears all three IDs. The following
        // comparisons then see null and reapply the container's IDs. For example, switching from
        // table A to B with IDs "r", "c", "v" clears them all and then sets each one again.
        if (!Util.equals(element.getValuesTableValueElement(), valuesTableContainer.getTableValueElement())) {
          element.setValuesTable(uiContext, valuesTableContainer.getTableValueElement());
          refresh = true;
        }
        if (!Util.equals(element.getValueID(), valuesTableContainer.getValueID())) {
          element.setValueID(uiContext, valuesTableContainer.getValueID());
          refresh = true;
        }
        if (!Util.equals(element.getColumnID(), valuesTableContainer.getColumnID())) {
          element.setColumnID(uiContext, valuesTableContainer.getColumnID());
          refresh = true;
        }
        if (!Util.equals(element.getRowID(), valuesTableContainer.getRowID())) {
          element.setRowID(uiContext, valuesTableContainer.getRowID());
          refresh = true;
        }

        // The VALUES_TABLE refresh is requested only when at least one part differed. Each setter
        // call also fires its own nodeChanged.
        if (refresh) {
          return Collections.singletonList(VALUES_TABLE);
        } else {
          return Collections.emptyList();
        }
      }

      return super.doSetValue(uiContext, element, entryID, value);
    }
  }

  /**
   * Static creation entry for this node type. getTypeName and getSymbol above return the same text
   * and symbol as their own literals.
   */
  public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<>(
      PivotTableElement.class, UIText.DE("Pivot-Tabelle"), Symbol.PIVOT_TABLE_16);
}
