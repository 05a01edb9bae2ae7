package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.ConnectionNodeTab;
import com.calnolio.lisa.connections.excel.ExcelWorkbook;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Connection node for an Excel workbook: the file named by the referenced Excel connection field.
 * Opening the connection loads the workbook, e.g. for reading its sheets in a pipeline.
 */
public class ExcelConnectionNode extends ConnectionNode<ExcelConnectionConfig>
{
    public ExcelConnectionNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
    {
        super(ideContext, configurationContainer);
    }

    public ExcelConnectionNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
    }

    /**
     * Registers the base connection node's properties first, then the tabs of this node, under the
     * same ID that getNodeMetaInfoID returns.
     */
    public static void initEditControllerProperties()
    {
        ConnectionNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_EXCEL_CONNECTION_NODE,
                                                   ConnectionNodeTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_EXCEL_CONNECTION_NODE;
    }

    @Override
    public ExcelWorkbook createConnection(IDEExternalAccessManager externalAccessManager, DataProvider dataProvider,
                                          ExcelConnectionConfig connectionConfig)
            throws InvalidConnectionConfigException
    {
        // Without a file path there is no workbook to open; the workbook itself is only loaded
        // when the connection is opened.
        if (connectionConfig == null || connectionConfig.isNIL() || connectionConfig.getFilePath().isNIL()
                || connectionConfig.getFilePath().stringValue().isEmpty())
        {
            // Thrown for a null or NIL config and for a NIL or empty file path. A config without a
            // usable path never yields a workbook.
            throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"));
        }
        // The workbook gets the whole config. Nothing is read from the file at this point.
        return new ExcelWorkbook(connectionConfig);
    }

    /**
     * The referenced connection field must hold an ExcelConnectionConfig, the type this node is
     * parameterized with.
     */
    @Override
    @NotNull
    public DataType<ExcelConnectionConfig> getNecessaryDataType()
    {
        return ExcelConnectionConfig.TYPE;
    }

    @Override
    protected boolean noConnectionConfigAllowed()
    {
        // The workbook file comes only from the connection config, so it is mandatory.
        return false;
    }
}
