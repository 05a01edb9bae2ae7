/*
 * Models an IDE node for an SMTP mail connection and extends ConnectionNode directly rather than
 * the JDBC base. createConnection unwraps the configuration value and builds an SMTPConnection
 * when isValidConfiguration accepts it. Otherwise it throws InvalidConnectionConfigException. The
 * node also answers false to noConnectionConfigAllowed, and edit setup reuses the generic
 * connection tab.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.ConnectionNodeTab;
import com.calnolio.lisa.connections.mail.SMTPConnection;
import com.calnolio.lisa.datawrapper.DataUtil;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class SMTPConnectionNode extends ConnectionNode<SMTPConnectionConfig>
{
    public SMTPConnectionNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
    {
        super(ideContext, configurationContainer);
    }

    public SMTPConnectionNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
    }

    public static void initEditControllerProperties()
    {
        ConnectionNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SMTP_CONNECTION_NODE,
                                                   ConnectionNodeTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_SMTP_CONNECTION_NODE;
    }

    @Override
    public SMTPConnection createConnection(IDEExternalAccessManager externalAccessManager, DataProvider dataProvider,
                                           @NotNull SMTPConnectionConfig connectionConfig)
            throws InvalidConnectionConfigException
    {
        // DataUtil.getJavaObject unwraps the data value, and the result is cast back to
        // SMTPConnectionConfig, the same type as the parameter, before its validity check.
        SMTPConnectionConfig javaConfig = (SMTPConnectionConfig)DataUtil.getJavaObject(connectionConfig);
        if (javaConfig.isValidConfiguration())
        {
            return new SMTPConnection(javaConfig);
        }
        else
        {
            // No underlying exception exists here, so unlike the JDBC nodes this exception carries
            // a message but no cause.
            throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"));
        }
    }

    @Override
    @NotNull
    public DataType<SMTPConnectionConfig> getNecessaryDataType()
    {
        return SMTPConnectionConfig.TYPE;
    }

    /**
     * Returns false, so the base class is told this node is not allowed to be without a connection
     * configuration.
     */
    @Override
    protected boolean noConnectionConfigAllowed()
    {
        return false;
    }
}
