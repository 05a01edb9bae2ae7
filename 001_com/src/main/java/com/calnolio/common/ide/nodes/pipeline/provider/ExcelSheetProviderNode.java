/*
 * Reads the rows of one sheet of an Excel workbook, opened through a referenced connection, and
 * emits them as pipeline rows. The five settings for sheet, data area and last row live in fields.
 * The editor changes them through the property change operations registered in
 * initEditControllerProperties. fillInAdditionalProperties saves them and the import constructor
 * reads them back. At run time, createDataRowProvider returns a provider whose init resolves the
 * connection, the upper left cell and the sheet; start then walks the rows and converts each cell
 * with getCellValue, and cleanup closes the connection only if the workbook was opened.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.ExcelConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.OutputTab;
import com.calnolio.common.ide.sections.pipeline.provider.ExcelSheetProviderPanelBuilder;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.ExcelConnectionReferenceRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.excel.ExcelSheet;
import com.calnolio.lisa.connections.excel.ExcelWorkbook;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the rows of a sheet of the referenced Excel workbook. The sheet is either the first one of
 * the workbook or the named one; the data area starts at the given upper left cell and ends with
 * the last row of the sheet or with the given last row. The n-th output column takes the value of
 * the n-th cell from the left edge of the data area. Sheet name and upper left cell may hold
 * placeholders.
 */
public class ExcelSheetProviderNode extends AbstractPlaceholderSupportingConnectionProviderNode<ExcelConnectionNode>
        implements RowBuilderConfigIDENode
{
    /**
     * Property names; they are the keys of the {@link ExcelSheetProviderPanelBuilder} fields and
     * the keys under which the values are stored.
     */
    public static final String PROPERTY_CHOOSE_SHEET_NAME = "keyChooseSheetNameProperty";
    /**
     * These key strings are persisted as they stand; a changed key no longer matches values saved
     * under the old one, and the import constructor then falls back to the default.
     */
    public static final String PROPERTY_SHEET_NAME = "keySheetNamePropert";
    public static final String PROPERTY_DATA_AREA = "keyDataAreaProperty";
    public static final String PROPERTY_DEFINE_LAST_ROW = "keyDefineLastRowProperty";
    public static final String PROPERTY_DATA_AREA_LAST_ROW = "keyDataAreaLastRowProperty";

    /**
     * The cell the data area starts at when none is given.
     */
    private static final String DEFAULT_UPPER_LEFT_CELL = "A1";

    /**
     * The connection reference row first, then the sheet and data area rows.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            ExcelConnectionReferenceRowBuilder.EXCEL_CONNECTION_ROW_BUILDER,
            ExcelSheetProviderPanelBuilder.ROW_BUILDER);

    /**
     * FALSE reads the first sheet of the workbook, TRUE the sheet named by sheetName.
     */
    private Bool chooseSheetName = Bool.FALSE;
    /**
     * Only read when chooseSheetName is TRUE; it may hold placeholders, which are replaced each
     * time the provider is initialised.
     */
    private Name sheetName = Name.NIL;
    /**
     * The upper left cell of the data area, e.g. "B3"; NIL stands for A1.
     */
    private Name dataArea = Name.NIL;
    /**
     * TRUE limits the data area to dataAreaLastRow, but only if that value is not NIL; otherwise
     * start still reads up to the sheet's last row.
     */
    private Bool defineLastRow = Bool.FALSE;
    /**
     * The number of the last row read (1 for the first row of the sheet), used when defineLastRow
     * is set.
     */
    private Int32 dataAreaLastRow = Int32.NIL;

    /**
     * Used for a newly created node; the settings keep the field defaults, so the first sheet is
     * read from A1 to its last row.
     */
    public ExcelSheetProviderNode(IDEContext ideContext, NewNodeConfigurationContainer newNodeContainerData)
    {
        // The columns are defined by the user, in the order of the cells of the data area.
        super(ideContext, newNodeContainerData, AbstractPipelineEntryNode.OutputType.USER_DEFINED);
    }

    /**
     * A key missing from nodeValues gives the same default as a new node, so a stored node without
     * the last-row settings reads to the end of the sheet.
     */
    public ExcelSheetProviderNode(ImportHandler importHandler, Map<String, Data> nodeValues)
    {
        super(importHandler, nodeValues);

        chooseSheetName = PropertyData.getOrDefault(Bool.TYPE, nodeValues, PROPERTY_CHOOSE_SHEET_NAME, Bool.FALSE);
        sheetName = PropertyData.getOrDefault(Name.TYPE, nodeValues, PROPERTY_SHEET_NAME, Name.NIL);
        dataArea = PropertyData.getOrDefault(Name.TYPE, nodeValues, PROPERTY_DATA_AREA, Name.NIL);
        defineLastRow = PropertyData.getOrDefault(Bool.TYPE, nodeValues, PROPERTY_DEFINE_LAST_ROW, Bool.FALSE);
        dataAreaLastRow = PropertyData.getOrDefault(Int32.TYPE, nodeValues, PROPERTY_DATA_AREA_LAST_ROW, Int32.NIL);
    }

    /**
     * The registered operations are the only way the editor reaches the private fields; each is
     * looked up by the property name it returns.
     */
    public static void initEditControllerProperties()
    {
        AbstractPlaceholderSupportingConnectionProviderNode.initEditControllerProperties();

        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_EXCEL_SHEET_PROVIDER_NODE, OutputTab.TAB_META_INFO,
                DefaultRowBuilderTab.TAB_META_INFO, PlaceholderConfigurationTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(new ChooseSheetNameOperation(), new SheetNameOperation(),
                new DataAreaOperation(), new DefineLastRowOperation(), new DataAreaLastRowOperation());
    }

    /**
     * The node's fields are read when init and start run, not when the provider is created, so
     * every run sees the current settings.
     */
    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger logger, ClassLoader customClassLoader, DataProvider dataProvider) throws ScriptExecutionException
    {
        return new IDEDataRowProvider(logger)
        {
            // Set in init and used by start, replace and cleanup; replace and start rely on init
            // having run first.
            private IDEExecutionContext executionContext;
            private ExcelConnectionNode connectionNode;
            private ExcelWorkbook workbook;
            private Sheet sheet;
            private CellReference upperLeftCell;

            @Override
            public void init(IDEExecutionContext executionContext, DataRowMetaData outputStructure) throws ScriptExecutionException
            {
                this.executionContext = executionContext;

                // Fails before anything is opened, so cleanup finds workbook null and closes
                // nothing.
                connectionNode = getConnectionNode(executionContext.getExternalAccessManager().getNodeResolver());
                if (connectionNode == null)
                {
                    throw new ScriptExecutionException((Data) UIText.DE("Es ist keine Verbindung gewählt!"));
                }

                // The upper left cell is checked before the workbook is opened.
                String cell = replace(dataArea);
                try
                {
                    // CellReference parses the text into zero-based indexes: "B3" gives column 1
                    // and row 2; an empty value falls back to A1 and surrounding spaces are
                    // trimmed.
                    upperLeftCell = new CellReference(StringUtil.isEmpty(cell) ? DEFAULT_UPPER_LEFT_CELL : cell.trim());
                }
                catch (IllegalArgumentException e)
                {
                    // The message shows the text after placeholder replacement, so the user sees
                    // what was actually parsed.
                    throw new ScriptExecutionException((Data) UIText.textDE("Die Zelle '%1' ist ungültig!").param("%1", Text.safeValueOf(cell)).build());
                }

                try
                {
                    // A user abort is rethrown as an abort exception, kept apart from I/O or
                    // configuration errors, which are wrapped as plain execution failures.
                    workbook = (ExcelWorkbook) executionContext.openConnection(this, connectionNode);
                }
                catch (UserAbortedException e)
                {
                    throw new ScriptExecutionAbortedException(e);
                }
                catch (IOException | InvalidConnectionConfigException e)
                {
                    throw new ScriptExecutionException(e);
                }

                ExcelSheet excelSheet;
                // A named sheet that does not exist is reported with its replaced name instead of
                // failing later in start.
                if (chooseSheetName.isTrue())
                {
                    String name = replace(sheetName);
                    excelSheet = workbook.getSheet(name);
                    if (excelSheet == null)
                    {
                        throw new ScriptExecutionException((Data) UIText.textDE("Das Arbeitsblatt '%1' gibt es nicht!").param("%1", Text.safeValueOf(name)).build());
                    }
                }
                else
                {
                    // Index 0 is the first sheet of the workbook.
                    excelSheet = workbook.getSheet(0);
                }
                sheet = excelSheet.getSheet();
            }

            @Override
            public void start(OutputDataRow row) throws ScriptExecutionException
            {
                DataRowMetaData metaData = row.getMetaData();
                int columnCount = metaData.getColumnCount();
                int firstColumn = upperLeftCell.getCol();

                // Without a given last row the data area ends with the last row of the sheet; the
                // given one is the row number as shown in Excel, i.e. 1-based.
                int lastRowIndex = sheet.getLastRowNum();
                // Example: last row 10 with upper left B3 gives lastRowIndex 9, so the loop reads
                // indexes 2 to 9, Excel rows 3 to 10, eight output rows; a last row above the
                // start row yields no rows.
                if (defineLastRow.isTrue() && !dataAreaLastRow.isNIL())
                {
                    lastRowIndex = dataAreaLastRow.intValue() - 1;
                }

                // The numeric decision is made once per column from the type's NIL value, not
                // again for each cell.
                boolean[] numericColumns = new boolean[columnCount];
                for (int column = 0; column < columnCount; column++)
                {
                    numericColumns[column] = metaData.getDataType(column).NIL() instanceof NumericData;
                }

                DataFormatter formatter = new DataFormatter();
                // Every index in range produces an output row; a row missing from the sheet yields
                // a row of nulls rather than being skipped.
                for (int rowIndex = upperLeftCell.getRow(); rowIndex <= lastRowIndex; rowIndex++)
                {
                    Row sheetRow = sheet.getRow(rowIndex);
                    for (int column = 0; column < columnCount; column++)
                    {
                        // Column n of the output reads the sheet column firstColumn + n: with B3
                        // as upper left cell, output column 2 reads column D; a missing cell gives
                        // null.
                        Cell cell = sheetRow == null ? null : sheetRow.getCell(firstColumn + column);
                        row.set(column, getCellValue(cell, numericColumns[column], formatter));
                    }
                    row.write();
                }
            }

            @Override
            public void cleanup(Throwable throwable) throws Exception
            {
                // Only closes when the workbook was opened.
                if (workbook != null)
                    executionContext.closeConnection(logger, connectionNode);
            }

            // A NIL setting is passed as an empty string; the replacement uses the execution
            // context from init, so this is only valid after init has started.
            private String replace(Name value)
            {
                return getPlaceholderSupport().replace(value.isNIL() ? "" : value.stringValue(), ExcelSheetProviderNode.this, executionContext);
            }
        };
    }

    /**
     * Returns the value of the cell as Java value: text, truth value, number, date or date and
     * time. A formula gives its cached result. A number in a non-numeric column gives the text
     * Excel shows for it. An empty cell gives null.
     */
    @Nullable
    private static Object getCellValue(@Nullable Cell cell, boolean numericColumn, DataFormatter formatter)
    {
        // A cell absent from its row is treated like an empty one.
        if (cell == null)
        {
            return null;
        }
        // For a formula the result stored in the file is used; nothing is recalculated here.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type)
        {
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case NUMERIC:
                // A numeric column gets the raw double, whatever display format the cell has.
                if (numericColumn)
                {
                    return cell.getNumericCellValue();
                }
                // A date-formatted cell whose time is exactly midnight gives only the date; any
                // other time, e.g. 12:30, gives date and time.
                if (DateUtil.isCellDateFormatted(cell))
                {
                    LocalDateTime dateTime = cell.getLocalDateTimeCellValue();
                    return dateTime.toLocalTime().toSecondOfDay() == 0 ? dateTime.toLocalDate() : dateTime;
                }
                // Other numbers become the text Excel would show, e.g. 0.5 formatted as "0%" gives
                // "50%".
                return formatter.formatRawCellContents(cell.getNumericCellValue(), cell.getCellStyle().getDataFormat(),
                        cell.getCellStyle().getDataFormatString());
            // Blank and error cells, including formulas with a cached error, give null.
            default:
                return null;
        }
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_EXCEL_SHEET_PROVIDER_NODE;
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList()
    {
        // The same static list is returned for every node instance.
        return rowBuilders;
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager)
    {
        super.doValidate(validationResult, externalAccessManager);

        // Placeholders may occur in the sheet name and in the upper left cell.
        String placeholderContainingString = (sheetName.isNIL() ? "" : sheetName.stringValue()) + " "
                + (dataArea.isNIL() ? "" : dataArea.stringValue());
        // Both values are joined with a space into one string, so placeholders in either are
        // checked against the task's input parameters in a single call.
        getPlaceholderSupport().validate(validationResult, placeholderContainingString,
                getTaskParameterHandler(externalAccessManager.getNodeResolver()).getInputParameterList());
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap)
    {
        // The superclass entries are written first; these five keys are added to the same map.
        super.fillInAdditionalProperties(propertyMap);

        // Written under the keys the import constructor reads back.
        propertyMap.put(PROPERTY_CHOOSE_SHEET_NAME, chooseSheetName);
        propertyMap.put(PROPERTY_SHEET_NAME, sheetName);
        propertyMap.put(PROPERTY_DATA_AREA, dataArea);
        propertyMap.put(PROPERTY_DEFINE_LAST_ROW, defineLastRow);
        propertyMap.put(PROPERTY_DATA_AREA_LAST_ROW, dataAreaLastRow);
    }

    /**
     * The setters return false when the value is unchanged, so no change is reported then. A null
     * value from the editor is stored as NIL (FALSE for the flags), since the panel reads the flags
     * as non-null Bool values.
     */
    private boolean setChooseSheetName(@Nullable Bool value)
    {
        // Util.equals decides whether anything changed; a null from the editor first becomes
        // FALSE, so null and FALSE count as the same value.
        Bool newValue = value == null ? Bool.FALSE : value;
        if (Util.equals(chooseSheetName, newValue))
        {
            return false;
        }
        chooseSheetName = newValue;
        return true;
    }

    private boolean setSheetName(@Nullable Name value)
    {
        Name newValue = value == null ? Name.NIL : value;
        if (Util.equals(sheetName, newValue))
        {
            return false;
        }
        sheetName = newValue;
        return true;
    }

    private boolean setDataArea(@Nullable Name value)
    {
        Name newValue = value == null ? Name.NIL : value;
        if (Util.equals(dataArea, newValue))
        {
            return false;
        }
        dataArea = newValue;
        return true;
    }

    private boolean setDefineLastRow(@Nullable Bool value)
    {
        Bool newValue = value == null ? Bool.FALSE : value;
        if (Util.equals(defineLastRow, newValue))
        {
            return false;
        }
        defineLastRow = newValue;
        return true;
    }

    private boolean setDataAreaLastRow(@Nullable Int32 value)
    {
        Int32 newValue = value == null ? Int32.NIL : value;
        if (Util.equals(dataAreaLastRow, newValue))
        {
            return false;
        }
        dataAreaLastRow = newValue;
        return true;
    }

    /**
     * Each operation links one property key to a getter and a setter; doSetValue ignores oldValue,
     * because the setter compares against the field itself and returns whether it changed.
     */
    private static class ChooseSheetNameOperation extends AbstractPropertyChangeOperation<ExcelSheetProviderNode, Bool>
    {
        @Override
        protected boolean doSetValue(IDEContext context, ExcelSheetProviderNode node, Bool oldValue, Bool newValue)
        {
            return node.setChooseSheetName(newValue);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_CHOOSE_SHEET_NAME;
        }

        @Override
        public Bool getValue(IDEContext context, ExcelSheetProviderNode node)
        {
            return node.chooseSheetName;
        }
    }

    /**
     * Links PROPERTY_SHEET_NAME to setSheetName; a null from the editor is stored as NIL.
     */
    private static class SheetNameOperation extends AbstractPropertyChangeOperation<ExcelSheetProviderNode, Name>
    {
        @Override
        protected boolean doSetValue(IDEContext context, ExcelSheetProviderNode node, Name oldValue, Name newValue)
        {
            return node.setSheetName(newValue);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_SHEET_NAME;
        }

        @Override
        public Name getValue(IDEContext context, ExcelSheetProviderNode node)
        {
            return node.sheetName;
        }
    }

    /**
     * Links PROPERTY_DATA_AREA to the upper left cell; the value is validated only when the
     * provider is initialised, not when it is set.
     */
    private static class DataAreaOperation extends AbstractPropertyChangeOperation<ExcelSheetProviderNode, Name>
    {
        @Override
        protected boolean doSetValue(IDEContext context, ExcelSheetProviderNode node, Name oldValue, Name newValue)
        {
            return node.setDataArea(newValue);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_DATA_AREA;
        }

        @Override
        public Name getValue(IDEContext context, ExcelSheetProviderNode node)
        {
            return node.dataArea;
        }
    }

    /**
     * Links PROPERTY_DEFINE_LAST_ROW to the flag; turning it off keeps the stored last row, which
     * is then ignored by start.
     */
    private static class DefineLastRowOperation extends AbstractPropertyChangeOperation<ExcelSheetProviderNode, Bool>
    {
        @Override
        protected boolean doSetValue(IDEContext context, ExcelSheetProviderNode node, Bool oldValue, Bool newValue)
        {
            return node.setDefineLastRow(newValue);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_DEFINE_LAST_ROW;
        }

        @Override
        public Bool getValue(IDEContext context, ExcelSheetProviderNode node)
        {
            return node.defineLastRow;
        }
    }

    /**
     * Links PROPERTY_DATA_AREA_LAST_ROW to the 1-based last row; a null from the editor becomes
     * NIL, which makes start read to the sheet's end.
     */
    private static class DataAreaLastRowOperation extends AbstractPropertyChangeOperation<ExcelSheetProviderNode, Int32>
    {
        @Override
        protected boolean doSetValue(IDEContext context, ExcelSheetProviderNode node, Int32 oldValue, Int32 newValue)
        {
            return node.setDataAreaLastRow(newValue);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_DATA_AREA_LAST_ROW;
        }

        @Override
        public Int32 getValue(IDEContext context, ExcelSheetProviderNode node)
        {
            return node.dataAreaLastRow;
        }
    }
}
