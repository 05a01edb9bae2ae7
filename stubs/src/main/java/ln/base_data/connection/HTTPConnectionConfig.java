package ln.base_data.connection;

import java.util.Arrays;
import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.VarChar;

/**
 * Stands in for the framework type {@code ln.base_data.connection.HTTPConnectionConfig}.
 * <p>
 * The configuration of a connection to an HTTP server: URI, user, password and the timeout in seconds.
 */
public class HTTPConnectionConfig extends AbstractConnectionConfig<HTTPConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final HTTPConnectionConfig NIL = new HTTPConnectionConfig(null);

	public static final DataType<HTTPConnectionConfig> TYPE = new AbstractDataType<>(307, "HTTPConnectionConfig",
			"Verbindung (HTTP)", ParameterCategory.CONNECTION, HTTPConnectionConfig.class, () -> NIL,
			s -> new HTTPConnectionConfig(decodeSettings(s)));

	private HTTPConnectionConfig(List<String> settings) {
		super(settings);
	}

	public static HTTPConnectionConfig valueOf(VarChar uri, Name user, Password password, Int32 timeoutInSeconds) {
		if (uri.isNIL() && user.isNIL() && password.isNIL() && timeoutInSeconds.isNIL()) {
			return NIL;
		}
		return new HTTPConnectionConfig(
				Arrays.asList(uri.encode(), user.encode(), password.encode(), timeoutInSeconds.encode()));
	}

	public VarChar getUri() {
		return VarChar.TYPE.decode(setting(0));
	}

	public Name getUser() {
		return Name.TYPE.decode(setting(1));
	}

	public Password getPassword() {
		return Password.TYPE.decode(setting(2));
	}

	public Int32 getTimeoutInSeconds() {
		return Int32.TYPE.decode(setting(3));
	}

	@Override
	public DataType<HTTPConnectionConfig> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : setting(0);
	}
}
