/*
 * Builds the JDBC database configuration used for an element's connection at script run time. The
 * public method checks that the element names a connection field, resolves that field's value
 * through the variable data provider, and finally lets the element apply its own parameters to the
 * result. Resolution swaps in the configuration of a stored connection node when the URL refers to
 * one.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.jdbc.urlhandler.ConnectionNodeURLHandler;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

public final class JDBCSupport {

    private JDBCSupport() {

    }

    public static JDBCDatabaseConfig getJdbcDatabaseConfig(DOMVariableDataProvider provider, AbstractJDBCConnectionElement<?> elem) throws ScriptExecutionException {
        FieldValueElement fieldValueElement = elem.getConnectionElement();
        // A missing connection field ends execution with a message asking the user to check the
        // connection information.
        if (fieldValueElement == null) {
            throw new ScriptExecutionException(UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
        }

        JDBCDatabaseConfig jdbcConfig = resolveJdbcDatabaseConfig(provider, fieldValueElement);
        return elem.getParameterizedDatabaseConfig(jdbcConfig);
    }

    private static JDBCDatabaseConfig resolveJdbcDatabaseConfig(DOMVariableDataProvider provider, FieldValueElement fieldValueElement) {
        Data configData = provider.getValue(fieldValueElement.getElementID());
        // The provider's value for the field is unwrapped to a Java object and cast, so the field
        // must hold a JDBCDatabaseConfig.
        JDBCDatabaseConfig jdbcConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(configData);
        Long connectionNodeObjectIDFromURLOrNull = ConnectionNodeURLHandler.getConnectionNodeObjectIDFromURLOrNull(jdbcConfig.getUrl());
        // When the URL encodes a connection node object ID, the configuration read for that node
        // replaces the one from the field.
        if (connectionNodeObjectIDFromURLOrNull != null) {
            jdbcConfig = ExternalAccessManager.getInstance().getConnectionNodeModelAccess().readConnectionNodeJDBCCDatabaseConfigFunction().apply(connectionNodeObjectIDFromURLOrNull);
        }
        return jdbcConfig;
    }
}
