/*
 * Describes an MDX server connection element and builds an OLAPConnection from an
 * MDXConnectionConfig. It supplies the display name, the blue database symbol and the required
 * data type, plus a JDBC detail section with MDX-specific help and a validator for that same type.
 * createConnection unwraps the config into a JDBCDatabaseConfig through DataUtil, validates it,
 * and passes it to OLAPConnectionFactory.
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
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.ValidationException;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class MDXConnectionElement extends AbstractJDBCConnectionElement<MDXConnectionConfig>
{
	public MDXConnectionElement()
	{
		super();
	}
	
	public MDXConnectionElement(DOMImportExportHandler importExportHandler, LNElement xmlNode)
	{
		super(importExportHandler, xmlNode);
	}
	
	@NotNull
	@Override
	public Data getTypeName() { return UIText.DE("Verbindung (MDX-Server)"); }
	/**
	 * The tabbed flag and the options are not passed to the section. The validator is built on
	 * MDXConnectionConfig.TYPE, the same type that getNecessaryDataType reports.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{ return new JDBCConnectionDPSection(uiContext, sectionModel, HelpID.create("ScriptDesigner.MDXConnection"), mode, new ConnectionElementValidator(MDXConnectionConfig.TYPE)); }
	
	/**
	 * Failures are reported in three ways. A null unwrapped config and a ValidationException both
	 * become an InvalidConnectionConfigException with the same message, and only the second keeps
	 * a cause. An UnknownURLException from the block becomes an IllegalArgumentException that
	 * keeps only the message. A Java object that is not a JDBCDatabaseConfig fails at the cast
	 * with ClassCastException.
	 */
	@Override
	public OLAPConnection createConnection(Map<String, Object> global, @NotNull MDXConnectionConfig config) throws InvalidConnectionConfigException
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
	@Override
	public DataType getNecessaryDataType() { return MDXConnectionConfig.TYPE; }
	
	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.DATABASE_BLUE;
	}
}
