/*
 * Exposes the workbook of an Excel connection as a pipeline data source that writes one row per
 * sheet: its 1-based number, name, row count and largest column count. The four-column output
 * schema is built once in the static initializer and handed to the superclass by the new-node
 * constructor. At run time the provider from createDataRowProvider opens the workbook in init,
 * writes the rows in start and closes the connection in cleanup, so start relies on init having
 * stored the workbook.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.ExcelConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.FixedOutputTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.ExcelConnectionReferenceRowBuilder;
import com.calnolio.lisa.connections.excel.ExcelSheet;
import com.calnolio.lisa.connections.excel.ExcelWorkbook;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class ExcelSheetInfoProviderNode extends AbstractConnectionProviderNode<ExcelConnectionNode> implements RowBuilderConfigIDENode
{
    /**
     * Fixed output schema shared by all instances; assigned in the static block at the end of the
     * class, whose column order must match the indexes used in start.
     */
    private static final ColumnMetaData columnMetaData;
    private static final List<RowBuilder> rowBuilders;

    public ExcelSheetInfoProviderNode(IDEContext ideContext, NewNodeConfigurationContainer newNodeContainerData)
    {
        // Only this constructor passes the fixed schema to the superclass; the import constructor
        // passes just the stored node values.
        super(ideContext, newNodeContainerData, columnMetaData);
    }

    public ExcelSheetInfoProviderNode(ImportHandler importHandler, Map<String, Data> nodeValues)
    {
        super(importHandler, nodeValues);
    }

    public static void initEditControllerProperties()
    {
        // Superclass properties are registered first, then this node's meta-info id is bound to
        // the fixed output tab and the row builder tab.
        AbstractConnectionProviderNode.initEditControllerProperties();

        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_EXCEL_SHEET_META_INFO_NODE, FixedOutputTab.TAB_META_INFO, DefaultRowBuilderTab.TAB_META_INFO);
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger logger, ClassLoader customClassLoader, DataProvider dataProvider) throws ScriptExecutionException
    {
        return new IDEDataRowProvider(logger)
        {
            private IDEExecutionContext executionContext;
            private ExcelConnectionNode connectionNode;
            private ExcelWorkbook workbook;

            @Override
            public void init(IDEExecutionContext executionContext, DataRowMetaData outputStructure) throws ScriptExecutionException
            {
                this.executionContext = executionContext;

                // Kept in a field so cleanup closes the same connection that init opened.
                connectionNode = getConnectionNode(executionContext.getExternalAccessManager().getNodeResolver());

                try
                {
                    // The cast requires that opening an Excel connection node returns an
                    // ExcelWorkbook.
                    workbook = (ExcelWorkbook) executionContext.openConnection(this, connectionNode);
                }
                catch (UserAbortedException e)
                {
                    // A user abort is rethrown as ScriptExecutionAbortedException, which keeps it
                    // apart from the plain ScriptExecutionException used for I/O and configuration
                    // errors.
                    throw new ScriptExecutionAbortedException(e);
                }
                catch (IOException | InvalidConnectionConfigException e)
                {
                    throw new ScriptExecutionException(e);
                }
            }

            @Override
            public void start(OutputDataRow row) throws ScriptExecutionException
            {
                // One row per sheet, written through the same row object; every column is set
                // again before each write. A workbook with zero sheets writes no rows.
                for (int i = 0; i < workbook.getSheetCount(); i++)
                {
                    ExcelSheet excelSheet = workbook.getSheet(i);
                    // Adds one to the sheet index, so an index of 0 is written as SHEET_NUMBER 1.
                    row.set(0, excelSheet.getSheetIndex() + 1);
                    // Positions 1 to 3 are SHEET_NAME, ROW_COUNT (Int64) and COLUMN_COUNT (Int32),
                    // in the order of columnMetaData.
                    row.set(1, excelSheet.getName());
                    row.set(2, excelSheet.getRowCount());
                    row.set(3, excelSheet.getMaxColumnCount());
                    row.write();
                }
            }

            @Override
            public void cleanup(Throwable throwable) throws Exception
            {
                // The workbook stays null if init failed before or while opening, and then nothing
                // is closed; the connection is closed through its node, not through the workbook.
                if (workbook != null)
                    executionContext.closeConnection(logger, connectionNode);
            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_EXCEL_SHEET_META_INFO_NODE;
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList()
    {
        // Every instance returns the same immutable single-element list.
        return rowBuilders;
    }

    static
    {
        columnMetaData = new ColumnMetaData(Arrays.asList(
                ColumnConfiguration.createBuilder().setColumnName(Name.valueOf("SHEET_NUMBER")).setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Int32.TYPE)).build(),
                ColumnConfiguration.createBuilder().setColumnName(Name.valueOf("SHEET_NAME")).setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build(),
                ColumnConfiguration.createBuilder().setColumnName(Name.valueOf("ROW_COUNT")).setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Int64.TYPE)).build(),
                ColumnConfiguration.createBuilder().setColumnName(Name.valueOf("COLUMN_COUNT")).setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Int32.TYPE)).build()));
        // The only row builder offered is the Excel connection reference.
        rowBuilders = Collections.singletonList(ExcelConnectionReferenceRowBuilder.EXCEL_CONNECTION_ROW_BUILDER);
    }
}
