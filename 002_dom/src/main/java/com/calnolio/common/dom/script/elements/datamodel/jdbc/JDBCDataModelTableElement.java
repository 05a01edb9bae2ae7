/*
 * Models one table of a JDBC data model: its column definitions with data types, the example rows
 * kept alongside them, and the index statements issued for it. The column configuration lives in a
 * ColumnMetaData, and a fresh DataRowMetaData is derived from it on each request; every example
 * row is built against that derived layout. Column edits reach the node through updateColumns or
 * through the DataColumnsOperation, and either path reshapes or drops the example rows so they
 * follow the new layout. XML import reads the columns at construction but defers decoding the
 * example rows to an import finalizer, and doFillXMLElement writes rows back by column index. The
 * nested edit controller exposes column and example data as named operations and builds the node's
 * context menu.
 */
package com.calnolio.common.dom.script.elements.datamodel.jdbc;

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
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDatatypeRootNode;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.DynamicDataTypeBuilder;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.sections.datamodel.JDBCDataModelTableDPSection;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ValueListCapable;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.constraints.UnrestrictedDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Table definition node of a JDBC data model. Defines the table columns with
 * their data types and holds example data rows.
 */
public class JDBCDataModelTableElement extends ScriptElement implements ValueListCapable, DOMNodeListener {

  /**
   * Replaced as a whole by readXML and updateColumns. getMetaData and getDataColumns derive a new
   * DataRowMetaData from it on every call.
   */
  private ColumnMetaData columnMetaData = new ColumnMetaData();
  /**
   * The same list instance is returned by getRowList and getExampleRows, so callers editing it
   * change this node's state directly. It is cleared whenever updateColumns replaces the columns.
   */
  private List<MutableInputDataRow> exampleRows = new ArrayList<>();
  /**
   * Created lazily by getEditController and kept for the node's lifetime.
   */
  private DOMEditController editController;

  public JDBCDataModelTableElement() {
  }

  /**
   * Columns are available once readXML returns. Example rows are added only later, when the import
   * finalizer registered there runs.
   */
  public JDBCDataModelTableElement(DOMImportExportHandler importExportHandler, LNElement element) {
    super(importExportHandler, element);
    readXML(importExportHandler, element);
  }

  /**
   * @return all columns of this table node
   */
  public List<DataColumn> getDataColumns() {
    // The wrapper is read-only, but it covers a list taken from freshly derived meta data, so it
    // never reflects later column changes.
    return Collections.unmodifiableList(columnMetaData.createDataRowMetaData().getDataColumnList());
  }

  @Override
  public DataRowMetaData getMetaData() {
    return columnMetaData.createDataRowMetaData();
  }

  /**
   * @return the column meta data of this table node
   */
  public ColumnMetaData getColumnMetaData() {
    return columnMetaData;
  }

  /**
   * @return the example data rows of this table, if any
   */
  @Override
  public List<MutableInputDataRow> getRowList() {
    return exampleRows;
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Tabellendefinition");
  }

  @Override
  public void validateNode(List<Data> validationMessages) {
    super.validateNode(validationMessages);

    if (columnMetaData.getColumnList().isEmpty()) {
      validationMessages.add(UIText.DE("Bitte legen Sie mindestens eine Spalte an!"));
    }

    // The empty-name message is added at most once, however many columns lack a name. The data
    // type message below is added once per offending column.
    boolean emptyNameError = false;

    for (ColumnConfiguration config : columnMetaData.getColumnList()) {
      if (!emptyNameError && StringUtil.isEmpty(config.getColumnName())) {
        validationMessages.add(UIText.DE("Bitte geben Sie jeder Spalte einen Namen!"));
        emptyNameError = true;
      }

      // A column whose builder resolves to the Unknown base type gets its own message, with the
      // column name filled in for %1.
      if (config.getDataTypeBuilder().getDataType().getBaseDataType().equals(Unknown.TYPE)) {
        validationMessages.add(UIText.textDE("Bitte wählen Sie einen gültigen Datentyp für die Spalte '%1'!")
            .param("%1", Text.safeValueOf(config.getColumnName()))
            .build());
      }
    }
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.TABLE_16;
  }

  @Override
  public int getRowFormatID() {
    return Resources.FORMAT_CONTENT_BLUE;
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    return new JDBCDataModelTableDPSection(context, model, mode);
  }

  @Override
  public DOMEditController getEditController() {
    // Built on first use, so each node holds one controller.
    if (editController == null) {
      editController = new JDBCDataModelTableEditController(this);
    }
    return editController;
  }

  /**
   * @return the JDBC data model element the table belongs to (null if this
   * node isn't contained in a JDBC data model element)
   */
  public JDBCDataModelElement getJDBCDataModelElement() {
    AbstractDOMNode parent = getParent();
    // Walks up the ancestors and stops at the first JDBCDataModelElement. It yields null when the
    // root is passed without a match.
    while (parent != null && !(parent instanceof JDBCDataModelElement)) {
      parent = parent.getParent();
    }
    return (JDBCDataModelElement)parent;
  }

  public void clearExampleData() {
    exampleRows.clear();
  }

  public void addExampleDataRow(MutableInputDataRow row) {
    // Rows are accepted only when at least one column exists. The given row is loaded into a new
    // row shaped by the current meta data, so the caller's instance is not the one stored.
    if (!columnMetaData.toColumnList().isEmpty()) {
      MutableInputDataRow exampleRow = new MutableInputDataRow(getMetaData());
      exampleRow.load(row);
      exampleRows.add(exampleRow);
    }
  }

  /**
   * Creates all table indices (see {@link TableIndexElement}) of this table in the given connection.
   *
   * @param processLogger the process logger
   * @param connection the connection to access the database where the table is created
   * @param tableName the actual name of the table
   * @throws UserAbortedException if the user aborted the operation
   */
  public void createTableIndices(ProcessLogger processLogger, JDBCConnection connection, String tableName) throws SQLException, UserAbortedException {
    // Filters the node's tree iterator down to TableIndexElement instances and executes their
    // statements in iteration order. Nothing is caught, so an SQLException from one statement
    // skips all the remaining indices.
    Iterator indexIterator = new IteratorUtil.ClassFilterIterator(getTreeIterator(), TableIndexElement.class);
    while (indexIterator.hasNext()) {
      String indexStatement = ((TableIndexElement) indexIterator.next()).createIndexStatement(tableName);
      connection.executeStatement(processLogger, indexStatement);
    }
  }

  @Override
  public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parentNode) {
    // Marks this node as changed only when the column meta data reports that the removed node
    // affected it.
    if (columnMetaData.nodeKilled(killedNode)) {
      nodeChanged(context);
    }
  }

  @Override
  public void subjectChanged(DOMExecutionContext context, Subject subject) {
    nodeChanged(context);
  }

  @Override
  public void register(Set<Subject> subjects) {
    // The subjects this node listens to come from the column meta data, which leads to
    // subjectChanged calls.
    columnMetaData.register(subjects);
  }

  /**
   * Sets a node to synchronize its data with a new {@link DataRowMetaData} instance.
   * @param context session
   * @param newMetaData the new meta data
   */
  void updateColumns(DOMUIContext context, DataRowMetaData newMetaData) {
    // Does nothing when the derived meta data already equals the new one. Otherwise each new
    // column gets a configuration through up to four steps, tried in order, and the first that
    // applies wins.
    if (!Util.equals(columnMetaData.createDataRowMetaData(), newMetaData)) {
      //check whether data types of already existing columns were modified
      ColumnMetaData oldMetaData = columnMetaData;
      List<ColumnConfiguration> updatedColumnList = new ArrayList<>(newMetaData.getColumnCount());
      for (DataColumn col : newMetaData.getDataColumnList()) {
        boolean processed = false;

        // if dynamic data type has not been changed, keep it with the new column name
        UserDefinedDataType dataType = col.getDataType();
        // Step one applies when the old meta data has a column of the same name with a
        // DynamicDataTypeBuilder whose type equals the new type. That builder is then reused, so
        // its link to a user-defined type survives.
        if (oldMetaData.containsColumn(col.getColumnName())
            && oldMetaData.getDataTypeBuilder(col.getColumnName()) instanceof DynamicDataTypeBuilder) {
          DynamicDataTypeBuilder dynamicDataTypeBuilder = (DynamicDataTypeBuilder)oldMetaData.getDataTypeBuilder(col.getColumnName());
          if (dataType.equals(dynamicDataTypeBuilder.getDataType())) {
            ColumnConfiguration columnCfg = new ColumnConfiguration(col);
            columnCfg.setDataTypeBuilder(dynamicDataTypeBuilder);
            updatedColumnList.add(columnCfg);
            processed = true;
          }
        }

        // fall back to unrestricted template with the new column name
        if (!processed) {
          // Step two applies when the type carries an UnrestrictedDataConstraint; the column then
          // gets a plain configuration built from the DataColumn.
          if (dataType.getConstraints() instanceof UnrestrictedDataConstraint) {
            updatedColumnList.add(new ColumnConfiguration(col));
            processed = true;
          }
        }

        // check whether there is an existing UserDefinedDataTypeElement that we can use
        // create one if there isn't
        if (!processed) {
          // The formatted type text is used as the element name to look up or create under the
          // user-defined data type root.
          String name = dataType.format(BaseLocaleManager.getDataFormatContext()).stringValue();

          AbstractDOMRootNode domRoot = context.getCurrentDOMSection().getCurrentDOMRoot();
          UserDefinedDatatypeRootNode userDefinedDataTypes = domRoot.getChildByClassType(UserDefinedDatatypeRootNode.class);
          Iterator<AbstractDOMNode> udtIterator = userDefinedDataTypes.getTreeIterator();
          while(udtIterator.hasNext()) {
            AbstractDOMNode node = udtIterator.next();
            // Names are compared in the root's selected language and DOM label, and the first
            // matching UserDefinedDataTypeElement is taken.
            if(node instanceof UserDefinedDataTypeElement && node.getElementName(domRoot.getSelectedLanguage().getID(), domRoot.getSelectedDOMLabel().getId()).equals(name)) {
              ColumnConfiguration columnCfg = new ColumnConfiguration(col);
              columnCfg.setDataTypeBuilder(new DynamicDataTypeBuilder((UserDefinedDataTypeElement)node));
              updatedColumnList.add(columnCfg);
              processed = true;
              break;
            }
          }

          if (!processed) {
            // The new type is named before it is attached and configured from the data type after
            // the structure change is signalled. The column then links to it through a
            // DynamicDataTypeBuilder.
            UserDefinedDataTypeElement generatedType = new UserDefinedDataTypeElement();
            generatedType.getEditController().setValue(context, "keyElementName", name);
            userDefinedDataTypes.addChild(context, generatedType);
            context.getCurrentDOMSection().structureChanged(true);

            generatedType.configureByDataType(dataType);
            ColumnConfiguration columnCfg = new ColumnConfiguration(col);
            columnCfg.setDataTypeBuilder(new DynamicDataTypeBuilder(generatedType));
            updatedColumnList.add(columnCfg);
          }
        }
      }

      // The old example rows follow the previous column layout, so they are dropped rather than
      // reshaped before listeners are notified.
      columnMetaData = new ColumnMetaData(updatedColumnList);
      exampleRows.clear();
      nodeChanged(context);
    }
  }

  @Override
  protected void doFillXMLElement(LNElement element) {
    element.addChild(columnMetaData.getXMLElement("ColumnMetaData"));

    for (MutableInputDataRow exampleRow : exampleRows) {
      LNElement exampleRowElement = new LNElement("DataRow");
      // Each row writes one Column element per configured column, with its index in "column" and
      // the encoded value in "data". readXML reads these back by that index.
      for (int i = 0; i < columnMetaData.getColumnCount(); i++) {
        LNElement rowColumn = new LNElement("Column");
        rowColumn.setAttribute("column", XMLUtil.toString(i));
        LNElement rowColumnValue = new LNElement("DataValue");
        rowColumnValue.setAttribute("data", Encodings.encodeToXML(exampleRow.getData(i)));
        rowColumn.addChild(rowColumnValue);
        exampleRowElement.addChild(rowColumn);
      }
      element.addChild(exampleRowElement);
    }
  }

  @Override
  protected DOMVersion getLeastAvailableElementVersion() {
    return DOMVersion.V2013_10;
  }

  public static class JDBCDataModelTableEditController extends AbstractDOMLeafEditController<JDBCDataModelTableElement> {

    public static final String DATA_COLUMNS = "dataColumns";
    public static final String EXAMPLE_DATA = "exampleData";

    public JDBCDataModelTableEditController(JDBCDataModelTableElement domNode) {
      super(domNode);
      // DATA_COLUMNS and EXAMPLE_DATA are the keys that the operations' setValue methods return to
      // report which properties changed.
      registerEditControllerOperation(DATA_COLUMNS, new DataColumnsOperation());
      registerEditControllerOperation(EXAMPLE_DATA, new ExampleDataOperation());
    }

    @Override
    protected UserActionList doGetUserActionList(JDBCDataModelTableElement domNode, DOMExplorerDetailSection explorerDetailPane) {
      final UserActionList actionList = new UserActionList();

      // The "Neu" submenu offers only the creation of a TableIndexElement child, and paste
      // likewise accepts only TableIndexElement nodes.
      final UserActionList subMenu = new UserActionList(UIText.DE("Neu"));
      subMenu.add(new DOMUserActions.NewNodeUserAction(explorerDetailPane, domNode, TableIndexElement.NEW_NODE_CONFIGURATION));
      actionList.addChildren(subMenu);
      actionList.addSeparator();

      actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailPane, domNode, true));
      actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailPane, domNode, false));
      actionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailPane, domNode));
      actionList.add(new DOMUserActions.PasteUserAction(explorerDetailPane, domNode, TableIndexElement.class));
      actionList.add(new DOMUserActions.DeleteNodeUserAction(explorerDetailPane, domNode));

      actionList.addSeparator();

      actionList.add(new DOMUserActions.RenameUserAction(explorerDetailPane, domNode));

      return actionList;
    }
  }

  private static class DataColumnsOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCDataModelTableElement, List<ColumnConfiguration>> {
    @Override
    public List<String> setValue(DOMUIContext domuiContext, JDBCDataModelTableElement node, List<ColumnConfiguration> columnConfigurations) {
      // Works on the node's own column list, which getValue hands out directly, so edits made to
      // that list are what get synced. Example rows are then rebuilt to the new layout, and both
      // keys are returned because both properties changed.
      node.getColumnMetaData().syncColumnData();
      node.rebuildExampleRows();
      node.nodeChanged(domuiContext);
      return Arrays.asList(JDBCDataModelTableEditController.DATA_COLUMNS, JDBCDataModelTableEditController.EXAMPLE_DATA);
    }

    @Override
    public List<ColumnConfiguration> getValue(DOMUIContext domuiContext, JDBCDataModelTableElement node) {
      return node.getColumnMetaData().getColumnList();
    }
  }

  private static class ExampleDataOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCDataModelTableElement, List<MutableInputDataRow>> {
    @Override
    public List<String> setValue(DOMUIContext domuiContext, JDBCDataModelTableElement node, List<MutableInputDataRow> domInputDataRows) {
      // The rows are the live list from getValue, so this only announces the change and reports
      // EXAMPLE_DATA.
      node.nodeChanged(domuiContext);
      return Collections.singletonList(JDBCDataModelTableEditController.EXAMPLE_DATA);
    }

    @Override
    public List<MutableInputDataRow> getValue(DOMUIContext domuiContext, JDBCDataModelTableElement node) {
      return node.getExampleRows();
    }
  }

  /**
   * For internal use only. Access to the rows is exposed by getRowList().
   */
  private List<MutableInputDataRow> getExampleRows() {
    return exampleRows;
  }

  /**
   * Rebuild example rows so that their column count matches
   * the current data row length requested by column meta data
   */ 
  private void rebuildExampleRows() {
    // A snapshot is needed because the same list is cleared and refilled; each old row is loaded
    // into a row built on the current meta data.
    List<MutableInputDataRow> oldRows = new ArrayList<>(exampleRows);
    exampleRows.clear();
    for (MutableInputDataRow oldRow : oldRows) {
      MutableInputDataRow newRow = new MutableInputDataRow(getMetaData());
      newRow.load(oldRow);
      exampleRows.add(newRow);
    }
  }

  private void readXML(DOMImportExportHandler importExportHandler, LNElement element) {
    // Columns must be read first, because the finalizer below builds every row from getMetaData.
    columnMetaData = new ColumnMetaData(importExportHandler, element.getChild("ColumnMetaData"));

    final List<LNElement> dataRowElements = element.getChildren("DataRow");
    // Decoding runs in an import finalizer, so the meta data is taken when the finalizer runs
    // rather than during construction. Rows are appended to any rows already in the list.
    importExportHandler.addImportFinalizer((context, topLevelNodeList) -> {
      for (LNElement dataRowElement : dataRowElements) {
        MutableInputDataRow row = new MutableInputDataRow(JDBCDataModelTableElement.this.getMetaData());
        List<LNElement> columnElements = dataRowElement.getChildren("Column");
        for (LNElement columnElement : columnElements) {
          // Values are placed by the stored index, not by element order, matching what
          // doFillXMLElement writes.
          int column = XMLUtil.getInteger(columnElement, "column");
          LNElement dataValue = columnElement.getChild("DataValue");
          try {
            row.set(column, Encodings.tryDecodeFromXML(XMLUtil.getString(dataValue, "data"), Data.class));
          } catch (DecodingException decE) {
            // A value that cannot be decoded is rethrown unchecked, which stops the finalizer and
            // leaves the remaining rows unread.
            throw new IllegalStateException(decE);
          }
        }
        exampleRows.add(row);
      }
    });
  }
}
