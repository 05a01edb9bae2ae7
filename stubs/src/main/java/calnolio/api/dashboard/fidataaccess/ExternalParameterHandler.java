package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.ExternalParameterHandler}: parameters handed to a run from outside, by name. */
public interface ExternalParameterHandler {
	/** The parameter's value; {@code null} when it isn't set. */
	<T> T getExternalParameter(String parameter);

	void addExternalParameter(String parameter, Object value);
}
