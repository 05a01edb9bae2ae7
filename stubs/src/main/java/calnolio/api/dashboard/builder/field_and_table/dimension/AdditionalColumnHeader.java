package calnolio.api.dashboard.builder.field_and_table.dimension;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import ln.base_data.Data;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.dimension.AdditionalColumnHeader}: an extra header row above the columns of a table: its texts, kept in the properties of a table under keys starting with {@value #PREFIX}. */
public final class AdditionalColumnHeader {
	/** The prefix of the property keys of the header. */
	public static final String PREFIX = "additionalColumnHeader.";

	private final Map<String, Data> entries = new LinkedHashMap<>();

	/** The header kept in the properties. */
	public AdditionalColumnHeader(Map<String, Data> properties) {
		for (Map.Entry<String, Data> e : properties.entrySet()) {
			if (e.getKey().startsWith(PREFIX)) {
				entries.put(e.getKey(), e.getValue());
			}
		}
	}

	/** A header without texts. */
	public static AdditionalColumnHeader createEmpty() {
		return new AdditionalColumnHeader(Map.of());
	}

	/** Puts the header into the properties. */
	public void fillProperties(Map<String, Data> properties) {
		properties.putAll(entries);
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AdditionalColumnHeader h && h.entries.equals(entries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entries);
	}
}
