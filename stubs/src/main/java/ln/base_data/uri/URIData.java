package ln.base_data.uri;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code ln.base_data.uri.URIData}: the base of the values that locate a resource (a
 * {@link URI}, a {@link FileURI}, a {@link DirectoryURI}).
 *
 * @param <T> the value class
 */
public abstract class URIData<T> extends Data<T> {

	private static final long serialVersionUID = 1L;
}
