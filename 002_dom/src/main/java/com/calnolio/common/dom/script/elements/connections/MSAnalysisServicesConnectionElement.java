/*
 * Describes a connection element for MS Analysis Services and builds an OLAPConnection from a
 * MSAnalysisServicesConnectionConfig. It provides the display name, the blue database symbol and
 * the required data type. Its detail panel is a JDBC section with Analysis Services help and a
 * validator keyed to the same config type. To connect, it unwraps the config into a
 * JDBCDatabaseConfig, validates it, and calls OLAPConnectionFactory.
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
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class MSAnalysisServicesConnectionElement extends AbstractJDBCConnectionElement<MSAnalysisServicesConnectionConfig>
{
	public MSAnalysisServicesConnectionElement()
	{
		super();
	}
	
	public MSAnalysisServicesConnectionElement(DOMImportExportHandler importExportHandler, LNElement xmlNode)
	{
		super(importExportHandler, xmlNode);
	}
	
	@NotNull
	@Override
	public Data getTypeName() { return UIText.DE("Verbindung (MS Analysis Services)"); }
	/**
	 * Only the context, model and mode reach the section; tabbed and options are dropped. The
	 * validator type matches getNecessaryDataType.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{ return new JDBCConnectionDPSection(uiContext, sectionModel, HelpID.create("ScriptDesigner.MSAnalysisConnection"), mode, new ConnectionElementValidator(MSAnalysisServicesConnectionConfig.TYPE)); }
	
	/**
	 * The null check comes before validate() so that a config that does not unwrap to a Java
	 * object is rejected with a message instead of a NullPointerException. Validation failures get
	 * the same message and keep the ValidationException as the cause. An UnknownURLException is
	 * turned into an unchecked IllegalArgumentException without its cause.
	 */
	@Override
	public OLAPConnection createConnection(Map<String, Object> global, @NotNull MSAnalysisServicesConnectionConfig config) throws InvalidConnectionConfigException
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
	public DataType getNecessaryDataType() { return MSAnalysisServicesConnectionConfig.TYPE; }
	
	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.DATABASE_BLUE;
	}
}
