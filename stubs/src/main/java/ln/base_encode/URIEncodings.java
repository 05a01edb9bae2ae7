package ln.base_encode;

/** Stands in for the framework type {@code ln.base_encode.URIEncodings}. */
public class URIEncodings {

	/** Stands in for the framework type {@code ln.base_encode.URIEncodings.URIPart}. */
	public enum URIPart {
		PATH_SEGMENT;
	}
}
