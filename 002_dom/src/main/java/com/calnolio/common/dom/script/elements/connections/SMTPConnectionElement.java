/*
 * Describes an SMTP connection element and builds an SMTPConnection from an SMTPConnectionConfig
 * once the host, port and user name have been checked. It also provides the display name, the
 * mail-server symbol, the required data type and an SMTP detail section. getEditController creates
 * one nested controller on first use. That controller registers a single operation under the key
 * "SMTPConnection", which reads or replaces the element's connection field value.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.connections.SMTPConnectionDPSection;
import com.calnolio.lisa.connections.mail.SMTPConnection;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class SMTPConnectionElement extends ConnectionElement<SMTPConnectionConfig>
{
	/**
	 * Stays null until the first getEditController call, and afterwards holds that same instance.
	 */
	private DOMEditController editController;
	
	public SMTPConnectionElement()
	{
		super();
	}
	
	public SMTPConnectionElement(DOMImportExportHandler importExportHandler, LNElement xmlNode)
	{
		super(importExportHandler, xmlNode);
	}
	
	/**
	 * The checks run in a fixed order and the first failure wins: host NIL, then port exactly 0,
	 * then an empty user name. For example, a config with a host, port 0 and no user name reports
	 * the missing port. Only 0 is rejected as a port, so other values such as negatives pass on to
	 * SMTPConnection.
	 */
	@Override
	public Connection createConnection(Map<String, Object> global, @NotNull SMTPConnectionConfig config) throws InvalidConnectionConfigException
	{
		if (config.getHost().isNIL())
		{
			throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig. Bitte geben Sie einen Server an!"));
		}
		
		if (config.getPort().intValue() == 0)
		{
			throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig. Bitte geben Sie einen Port an!"));
		}
		
		if (StringUtil.isEmpty(config.getUserName().stringValue()))
		{
			throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig. Bitte geben Sie einen Benutzernamen an!"));
		}
		
		return new SMTPConnection(config);
	}
	
	@NotNull
	@Override
	public Data getTypeName() { return UIText.DE("Verbindung (SMTP-Server)"); }
	
	@NotNull
	@Override
	public Symbol getSymbol()
	{
		return Symbol.MAIL_SERVER;
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{ return new SMTPConnectionDPSection(uiContext, sectionModel, mode); }
	/**
	 * The first call builds the controller, and every later call returns the cached one, so any
	 * operations registered on it persist across calls.
	 */
	@Override
	public DOMEditController getEditController()
	{
		if (editController == null)
		{
			editController = new SMTPConnectionEditController(this);
		}
		
		return editController;
	}
	
	@Override
	public DataType getNecessaryDataType() { return SMTPConnectionConfig.TYPE; }
	
	public static class SMTPConnectionEditController extends AbstractDOMLeafEditController<SMTPConnectionElement>
	{
		/**
		 * This key names the only registered operation and is also the single entry that setValue
		 * returns.
		 */
		public static final String SMTP_CONNECTION = "SMTPConnection";
		
		/**
		 * Erzeugt den Edit-Controller für das angegebene SMTP-Verbindungselement.
		 */
		public SMTPConnectionEditController(SMTPConnectionElement element)
		{
			super(element);
			
			registerEditControllerOperation(SMTP_CONNECTION, new AbstractDOMEditController.AbstractEditControllerOperation<SMTPConnectionElement, FieldValueElement>()
			{
				/**
				 * Setzt den Wert der Verbindung in das Element.
				 */
				@Override
				protected List<String> setValue(DOMUIContext uiContext, SMTPConnectionElement element, FieldValueElement fieldValue)
				{
					// The node-changed notification is raised after the new field value is stored,
					// so it always follows the update. The returned list names only the
					// SMTP_CONNECTION key.
					element.setConnectionElement(uiContext, fieldValue);
					element.nodeChanged(uiContext);
					
					return Collections.singletonList(SMTP_CONNECTION);
				}
				
				/**
				 * Liest die derzeitige Verbindung des Elements aus.
				 */
				@Override
				protected FieldValueElement getValue(DOMUIContext uiContext, SMTPConnectionElement element)
				{ return element.getConnectionElement(); }
			});
		}
	}
}
