package com.calnolio.lisa.widgets.connection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.URIHost;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.connection.SMTPConnectionPanel}: edits a mail server
 * connection (server, port, user, password, SSL); changes are told as property {@value #PROPERTY}.
 */
public class SMTPConnectionPanel extends ConnectionStylePanel<SMTPConnectionConfig> {

	private static final long serialVersionUID = 1L;

	/** The property fired when the user changed the configuration. */
	public static final String PROPERTY = "smtpValueChanged";

	private final UIContext uiContext;

	public SMTPConnectionPanel(UIContext uiContext, SMTPConnectionConfig connectionData) {
		super(PROPERTY, "SMTP-Verbindung", connectionData);
		this.uiContext = uiContext;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	@Override
	protected String describe(SMTPConnectionConfig data) {
		return data.isNIL() ? "" : data.toString();
	}

	@Override
	protected ConfigEditor<SMTPConnectionConfig> createEditor(SMTPConnectionConfig data) {
		boolean nil = data == null || data.isNIL();
		ConnectionFields fields = new ConnectionFields();
		JTextField host = fields.text("Server:", nil ? "" : text(data.getHost()));
		JTextField port = fields.text("Port:", nil ? "" : text(data.getPort()));
		JTextField user = fields.text("Benutzer:", nil ? "" : text(data.getUserName()));
		JPasswordField password = fields.password("Kennwort:", nil ? "" : text(data.getPassword()));
		JCheckBox ssl = fields.check("SSL verwenden", !nil && data.isSSL());
		return new ConfigEditor<>() {
			@Override
			public JComponent getComponent() {
				return fields;
			}

			@Override
			public SMTPConnectionConfig read() {
				return SMTPConnectionConfig.valueOf(URIHost.valueOf(host.getText().trim()), Int32.valueOf(number(port.getText(), "Port")),
						Name.valueOf(user.getText().trim()), Password.valueOf(new String(password.getPassword())), Bool.valueOf(ssl.isSelected()));
			}
		};
	}
}
