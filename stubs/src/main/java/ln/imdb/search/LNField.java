package ln.imdb.search;

/** Stands in for the framework type {@code ln.imdb.search.LNField}: a named field of a document in the full-text index. */
public class LNField {

	/** Stands in for the framework type {@code ln.imdb.search.LNField.Type}: how the field is indexed. */
	public enum Type {
		/** One term, matched exactly. */
		NUMBER,
		/** Words of a short text. */
		STRING,
		/** Words of a longer text. */
		TEXT
	}

	private final String name;
	private final String value;
	private final Type type;

	public LNField(String name, String value, Type type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Type getType() {
		return type;
	}
}
