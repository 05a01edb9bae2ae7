package calnolio.service.connection;

/** Stands in for the framework type {@code calnolio.service.connection.ClientErrorObject}: the error an application server reports for a call: HTTP status, message and details. */
public class ClientErrorObject {
	private final int status;
	private final String errorMessage;
	private final String detail;

	public ClientErrorObject(int status, String errorMessage, String detail) {
		this.status = status;
		this.errorMessage = errorMessage;
		this.detail = detail;
	}

	public int getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** Further details; {@code null} for none. */
	public String getDetail() {
		return detail;
	}

	@Override
	public String toString() {
		return status + " " + errorMessage + (detail == null ? "" : " (" + detail + ")");
	}
}
