package com.calnolio.lisa.widgets.connection;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.VarChar;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.connection.HTTPConnectionPanel}: edits an HTTP server
 * connection (URI, user, password, timeout); changes are told as property {@value #PROPERTY}.
 */
public class HTTPConnectionPanel extends ConnectionStylePanel<HTTPConnectionConfig> {

	private static final long serialVersionUID = 1L;

	/** The property fired when the user changed the configuration. */
	public static final String PROPERTY = "httpServerConfigValueChanged";

	public HTTPConnectionPanel(HTTPConnectionConfig connectionData) {
		super(PROPERTY, "HTTP-Verbindung", connectionData);
	}

	@Override
	protected String describe(HTTPConnectionConfig data) {
		return data.isNIL() ? "" : data.toString();
	}

	@Override
	protected ConfigEditor<HTTPConnectionConfig> createEditor(HTTPConnectionConfig data) {
		boolean nil = data == null || data.isNIL();
		ConnectionFields fields = new ConnectionFields();
		JTextField uri = fields.text("URI:", nil ? "" : text(data.getUri()));
		JTextField user = fields.text("Benutzer:", nil ? "" : text(data.getUser()));
		JPasswordField password = fields.password("Kennwort:", nil ? "" : text(data.getPassword()));
		JTextField timeout = fields.text("Zeitlimit (Sekunden):", nil ? "" : text(data.getTimeoutInSeconds()));
		return new ConfigEditor<>() {
			@Override
			public JComponent getComponent() {
				return fields;
			}

			@Override
			public HTTPConnectionConfig read() {
				return HTTPConnectionConfig.valueOf(VarChar.valueOf(uri.getText().trim()), Name.valueOf(user.getText().trim()),
						Password.valueOf(new String(password.getPassword())), Int32.valueOf(number(timeout.getText(), "Zeitlimit")));
			}
		};
	}
}
