package ln.base_data.connection;

import java.util.Arrays;
import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.ID;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.URIHost;

/**
 * Stands in for the framework type {@code ln.base_data.connection.CalnoLioConnectionConfig}.
 * <p>
 * The configuration of a connection to an application server of the platform: host, port, database, SSL, timeout,
 * user and password.
 */
public class CalnoLioConnectionConfig extends AbstractConnectionConfig<CalnoLioConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final CalnoLioConnectionConfig NIL = new CalnoLioConnectionConfig(null);

	public static final DataType<CalnoLioConnectionConfig> TYPE = new AbstractDataType<>(301,
			"CalnoLioConnectionConfig", "Verbindung (Anwendungsserver)", ParameterCategory.CONNECTION,
			CalnoLioConnectionConfig.class, () -> NIL, s -> new CalnoLioConnectionConfig(decodeSettings(s)));

	private CalnoLioConnectionConfig(List<String> settings) {
		super(settings);
	}

	public static CalnoLioConnectionConfig valueOf(URIHost host, Int32 port, ID database, boolean ssl, Int32 timeout,
			Name user, Password password) {
		return new CalnoLioConnectionConfig(Arrays.asList(host.encode(), port.encode(), database.encode(),
				String.valueOf(ssl), timeout.encode(), user.encode(), password.encode()));
	}

	public URIHost getHost() {
		return URIHost.TYPE.decode(setting(0));
	}

	public Int32 getPort() {
		return Int32.TYPE.decode(setting(1));
	}

	public ID getDatabase() {
		return ID.TYPE.decode(setting(2));
	}

	public boolean isSSL() {
		return Bool.TRUE.equals(Bool.TYPE.decode(setting(3)));
	}

	public Int32 getTimeout() {
		return Int32.TYPE.decode(setting(4));
	}

	public Name getUser() {
		return Name.TYPE.decode(setting(5));
	}

	public Password getPassword() {
		return Password.TYPE.decode(setting(6));
	}

	@Override
	public DataType<CalnoLioConnectionConfig> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : setting(0) + ":" + setting(1) + "/" + setting(2);
	}
}
