package calnolio.service.connection;

import java.io.IOException;
import java.lang.reflect.Type;

import com.calnolio.http.HttpMethod;
import com.calnolio.http.client.ClientException;

/**
 * Stands in for the framework type {@code calnolio.service.connection.RestAccessService}: calls the services (servlets)
 * of the application server the client is logged in to. The application server can't be had here: unless an
 * application registers a service with {@link #set(RestAccessService)}, every call fails with an {@link IOException}
 * saying there is no server (stand-in, see README).
 */
public abstract class RestAccessService {
	private static volatile RestAccessService instance = new RestAccessService() {
		@Override
		public Object callServlet(int appId, int serviceId, HttpMethod method, int classInFactoryPkg, Type responseType, Object... arguments)
				throws IOException {
			throw new IOException("Es besteht keine Verbindung zu einem Anwendungsserver (Dienst " + appId + "/" + serviceId + ").");
		}
	};

	public static RestAccessService get() {
		return instance;
	}

	/** Registers the service of an application with a server connection. */
	public static void set(RestAccessService service) {
		instance = service;
	}

	/**
	 * Calls a service of the server.
	 *
	 * @param appId the application of the service
	 * @param serviceId the service
	 * @param method how it is called
	 * @param classInFactoryPkg the factory that makes the response object
	 * @param responseType the type of the response
	 * @param arguments the arguments of the call
	 * @return the response
	 * @throws RestAccessException when the server answers with an error
	 * @throws IOException when the server can't be reached
	 * @throws ClientException when the call can't be made or the response can't be read
	 */
	public abstract Object callServlet(int appId, int serviceId, HttpMethod method, int classInFactoryPkg, Type responseType, Object... arguments)
			throws RestAccessException, IOException, ClientException;
}
