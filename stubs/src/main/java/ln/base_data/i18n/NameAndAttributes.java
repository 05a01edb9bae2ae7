/*
 * A name with insertion-ordered text attributes: encode joins the name and then each key and value
 * into one list, and decode reads that list back, pairing the entries after the first and dropping
 * an unpaired last one.
 */
package ln.base_data.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.text.NameData;

/**
 * Stands in for the framework type {@code ln.base_data.i18n.NameAndAttributes}: a name with named attributes (key and
 * text each); its text is the name.
 */
public final class NameAndAttributes extends NameData<NameAndAttributes> {

	private static final long serialVersionUID = 1L;

	public static final NameAndAttributes NIL = new NameAndAttributes(null, Collections.emptyMap());

	public static final DataType<NameAndAttributes> TYPE = new AbstractDataType<>(223, "NameAndAttributes",
			"Name mit Attributen", ParameterCategory.STRING, NameAndAttributes.class, () -> NIL,
			NameAndAttributes::decode);

	private final Map<String, String> attributes;

	private NameAndAttributes(String name, Map<String, String> attributes) {
		super(name);
		this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
	}

	/** The name with its attributes; a {@code null} or empty name gives NIL. */
	public static NameAndAttributes valueOf(String name, Map<String, String> attributes) {
		String n = nilIfEmpty(name);
		return n == null ? NIL : new NameAndAttributes(n, attributes);
	}

	private static NameAndAttributes decode(String s) {
		List<String> parts = DataUtils.splitEncoded(s);
		Map<String, String> attributes = new LinkedHashMap<>();
		for (int i = 1; i + 1 < parts.size(); i += 2) {
			attributes.put(parts.get(i), parts.get(i + 1));
		}
		return valueOf(parts.get(0), attributes);
	}

	/** The attributes by key. */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	protected Object value() {
		return value == null ? null : List.of(value, attributes);
	}

	@Override
	public String encode() {
		if (value == null) {
			return "";
		}
		List<String> parts = new ArrayList<>();
		parts.add(value);
		attributes.forEach((k, v) -> {
			parts.add(k);
			parts.add(v);
		});
		return DataUtils.joinEncoded(parts);
	}

	@Override
	public DataType<NameAndAttributes> getDataType() {
		return TYPE;
	}
}
