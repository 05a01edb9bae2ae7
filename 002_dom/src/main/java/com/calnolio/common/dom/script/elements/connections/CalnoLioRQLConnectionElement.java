/*
 * Turns the element's connection setting into an HTTPConnection for RQL access, or tests that
 * connection from the UI. The one-argument createConnection reads the config from the connection
 * field, treating an absent field as the NIL config. It rejects NIL unless the element is in local
 * mode, then hands off to the two-argument overload. In local mode that overload ignores the
 * config and uses the host and session ID from the execution properties. Both branches get a
 * ConnectionService through VM.getServiceThrowError, with a ServiceLoader over this class's class
 * loader as the supplier.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.transformers.res.ResResponse;
import com.calnolio.common.dom.script.sections.connections.CalnoLioRQLConnectionDPSection;
import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;

import java.io.IOException;
import java.util.Map;
import java.util.ServiceLoader;

import ln.base_connection.HTTPConnection;
import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_lang.VM;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import calnolio.service.connection.ConnectionService;

import org.jetbrains.annotations.NotNull;

/**
 * Connection element for RQL access to a CalnoLio server; it either reuses the local session or
 * opens a connection from a chosen config.
 */
public class CalnoLioRQLConnectionElement extends CalnoLioConnectionElement
{
	public CalnoLioRQLConnectionElement()
	{
		super();
	}
	
	public CalnoLioRQLConnectionElement(DOMImportExportHandler importExportHandler, LNElement xmlNode)
	{
		super(importExportHandler, xmlNode);
	}
	
	/**
	 * Only IOException and ScriptExecutionException from ResResponse.testConnection are caught and
	 * shown in an exception dialog, so the success message appears only when the test returns
	 * normally. Any other exception reaches the caller.
	 */
	public void testConnection(DOMUIContext uiContext)
	{
		try
		{
			ResResponse.testConnection(this, uiContext.getExecutionPropertiesMap());
			LNOptionPane.showInformationMessage(uiContext.getUiContainer(), UIText.DE("Verbindung testen"),
				UIText.DE("Die Verbindung konnte erfolgreich hergestellt werden!"));
		}
		catch (IOException | ScriptExecutionException e)
		{
			LNExceptionDialogCreator.newDialog(uiContext)
					.withTitle(UIText.DE("Verbindung testen"))
					.withMessage(LNException.getMessageDataFrom(e))
					.withThrowable(e)
					.show();
		}
	}
	
	@NotNull
	@Override
	public Data getTypeName() { return UIText.DE("RQL-Verbindung (CalnoLio-Server)"); }
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{ return new CalnoLioRQLConnectionDPSection(uiContext, sectionModel, mode, options); }
	
	/**
	 * The config is checked before the overload runs. For example, with no connection field and
	 * local mode off, lncc is NIL and a ScriptExecutionException is thrown. With no field and
	 * local mode on, NIL is passed through, because the local branch never reads it.
	 */
	public final HTTPConnection createConnection(Map<String, Object> executionProperties) throws ScriptExecutionException
	{
		FieldValueElement connectionElement = getConnectionElement();
		
		CalnoLioConnectionConfig lncc;
		if (connectionElement == null)
		{
			lncc = CalnoLioConnectionConfig.NIL;
		}
		else
		{
			// The cast assumes the field value always holds a CalnoLioConnectionConfig; any other
			// value type fails with ClassCastException.
			lncc = (CalnoLioConnectionConfig) connectionElement.getValue();
		}
		
		if (lncc.isNIL() && !isLocalConnection())
		{
			throw new ScriptExecutionException(UIText.DE("Bitte wählen Sie eine valide Verbindung!"));
		}
		
		return createConnection(executionProperties, lncc);
	}
	
	@Override
	public final HTTPConnection createConnection(Map<String, Object> global, @NotNull CalnoLioConnectionConfig config)
	{
		// In local mode the server URL and session ID are cast from the map entries
		// "httpHostWithPort" and "sessionID". A non-String value there throws ClassCastException,
		// and a missing key passes null on to the service. This branch uses the LN proxy config.
		if (isLocalConnection())
		{
			String serverUrl = (String) global.get("httpHostWithPort");
			String lnSessionID = (String) global.get("sessionID");;
			
			ConnectionService connectionService = VM.getServiceThrowError(ConnectionService.class, () -> ServiceLoader.load(ConnectionService.class, getClass().getClassLoader()));
			
			return connectionService.createHTTPConnection(serverUrl, lnSessionID, ApplicationConfig.get().getLnProxyConfig());
		}
		
		// A connection built from an explicit config uses the web proxy config instead of the LN
		// proxy config.
		ConnectionService connectionService = VM.getServiceThrowError(ConnectionService.class, () -> ServiceLoader.load(ConnectionService.class, getClass().getClassLoader()));
		return connectionService.createHTTPConnection(config, ApplicationConfig.get().getWebProxyConfig());
	}
	
	/**
	 * An RQL connection has no properties beyond the common ones, so no operations are added.
	 */
	@Override
	void addOperations(ConnectionEditController editController) { }

	void setEditController(ConnectionEditController res) { }
}
