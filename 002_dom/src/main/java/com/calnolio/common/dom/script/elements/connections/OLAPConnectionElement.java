/*
 * Generic OLAP connection element that builds an OLAPConnection from an OLAPConnectionConfig. Its
 * detail section is a JDBC section with no help ID and a validator for OLAPConnectionConfig.TYPE.
 * It also returns a deprecation message that points users to the CalnoLio, MDX or MS Analysis
 * Services elements. Connecting works the same way: unwrap the config through DataUtil into a
 * JDBCDatabaseConfig, validate it, then call OLAPConnectionFactory.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.properties.ConnectionElementValidator;
import com.calnolio.common.dom.script.sections.connections.JDBCConnectionDPSection;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.connections.olap.OLAPConnectionFactory;
import com.calnolio.lisa.connections.olap.UnknownURLException;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.ValidationException;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.OLAPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Generic OLAP connection element; it is flagged as deprecated in favour of the CalnoLio, MDX and
 * MS Analysis Services elements.
 */
public class OLAPConnectionElement extends AbstractJDBCConnectionElement<OLAPConnectionConfig>
{
	public OLAPConnectionElement()
	{
		super();
	}
	
	public OLAPConnectionElement(DOMImportExportHandler importExportHandler, LNElement xmlNode)
	{
		super(importExportHandler, xmlNode);
	}
	
	@NotNull
	@Override
	public Data getTypeName() { return UIText.DE("OLAP-Verbindung"); }
	/**
	 * A null help ID is passed here, while the MDX and Analysis Services elements supply their
	 * own. The tabbed flag and options are not used.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{ return new JDBCConnectionDPSection(uiContext, sectionModel, null, mode, new ConnectionElementValidator(OLAPConnectionConfig.TYPE)); }
	
	/**
	 * The cast requires DataUtil to return a JDBCDatabaseConfig or null. Null and validation
	 * failures both lead to InvalidConnectionConfigException with one shared message. An
	 * UnknownURLException surfaces as an IllegalArgumentException that carries only its message
	 * text.
	 */
	@Override
	public OLAPConnection createConnection(Map<String, Object> global, @NotNull OLAPConnectionConfig config) throws InvalidConnectionConfigException
	{
		try
		{
			JDBCDatabaseConfig jdbcConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(config);
			
			try
			{
				if (jdbcConfig == null)
				{
					throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"));
				}
				
				jdbcConfig.validate();
			}
			catch (ValidationException e)
			{
				throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"), e);
			}
			
			return OLAPConnectionFactory.createConnection(jdbcConfig);
		}
		catch (UnknownURLException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	/**
	 * The returned non-null text marks this element as deprecated and names the three element
	 * types that replace it.
	 */
	@Override
	@NotNull
	public Data getDeprecatedMessage() { return UITextBlock.DE(
			"Das Element ist veraltet.\n" +
					"Bitte ersetzen Sie das Element durch eine CalnoLio-, MDX- oder MS Analysis Services-Verbindung!"
	); }
	@Override
	public DataType getNecessaryDataType() { return OLAPConnectionConfig.TYPE; }
	
	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.DATABASE_BLUE;
	}
}
