package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.ScriptTable}: a table as scripts see it. */
public interface ScriptTable {
	/** The number of rows. */
	int size();

	default boolean isEmpty() {
		return size() == 0;
	}
}
