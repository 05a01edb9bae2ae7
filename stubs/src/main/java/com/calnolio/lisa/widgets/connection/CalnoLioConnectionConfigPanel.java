package com.calnolio.lisa.widgets.connection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.text.ID;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.URIHost;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.connection.CalnoLioConnectionConfigPanel}: edits the
 * connection to an application server (server, port, database, SSL, timeout, user, password); changes are told as
 * property {@value #PROPERTY}.
 */
public class CalnoLioConnectionConfigPanel extends ConnectionStylePanel<CalnoLioConnectionConfig> {

	private static final long serialVersionUID = 1L;

	/** The property fired when the user changed the configuration. */
	public static final String PROPERTY = "lnApplicationServerConfigValueChanged";

	private final UIContext uiContext;

	public CalnoLioConnectionConfigPanel(UIContext uiContext, CalnoLioConnectionConfig connectionData) {
		super(PROPERTY, "Server-Verbindung", connectionData);
		this.uiContext = uiContext;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	@Override
	protected String describe(CalnoLioConnectionConfig data) {
		return data.isNIL() ? "" : data.toString();
	}

	@Override
	protected ConfigEditor<CalnoLioConnectionConfig> createEditor(CalnoLioConnectionConfig data) {
		boolean nil = data == null || data.isNIL();
		ConnectionFields fields = new ConnectionFields();
		JTextField host = fields.text("Server:", nil ? "" : text(data.getHost()));
		JTextField port = fields.text("Port:", nil ? "" : text(data.getPort()));
		JTextField database = fields.text("Datenbank:", nil ? "" : text(data.getDatabase()));
		JCheckBox ssl = fields.check("SSL verwenden", !nil && data.isSSL());
		JTextField timeout = fields.text("Zeitlimit (Sekunden):", nil ? "" : text(data.getTimeout()));
		JTextField user = fields.text("Benutzer:", nil ? "" : text(data.getUser()));
		JPasswordField password = fields.password("Kennwort:", nil ? "" : text(data.getPassword()));
		return new ConfigEditor<>() {
			@Override
			public JComponent getComponent() {
				return fields;
			}

			@Override
			public CalnoLioConnectionConfig read() {
				return CalnoLioConnectionConfig.valueOf(URIHost.valueOf(host.getText().trim()), Int32.valueOf(number(port.getText(), "Port")),
						ID.valueOf(database.getText().trim()), ssl.isSelected(), Int32.valueOf(number(timeout.getText(), "Zeitlimit")),
						Name.valueOf(user.getText().trim()), Password.valueOf(new String(password.getPassword())));
			}
		};
	}
}
