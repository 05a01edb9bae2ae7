package calnolio.service.connection;

/** Stands in for the framework type {@code calnolio.service.connection.RestAccessException}: the application server answered a call with an error. */
public class RestAccessException extends Exception {
	private static final long serialVersionUID = 1L;
	private final transient ClientErrorObject errorObject;

	public RestAccessException(ClientErrorObject errorObject) {
		super(errorObject == null ? null : errorObject.getErrorMessage());
		this.errorObject = errorObject;
	}

	public ClientErrorObject getErrorObject() {
		return errorObject;
	}
}
