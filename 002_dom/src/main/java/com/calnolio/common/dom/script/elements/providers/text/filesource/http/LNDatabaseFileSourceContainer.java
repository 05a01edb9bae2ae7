/*
 * Configures an HTTP file source aimed at a database by adding an action type and, for cell-value
 * reads, a reference to a script table of lookup keys. Host with port, database name and session
 * id come from execution properties and are exposed through package-level getters. The action type
 * and table reference are read from and written to XML attributes, edited through the key-based
 * getValue/setValue, and validated so the table has the required key columns. When a result
 * container is built for a cell-value read with a data provider, the table rows go into the
 * request body as tab-separated UTF-8 text.
 */
package com.calnolio.common.dom.script.elements.providers.text.filesource.http;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.providers.text.FileSourceFactory;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPHeader;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.util.csv.CSVWriter;
import com.calnolio.lisa.util.csv.Data2CSVColumn;
import com.calnolio.lisa.util.csv.DateFormat;
import com.calnolio.lisa.util.csv.TimeFormat;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.EncodingUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LNDatabaseFileSourceContainer extends HTTPFileSourceContainer {

    /**
     * Property key for the action type; getValue and setValue match on it, and setValue returns it
     * as the changed key.
     */
    public static final String DATABASE_ACTION = "sourceDatabaseAction";

    /**
     * Property key for the cell-value key table reference.
     */
    public static final String CELL_VALUE_KEY_TABLE = "cellValueKeyTable";

    /**
     * Marked transient, so Java serialization skips it; updateByAndAddToExecutionProperties fills
     * it again, and fillXMLElement never writes it.
     */
    private transient String sessionId;

    private transient String httpHostWithPort;

    private transient String databaseName;

    /**
     * Default for instances built with the empty constructor; loadFromElement overwrites it from
     * XML.
     */
    private FileSourceFactory.DATABASE_ACTION_TYPE actionType = FileSourceFactory.DATABASE_ACTION_TYPE.READ_ELEMENT;

    private ScriptTableElement cellValueKeyTable;

    /**
     * Default constructor to create empty instances
     */
    public LNDatabaseFileSourceContainer() {

    }

    /**
     * The superclass reads its own state from the element first; loadFromElement then reads the
     * action type and queues the table reference for later resolution.
     */
    public LNDatabaseFileSourceContainer(DOMImportExportHandler ieHandler, LNElement element) {
        super(element);
        loadFromElement(ieHandler, element);
    }

    Object getActionType() {
        return actionType;
    }

    /**
     * Returns the keys whose values changed: empty when the type is unchanged, otherwise
     * DATABASE_ACTION, plus CELL_VALUE_KEY_TABLE when the new type is not READ_CELL_VALUES.
     * Example: READ_CELL_VALUES to READ_ELEMENT clears the table and returns both keys.
     */
    private List<String> setActionType(FileSourceFactory.DATABASE_ACTION_TYPE actionType) {
        if (this.actionType != actionType) {
            this.actionType = actionType;
            List<String> propertyKeysToClean = new ArrayList<>();
            propertyKeysToClean.add(DATABASE_ACTION);
            if (actionType != FileSourceFactory.DATABASE_ACTION_TYPE.READ_CELL_VALUES) {
                cellValueKeyTable = null;
                propertyKeysToClean.add(CELL_VALUE_KEY_TABLE);
            }
            return propertyKeysToClean;
        } else {
            return Collections.emptyList();
        }
    }

    private void setCellValueKeyTable(ScriptTableElement cellValueKeyTable) {
        this.cellValueKeyTable = cellValueKeyTable;
    }

    private ScriptTableElement getCellValueKeyTable() {
        return cellValueKeyTable;
    }

    @Override
    public void updateByAndAddToExecutionProperties(Map<String, Object> execProperties) {
        super.updateByAndAddToExecutionProperties(execProperties);
        // Missing entries yield null; a non-String value under these keys would throw
        // ClassCastException.
        httpHostWithPort = (String) execProperties.get("httpHostWithPort");
        databaseName = (String) execProperties.get("databaseName");
        sessionId = (String) execProperties.get("sessionID");
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        // Subscribes to the key table so that nodeKilled is called when that table node is
        // removed.
        subjects.add(cellValueKeyTable);
    }

    @Override
    public boolean nodeKilled(DOMExecutionContext execContext, AbstractDOMNode referencedNode, AbstractDOMNode replacementNode) {
        // Compared by identity; true is returned only when the table reference was cleared here.
        if (referencedNode == cellValueKeyTable) {
            cellValueKeyTable = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addValidationMessages(List<Data> errorMessageList) {
        super.addValidationMessages(errorMessageList);
        // Only the cell-value read needs a key table, so other action types skip these checks.
        if (actionType == FileSourceFactory.DATABASE_ACTION_TYPE.READ_CELL_VALUES) {
            if (cellValueKeyTable == null) {
                errorMessageList.add(UIText.DE("Bitte wählen Sie eine Tabelle aus!"));
            } else {
                // verify that it has the correct column names
                ScriptTable table = cellValueKeyTable.getValue();
                // A table element without a current value gets no column check.
                if (table != null) {
                    List<String> columnNames = new ArrayList<>();
                    for (DataColumn column : table.getMetaData().getDataColumnList()) {
                        columnNames.add(column.getColumnName());
                    }

                    String accountIdColumn = "AccountID";
                    String consElementIdColumn = "ConsolidationElementID";
                    String dataLevelIdColumn = "DataLevelID";
                    String adjustmentLevelIdColumn = "AdjustmentLevelID";

                    List<String> missingColumnNames = new ArrayList<>();
                    // List.remove(Object) drops only the first match and reports whether one was
                    // found, so a duplicated required column leaves one copy behind. Example:
                    // AccountID, AccountID, ConsolidationElementID, DataLevelID gives missing
                    // [AdjustmentLevelID] and invalid [AccountID].
                    if (!columnNames.remove(accountIdColumn)) {
                        missingColumnNames.add(accountIdColumn);
                    }

                    if (!columnNames.remove(consElementIdColumn)) {
                        missingColumnNames.add(consElementIdColumn);
                    }

                    if (!columnNames.remove(dataLevelIdColumn)) {
                        missingColumnNames.add(dataLevelIdColumn);
                    }

                    if (!columnNames.remove(adjustmentLevelIdColumn)) {
                        missingColumnNames.add(adjustmentLevelIdColumn);
                    }

                    // remove next tables columns...
                    columnNames.remove("PartnerID");
                    // These optional columns are allowed but not required; removing an absent name
                    // does nothing, so only names outside both lists remain.
                    columnNames.remove("TransactionTypeID");
                    columnNames.remove("TransactionCurrencyID");
                    columnNames.remove("DisplayCurrencyID");
                    columnNames.remove("PeriodFrom");
                    columnNames.remove("PeriodTo");
                    columnNames.remove("Issue");
                    // One general message is added whenever anything is missing or left over,
                    // followed by a detail message for each non-empty list.
                    if (!(columnNames.isEmpty() && missingColumnNames.isEmpty())) {
                        // there are not allowed/invalid/redundant columns or there are missing columns
                        errorMessageList.add(UIText.DE("Die Wertabfragetabelle hat nicht das korrekte Spaltenformat!"));
                        if (!missingColumnNames.isEmpty()) {
                            errorMessageList.add(
                                    UIText.textDE("Fehlende Spaltenbezeichnungen: '%1'")
                                            .param("%1", Text.safeValueOf(missingColumnNames.toString())).build());
                        }
                        if (!columnNames.isEmpty()) {
                            errorMessageList.add(
                                    UIText.textDE("Ungültige Spaltenbezeichnungen: '%1'")
                                            .param("%1", Text.safeValueOf(columnNames.toString())).build());
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldHandleKey(String key) {
        // Adds DATABASE_ACTION to the keys the superclass already handles.
        return Util.equals(key, DATABASE_ACTION) || super.shouldHandleKey(key);
    }

    @Override
    public Object getValue(String key) {
        if (Util.equals(key, DATABASE_ACTION)) return getActionType();
        if (Util.equals(key, CELL_VALUE_KEY_TABLE)) return getCellValueKeyTable();
        return super.getValue(key);
    }

    @Override
    public List<String> setValue(String key, Object value) {
        // A change is applied only when the value differs; an equal value falls through to the
        // superclass.
        if (Util.equals(key, DATABASE_ACTION) && !Util.equals(getActionType(), value)) {
            // Any value that is not a DATABASE_ACTION_TYPE would throw ClassCastException here.
            setActionType((FileSourceFactory.DATABASE_ACTION_TYPE) value);
            return Collections.singletonList(DATABASE_ACTION);
        }
        if (Util.equals(key, CELL_VALUE_KEY_TABLE) && !Util.equals(getCellValueKeyTable(), value)) {
            setCellValueKeyTable((ScriptTableElement) value);
            return Collections.singletonList(CELL_VALUE_KEY_TABLE);
        }
        return super.setValue(key, value);
    }

    @Override
    public boolean isForcedProperty(String key) {
        // No key is forced for this container, whatever the superclass would report.
        return false;
    }

    @Override
    public void fillXMLElement(LNElement writeElement) {
        super.fillXMLElement(writeElement);
        // The enum constant name is stored, and loadFromElement parses it with valueOf, so
        // renaming a constant makes older XML unreadable.
        writeElement.setAttribute("databaseActionType", XMLUtil.toString(actionType.name()));
        if (cellValueKeyTable != null) {
            // The table is stored as its element ID; the attribute name must match the one
            // loadFromElement looks for.
            writeElement.setAttribute("cellValeKeyDataTableUUID", XMLUtil.toString(cellValueKeyTable.getElementID()));
        }
    }

    @Override
    public FileSourceContainer createResultContainer(PipelineEntryElement originatingElement, @Nullable ScriptExecutionContext execContext, @Nullable DOMVariableDataProvider dataProvider) {
        // The cast needs the superclass to return an instance of this class;
        // createContainerInstance below supplies one.
        LNDatabaseFileSourceContainer resultContainer = (LNDatabaseFileSourceContainer) super.createResultContainer(originatingElement, execContext, dataProvider);
        resultContainer.actionType = this.actionType;
        // The copy shares the same table node rather than a copy of it.
        resultContainer.cellValueKeyTable = this.cellValueKeyTable;
        // The body is built only when a data provider exists, the action is READ_CELL_VALUES and a
        // table is set; otherwise the result keeps what the superclass set.
        if (dataProvider != null && actionType == FileSourceFactory.DATABASE_ACTION_TYPE.READ_CELL_VALUES && cellValueKeyTable != null) {
            resultContainer.setHeaderEnabled(true);
            // Replaces any header list with this single Content-Type header.
            resultContainer.setHttpHeaderList(Collections.singletonList(new HTTPHeader("Content-Type", "charset=UTF-8")));
            resultContainer.setBodyEnabled(true);
            resultContainer.setBodyText(buildCellValuesCsv(dataProvider));
        }
        return resultContainer;
    }

    @Override
    protected LNDatabaseFileSourceContainer createContainerInstance() {
        return new LNDatabaseFileSourceContainer();
    }

    /**
     * These getters return null until updateByAndAddToExecutionProperties has run.
     */
    String getSessionId() {
        return sessionId;
    }

    String getHttpHostWithPort() {
        return httpHostWithPort;
    }

    String getDatabaseName() {
        return databaseName;
    }

    private void loadFromElement(DOMImportExportHandler ieHandler, LNElement readElement) {
        // valueOf throws IllegalArgumentException for a name that is not an enum constant.
        actionType = FileSourceFactory.DATABASE_ACTION_TYPE.valueOf(XMLUtil.getString(readElement, "databaseActionType"));
        if (XMLUtil.containsAttribute(readElement, "cellValeKeyDataTableUUID")) {
            // The handler calls the setter once the node with this UUID is loaded, so
            // cellValueKeyTable stays null during construction.
            ieHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(readElement, "cellValeKeyDataTableUUID"),
                new DOMImportExportHandler.DefaultReferenceSetter<ScriptTableElement>() {
                    @Override
                    public void setReference(ScriptTableElement reference) {
                        cellValueKeyTable = reference;
                    }
                });
        }
    }

    private String buildCellValuesCsv(@NotNull DOMVariableDataProvider dataProvider) {
        // Rows end with a newline and fields are separated by tabs, with "." as decimal separator,
        // year-month-day dates and hour-minute-second times.
        CSVWriter csvWriter = new CSVWriter("UTF-8", "\n", "\t", Collections.<String>emptyList(), true, false,
            new Data2CSVColumn("\t", "\n", ".", null, DateFormat.YYYY_MM_DD,
                TimeFormat.HH_MM_SS, false, null, false, "\\", true));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Closing the writer at the end of the try flushes the buffered text into outputStream;
        // calling toByteArray before that could lose data.
        try (
                PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)))) {
            csvWriter.openToWrite(writer);
            // The table is looked up by element ID from the data provider, so the rows reflect the
            // runtime content at execution.
            ScriptTable table = dataProvider.getScriptTable(cellValueKeyTable.getElementID());
            csvWriter.addHeader(table.getMetaData(), true, false);
            // The header row is written first, then each table row in iteration order.
            table.forEach(csvWriter::addRow);
        }
        return EncodingUtil.fromByteArrayUTF8(outputStream.toByteArray());
    }

}
