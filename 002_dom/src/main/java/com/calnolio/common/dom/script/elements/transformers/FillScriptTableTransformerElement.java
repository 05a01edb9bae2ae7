/*
 * Defines a pipeline transformer that copies each incoming data row into a selected script table
 * and passes the row on unchanged. At design time the element keeps a reference to a
 * ScriptTableElement, a clearTable flag and a set of column names. In all-columns mode that set is
 * recomputed as the input columns that also exist in the table; otherwise it holds the user's
 * choice, pruned when either side loses a column. At run time createDataRowTransformer builds a
 * transformer whose init, transform and flush must run in that order: init looks up the live
 * table, transform appends rows, and flush stores the table back in the data provider. The nested
 * EditController exposes the four properties to the UI, and the XML methods persist them, with the
 * table reference resolved only after import.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.FillScriptTableTransformerElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fill a script table with the content of the data rows of the pipeline.
 *
 */
public class FillScriptTableTransformerElement extends AbstractPipelineTransformerElement {

    /**
     * Configuration object for creating new nodes of this type for user actions.
     */
    public static final DOMUserActions.NewNodeConfiguration<FillScriptTableTransformerElement> NEW_NODE_CONFIGURATION;

    static {
        // Uses the same cascading icon that doGetSymbol returns, so the "new node" entry and the
        // placed node look alike.
        NEW_NODE_CONFIGURATION =
                new DOMUserActions.NewNodeConfiguration<FillScriptTableTransformerElement>(
                        FillScriptTableTransformerElement.class,
                        UIText.DE("Tabelle (DE:Darstellung)"),
                        Symbol.createCascadingSymbol(Symbol.BII_TABLE_SQL, Symbol.SMALL_IMPORT));
    }

    /**
     * The selected table node; null until one is chosen, and reset to null by nodeKilled when that
     * node is removed.
     */
    private ScriptTableElement scriptTable;
    private boolean clearTable;
    /**
     * Defaults to true for new elements; readFromXML overwrites it on import.
     */
    private boolean useAllColumns = true;
    /**
     * In all-columns mode this mirrors the input/table column intersection; otherwise it is the
     * user's selection. It is final and handed out by reference through getColumnNames, so the
     * transformer and the edit controller see the same set.
     */
    private final Set<String> columnNames = new HashSet<String>();
    private final DOMEditController editController = new EditController(this);

    /**
     * Creates a new element with default parameters.
     */
    public FillScriptTableTransformerElement() {
    }

    /**
     * Import constructor. Field initializers have already run when super returns, so readFromXML
     * can fill columnNames and overwrite the defaults.
     */
    public FillScriptTableTransformerElement(DOMImportExportHandler importer, LNElement xmlElement) {
        super(importer, xmlElement);
        readFromXML(importer, xmlElement);
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return UIText.DE("Datensätze in Tabelle einfügen");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context,
                                           DOMDPSectionModel model,
                                           boolean tabbed,
                                           DOMGUIController.Mode mode,
                                           DOMGUIController.Options... options) {
        return new FillScriptTableTransformerElementDPSection(context, model, mode, options);
    }

    @Override
    public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger,
                                                       ClassLoader classLoader)
            throws ScriptExecutionException {
        // Dereferences the selected table element, so a transformer can only be built once a table
        // is chosen, which validateNode asks for.
        processLogger.setDebugDetails(
                TextBlock.safeValueOf("ScriptTable: " + scriptTable.toString()));
        // The current column name set is passed to the base transformer, which decides from it
        // which columns to copy at run time.
        return new AbstractInsertTableDataRowTransformer(processLogger, getColumnNames()) {

            // Built in init from the chosen columns; each row is reshaped to it before insertion.
            private DataRowMetaData outputMetaData;
            private DOMVariableDataProvider dataProvider;
            // The live runtime table, which shadows the outer field of the same name; the outer
            // element is reached with the qualified this to get the table's element ID.
            private ScriptTable scriptTable;

            @Override
            public void init(ScriptExecutionContext executionContext,
                             DataRowMetaData inputMetaData,
                             DataRowMetaData supplierMetaData)
                    throws ScriptExecutionException {
                dataProvider = executionContext.getDataProvider();
                // The runtime table is fetched from the data provider by the element's ID, not
                // from the design-time element, so each execution works on the provider's current
                // table.
                scriptTable = dataProvider.getScriptTable(
                        FillScriptTableTransformerElement.this.scriptTable.getElementID());
                try {
                    // The input and target table metadata go to the base class before
                    // getColumnNameListToUse is queried below.
                    doInit(inputMetaData, scriptTable.getMetaData());

                    List<DataColumn> dataColumns =
                            new ArrayList<DataColumn>(getColumnNameListToUse().size());
                    for (String columnName : getColumnNameListToUse()) {
                        // Column types come from the input metadata, not from the target table.
                        // For example, chosen column "Amount" typed as a number in the input
                        // yields a numeric DataColumn here.
                        dataColumns.add(
                                new DataColumn(columnName, inputMetaData.getDataType(columnName)));
                    }

                    try {
                        outputMetaData = new DataRowMetaData(dataColumns);

                        // The table is emptied once per run, before any row is added in transform,
                        // so the run replaces the table's content rather than appending to it.
                        if (clearTable) {
                            scriptTable.clear();
                        }
                    } catch (UserAbortedException e) {
                        throw wrapUserAborted(e);
                    }

                } catch (UserAbortedException e) {
                    throw new ScriptExecutionException(e);
                }
            }

            private static UserAbortedException wrapUserAborted(UserAbortedException e) {
                return e;
            }

            @Override
            public void transform(InputDataRow inputDataRow, OutputDataRow resultDataRow)
                    throws ScriptExecutionException {
                // A fresh row shaped by outputMetaData is filled from the input row for each call,
                // so the table gets its own row object rather than the pipeline's input row.
                MutableInputDataRow dataRow = new MutableInputDataRow(outputMetaData);
                dataRow.load(inputDataRow);
                scriptTable.add(dataRow);
                // The input row is forwarded unchanged, so this transformer only has a side effect
                // on the table and does not alter the pipeline data.
                resultDataRow.writeDirectly(inputDataRow);
            }

            @Override
            public void flush(OutputDataRow result) throws ScriptExecutionException {
                // Stores the filled table back under the same element ID it was read from in init.
                dataProvider.setScriptTable(FillScriptTableTransformerElement.this.scriptTable.getElementID(), scriptTable);
            }

            @Override
            public void cleanup(@Nullable Throwable throwable) throws Exception {
                // Drops the provider reference after the run; flush must not be called after
                // cleanup.
                dataProvider = null;
            }
        };
    }

    @Override
    public void validateNode(List<Data> validationReports) {
        super.validateNode(validationReports);

        // Checks run in order, and at most one report is added per call. A missing table is
        // reported; a table node without a value skips the column checks entirely.
        if (scriptTable == null) {
            validationReports.add(UIText.DE("Bitte wählen Sie eine Tabelle!"));
        } else {
            ScriptTable table = scriptTable.getValue();

            if (table != null) {
                DataRowMetaData dataRowMetaData = table.getMetaData();

                List<ColumnConfiguration> columnList = getInputMetaData().toColumnList();
                // For example, input columns A and B against table columns B and C: B matches, so
                // no mismatch is reported. A report about the column selection follows only if
                // useAllColumns is off and no column is selected.
                boolean noColumnNameMatch = true;

                for (ColumnConfiguration columnConfiguration : columnList) {
                    if (dataRowMetaData.containsColumn(columnConfiguration.getColumnName())) {
                        noColumnNameMatch = false;
                        break;
                    }
                }

                if (noColumnNameMatch) {
                    validationReports.add(
                    UIText.DE("Die Zieltabelle enthält keine Spaltennamen des Eingabeformats!"));
                } else if (!useAllColumns && columnNames.isEmpty()) {
                    validationReports.add(
                            UIText.DE("Bitte geben Sie mindestens eine Spalte an!"));
                }
            }
        }

    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        // Registers the selected table node as a subject of this node, so subjectChanged can
        // refresh the column names when it changes.
        subjects.add(scriptTable);
    }

    @Override
    public void nodeKilled(DOMExecutionContext domExecutionContext,
                           AbstractDOMNode node,
                           AbstractDOMNode node1) {
        super.nodeKilled(domExecutionContext, node, node1);

        // If the removed node is the selected table, setScriptTable clears the selection, empties
        // columnNames and signals the change.
        if (node.equals(scriptTable)) {
            setScriptTable(domExecutionContext, null);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext executionContext,
                               DOMNodeListener.Subject subject) {
        super.subjectChanged(executionContext, subject);

        refreshColumnNames();
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext executionContext) {

    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected Symbol doGetSymbol() {
        return Symbol.createCascadingSymbol(Symbol.BII_TABLE_SQL, Symbol.SMALL_IMPORT);
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        super.doFillXMLElement(xmlElement);
        // The table is stored by element ID under the attribute name "dataRowListElementID", which
        // readFromXML reads back.
        if (scriptTable != null) {
            xmlElement.setAttribute(
                    "dataRowListElementID", XMLUtil.toString(scriptTable.getElementID()));
        }
        xmlElement.setAttribute("useAllColumns", XMLUtil.toString(useAllColumns));
        xmlElement.setAttribute("clearTable", XMLUtil.toString(clearTable));

        // The ColumnNames child is always written, but its entries only in explicit mode. In
        // all-columns mode the set is rebuilt after import instead.
        final LNElement columnNamesElement = new LNElement("ColumnNames");
        xmlElement.addChild(columnNamesElement);
        if (!useAllColumns) {
            for (String columnName : columnNames) {
                final LNElement columnNameElement = new LNElement("ColumnName");
                columnNameElement.setAttribute("name", XMLUtil.toString(columnName));
                columnNamesElement.addChild(columnNameElement);
            }
        }
    }

    private void readFromXML(DOMImportExportHandler importer, LNElement xmlElement) {
        if (XMLUtil.containsAttribute(xmlElement, "dataRowListElementID")) {
            // The ID is resolved through the importer after the referenced node exists; until then
            // scriptTable stays null.
            importer.addReferenceSetter(
                    UUID.fromString(XMLUtil.getString(xmlElement, "dataRowListElementID")),
                    new DOMImportExportHandler.DefaultReferenceSetter() {
                        @Override
                        public void setReference(DOMNode domNode) {
                            scriptTable = (ScriptTableElement)domNode;
                        }
                    });
        }

        final LNElement columnNamesElement = xmlElement.getChild("ColumnNames");
        if (columnNamesElement != null) {
            // Each child's "name" attribute becomes one column name; duplicates collapse because
            // columnNames is a set.
            for (LNElement columnNameElement : (List<LNElement>) (List) columnNamesElement.getChildren()) {
                columnNames.add(XMLUtil.getString(columnNameElement, "name"));
            }
        }

        // Without the attribute, the mode follows the stored list. For example, two ColumnName
        // entries give useAllColumns false, and no entries give true.
        useAllColumns = XMLUtil.getBoolean(xmlElement, "useAllColumns", columnNames.isEmpty());

        clearTable = XMLUtil.getBoolean(xmlElement, "clearTable", false);

        // Column names are refreshed only once import is finished, because the table reference and
        // the input metadata are not yet available while reading.
        importer.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {
            @Override
            public void importFinished(DOMImportExportHandler.ImportType importType,
                                       AbstractDOMRootNode node) {
                refreshColumnNames();
            }
        });
    }

    private Set<String> getColumnNames() {
        return columnNames;
    }

    private ScriptTableElement getScriptTable() {
        return scriptTable;
    }

    private void setScriptTable(
            DOMExecutionContext context, @Nullable ScriptTableElement scriptTable) {
        // Re-selecting the same table (per Util.equals) is a no-op, so neither the columns nor
        // listeners are touched.
        if (!Util.equals(this.scriptTable, scriptTable)) {
            this.scriptTable = scriptTable;

            // Refreshing before nodeChanged means listeners already see the column set that
            // matches the new table.
            refreshColumnNames();

            nodeChanged(context);
        }
    }

    private boolean isUseAllColumns() {
        return useAllColumns;
    }

    /**
     * Returns the names of the properties that changed so the edit controller can report them; it
     * returns an empty list when the value is unchanged.
     */
    private List<String> setUseAllColumns(DOMExecutionContext context, boolean useAllColumns) {
        if (this.useAllColumns != useAllColumns) {
            final List<String> changedProperties = new ArrayList<String>();

            this.useAllColumns = useAllColumns;
            changedProperties.add(EditController.USE_ALL_COLUMNS);

            // The set is reset to every matching column whichever way the flag flips. For example,
            // switching from all-columns to explicit mode starts with all of input columns A and B
            // that the table has selected.
            selectAllColumnNames();
            changedProperties.add(EditController.COLUMN_NAMES);

            nodeChanged(context);
            return changedProperties;
        }
        return Collections.emptyList();
    }

    private void refreshColumnNames() {
        if (scriptTable != null) {
            // A table node without a value leaves columnNames as it is; only a missing table node
            // clears it.
            ScriptTable table = scriptTable.getValue();

            if (table != null) {
                DataRowMetaData dataRowMetaData = table.getMetaData();
                ColumnMetaData metaData = getInputMetaData();
                List<ColumnConfiguration> columnList = metaData.toColumnList();

                if (isUseAllColumns()) {
                    // In all-columns mode the set is rebuilt from scratch, keeping input columns
                    // that the table also has.
                    columnNames.clear();

                    for (ColumnConfiguration columnConfiguration : columnList) {
                        if (dataRowMetaData.containsColumn(columnConfiguration.getColumnName())) {
                            columnNames.add(columnConfiguration.getColumnName());
                        }
                    }
                } else {
                    // In explicit mode nothing is added. Names are removed through the iterator,
                    // which is what allows removing while looping, once either the table or the
                    // input no longer has that column.
                    for (Iterator<String> iterator = columnNames.iterator(); iterator.hasNext(); ) {
                        String columnName = iterator.next();
                        if (!dataRowMetaData.containsColumn(columnName)
                            || !metaData.containsColumn(columnName)) {

                            iterator.remove();
                        }
                    }
                }
            }
        } else {
            columnNames.clear();
        }
    }

    /**
     * Unlike refreshColumnNames, this ignores useAllColumns and always rebuilds the set as the
     * input/table intersection.
     */
    private void selectAllColumnNames() {
        if (scriptTable != null) {
            ScriptTable table = scriptTable.getValue();

            if (table != null) {
                DataRowMetaData dataRowMetaData = table.getMetaData();
                List<ColumnConfiguration> columnList = getInputMetaData().toColumnList();

                columnNames.clear();

                for (ColumnConfiguration columnConfiguration : columnList) {
                    if (dataRowMetaData.containsColumn(columnConfiguration.getColumnName())) {
                        columnNames.add(columnConfiguration.getColumnName());
                    }
                }
            }
        } else {
            columnNames.clear();
        }
    }

    public boolean isClearTable() {
        return clearTable;
    }

    /**
     * Signals nodeChanged only on an actual change, as the other setters do.
     */
    public void setClearTable(DOMExecutionContext context, boolean clearTable) {
        if (this.clearTable != clearTable) {
            this.clearTable = clearTable;
            nodeChanged(context);
        }
    }

    /**
     * Operations for editing properties of this node.
     *
     */
    public static final class EditController
            extends TransformerElement.TransformerElementEditController<FillScriptTableTransformerElement> {

        public static final String SCRIPT_TABLE_ELEMENT = "scriptTableElement";
        public static final String COLUMN_NAMES = "columnNames";
        public static final String USE_ALL_COLUMNS = "useAllColumns";
        public static final String CLEAR_TABLE = "clearTable";

        /**
         * Each operation is registered under the same key string that its setValue returns as the
         * changed property.
         */
        public EditController(final FillScriptTableTransformerElement element) {
            super(element);
            registerEditControllerOperation(SCRIPT_TABLE_ELEMENT, new ScriptTableOperation());
            registerEditControllerOperation(COLUMN_NAMES, new ColumnNamesOperation());
            registerEditControllerOperation(USE_ALL_COLUMNS, new UseAllColumnsOperation());
            registerEditControllerOperation(CLEAR_TABLE, new ClearTableOperation());
        }
    }

    private static class ScriptTableOperation extends
            AbstractDOMEditController.AbstractEditControllerOperation<FillScriptTableTransformerElement, ScriptTableElement> {

        @Override
        protected List<String> setValue(
                DOMUIContext context, FillScriptTableTransformerElement element,
                ScriptTableElement value) {
            // Delegates to the element so that the column refresh and change notification happen
            // as on any other table change.
            element.setScriptTable(context, value);
            return Collections.singletonList(EditController.SCRIPT_TABLE_ELEMENT);
        }

        @Override
        protected ScriptTableElement getValue(
                DOMUIContext context, FillScriptTableTransformerElement element) {
            return element.getScriptTable();
        }
    }

    private static class ColumnNamesOperation extends
            AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<FillScriptTableTransformerElement, Set<String>> {

        @Override
        protected List<String> setValue(
                DOMUIContext context, FillScriptTableTransformerElement element, Set<String> value) {
            // Reads nothing from value. It only signals the change and reports COLUMN_NAMES, while
            // getValue hands out the element's own set rather than a copy.
            element.nodeChanged(context);
            return Collections.singletonList(EditController.COLUMN_NAMES);
        }

        @Override
        protected Set<String> getValue(
                DOMUIContext context, FillScriptTableTransformerElement element) {
            return element.getColumnNames();
        }
    }

    private static class UseAllColumnsOperation extends
            AbstractDOMEditController.AbstractEditControllerOperation<FillScriptTableTransformerElement, Boolean> {


        @Override
        protected List<String> setValue(
                DOMUIContext context,
                FillScriptTableTransformerElement element,
                Boolean value) {
            // Passes on the element's list of changed properties, which can include COLUMN_NAMES
            // or be empty.
            return element.setUseAllColumns(context, value);
        }

        @Override
        protected Boolean getValue(
                DOMUIContext context, FillScriptTableTransformerElement element) {
            return element.isUseAllColumns();
        }
    }

    private static class ClearTableOperation extends
            AbstractDOMEditController.AbstractEditControllerOperation<FillScriptTableTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(
                DOMUIContext context,
                FillScriptTableTransformerElement element,
                Boolean value) {
            // Reports CLEAR_TABLE as changed even when the value was equal, although setClearTable
            // then fires nothing.
            element.setClearTable(context, value);
            return Collections.singletonList(EditController.CLEAR_TABLE);
        }

        @Override
        protected Boolean getValue(
                DOMUIContext context, FillScriptTableTransformerElement element) {
            return element.isClearTable();
        }
    }
}
