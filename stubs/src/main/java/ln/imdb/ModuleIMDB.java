package ln.imdb;

/** Stands in for the framework type {@code ln.imdb.ModuleIMDB}: the in-memory database of a module. */
public final class ModuleIMDB {

	/** The ID of the base module, which every database has. */
	public static final Integer BASE_MODULE_ID = 0;

	private ModuleIMDB() {
	}
}
