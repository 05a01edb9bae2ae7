package ln.base_data.connection;

import java.util.Arrays;
import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.URIHost;

/**
 * Stands in for the framework type {@code ln.base_data.connection.SMTPConnectionConfig}.
 * <p>
 * The configuration of a connection to a mail server (SMTP): host, port, user, password, and whether the connection
 * is encrypted (SSL/TLS).
 */
public class SMTPConnectionConfig extends AbstractConnectionConfig<SMTPConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final SMTPConnectionConfig NIL = new SMTPConnectionConfig(null);

	public static final DataType<SMTPConnectionConfig> TYPE = new AbstractDataType<>(304, "SMTPConnectionConfig",
			"Verbindung (SMTP-Server)", ParameterCategory.CONNECTION, SMTPConnectionConfig.class, () -> NIL,
			s -> new SMTPConnectionConfig(decodeSettings(s)));

	private SMTPConnectionConfig(List<String> settings) {
		super(settings);
	}

	public static SMTPConnectionConfig valueOf(URIHost host, Int32 port, Name userName, Password password, Bool ssl) {
		if (host.isNIL() && port.isNIL() && userName.isNIL() && password.isNIL() && ssl.isNIL()) {
			return NIL;
		}
		return new SMTPConnectionConfig(
				Arrays.asList(host.encode(), port.encode(), userName.encode(), password.encode(), ssl.encode()));
	}

	public URIHost getHost() {
		return URIHost.TYPE.decode(setting(0));
	}

	public Int32 getPort() {
		return Int32.TYPE.decode(setting(1));
	}

	public Name getUserName() {
		return Name.TYPE.decode(setting(2));
	}

	public Password getPassword() {
		return Password.TYPE.decode(setting(3));
	}

	public boolean isSSL() {
		return Bool.TRUE.equals(Bool.TYPE.decode(setting(4)));
	}

	/** @return whether host, port and user name are given */
	public boolean isValidConfiguration() {
		return !isNIL() && !getHost().isNIL() && !getPort().isNIL() && getPort().intValue() != 0
				&& !getUserName().isNIL();
	}

	@Override
	public DataType<SMTPConnectionConfig> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : setting(2) + "@" + setting(0) + ":" + setting(1);
	}
}
