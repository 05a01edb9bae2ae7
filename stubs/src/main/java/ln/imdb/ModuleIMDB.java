package ln.imdb;

/** Stands in for the framework type {@code ln.imdb.ModuleIMDB}. */
public enum ModuleIMDB {
	BASE_MODULE_ID;
}
