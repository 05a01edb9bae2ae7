/*
 * Describes a JDBC database connection. createConnection turns the stored config into a
 * parameterized JDBCDatabaseConfig, replaces it with a connection node's config when the URL
 * refers to one, and validates it. It then opens the connection through the factory with the
 * element's read-only setting. The detail section is built with a JDBC-specific validator.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.properties.JDBCConnectionElementValidator;
import com.calnolio.common.dom.script.sections.connections.JDBCConnectionDPSection;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.ValidationException;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.jdbc.urlhandler.ConnectionNodeURLHandler;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.jetbrains.annotations.NotNull;

/**
 * The connection element used for the jdbc connection.
 *
 */
public class JDBCConnectionElement extends AbstractJDBCConnectionElement<JDBCConnectionConfig>
{
	/**
	 * Creates a new {@link JDBCConnectionElement}
	 */
	public JDBCConnectionElement()
	{
		super();
	}
	
	/**
	 * recreates a {@Link JDBCConnectionElement} from the xml element
	 * 
	 * @param element
	 *            the xml description of the node which is used by the node for
	 *            serialization
	 */
	public JDBCConnectionElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
	}

	@Override
	public DataType getNecessaryDataType()
	{
		return JDBCConnectionConfig.TYPE;
	}

	@Override
	public JDBCConnection createConnection(Map<String, Object> parameterMap, @NotNull JDBCConnectionConfig connectionConfig) throws InvalidConnectionConfigException
	{
		
		// The config is unwrapped to its Java object and then parameterized by the inherited
		// helper before any URL inspection.
		JDBCDatabaseConfig jdbcConnectionData =  getParameterizedDatabaseConfig((JDBCDatabaseConfig)DataUtil.getJavaObject(connectionConfig));
		
		// Yields null unless the URL refers to a connection node, in which case it gives that
		// node's object ID.
		final Long connectionNodeObjectIDFromURLOrNull = ConnectionNodeURLHandler.getConnectionNodeObjectIDFromURLOrNull(jdbcConnectionData.getUrl());
		if (connectionNodeObjectIDFromURLOrNull != null) {
			// The whole config is swapped for the one stored on the referenced node; this
			// replacement does not go through getParameterizedDatabaseConfig.
			jdbcConnectionData = (JDBCDatabaseConfig) ExternalAccessManager.getInstance().getConnectionNodeModelAccess().readConnectionNodeJDBCCDatabaseConfigFunction().apply(connectionNodeObjectIDFromURLOrNull);
		}
		
		try
		{
			// Runs on whichever config is current, the parameterized one or the node's, before any
			// connection is attempted.
			jdbcConnectionData.validate();
			
		} catch (ValidationException e)
		{
			// The validation error is kept as the cause, behind a fixed German user message.
			throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"), e);
		}
		
		// The element's read-only setting is passed to the factory along with the validated
		// config.
		return JDBCConnectionFactory.createConnection(jdbcConnectionData,isReadOnly());
	}
	
	@Override
	public @NotNull Data getTypeName()
	{
		return UIText.DE("Verbindung (SQL-Server)");
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.DATABASE_YELLOW;
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context,
			DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... opts)
	{
		// A new JDBCConnectionElementValidator is created for each section; the tabbed flag and
		// options are not passed on.
		return new JDBCConnectionDPSection(context, model, HelpID.create("ScriptDesigner.JDBCConnection"),
				mode, new JDBCConnectionElementValidator());
	}
}
