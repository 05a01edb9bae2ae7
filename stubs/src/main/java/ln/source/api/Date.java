package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.Date}. */
public class Date {

	/** Stands in for the framework type {@code ln.source.api.Date.Format}. */
	public enum Format {
		D_M_YYYY, YYYY_M_D;
	}
}
