package ln.base_data.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.DataUtils;

/**
 * Stands in for the framework type {@code ln.base_data.connection.AbstractConnectionConfig}.
 * <p>
 * Base of the connection configurations: a value made of several settings, each stored as a string. Its stored form
 * joins the settings with {@link DataUtils#joinEncoded(Iterable)}; NIL has no settings.
 *
 * @param <T> the configuration class itself
 */
public abstract class AbstractConnectionConfig<T> extends Data<T> implements ConnectionConfigData {
	private static final long serialVersionUID = 1L;

	private final List<String> settings;

	/** @param settings the settings in stored form (a setting not given is null), null for NIL */
	protected AbstractConnectionConfig(List<String> settings) {
		this.settings = settings == null ? null : Collections.unmodifiableList(new ArrayList<>(settings));
	}

	@Override
	protected Object value() {
		return settings;
	}

	/** @return the setting with the index in stored form ("" if the value has fewer) */
	protected String setting(int index) {
		return settings == null || index >= settings.size() || settings.get(index) == null ? ""
				: settings.get(index);
	}

	@Override
	public String encode() {
		// a setting not given is stored empty, as setting(int) reads it
		return settings == null ? "" : DataUtils.joinEncoded(settings.stream().map(v -> v == null ? "" : v).toList());
	}

	/** @return the settings of a stored form */
	protected static List<String> decodeSettings(String encoded) {
		return DataUtils.splitEncoded(encoded);
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass()
				&& Objects.equals(settings, ((AbstractConnectionConfig<?>) obj).settings);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(settings) * 31 + getClass().getName().hashCode();
	}
}
