package ln.base_data.uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.text.URIPathSegment;

/**
 * Stands in for the framework type {@code ln.base_data.uri.URIPath}: the path of a URI or file, its segments separated
 * by '/'. The string form is the path as given (a file path keeps its form, e.g. {@code C:/dir/file.txt}).
 */
public final class URIPath extends URIData<URIPath> {

	private static final long serialVersionUID = 1L;

	public static final URIPath NIL = new URIPath(null);

	public static final DataType<URIPath> TYPE = new AbstractDataType<>(601, "URIPath", "Pfad", ParameterCategory.STRING,
			URIPath.class, () -> NIL, URIPath::valueOf);

	private final String path;

	private URIPath(String path) {
		this.path = path;
	}

	/** The path of the text; {@code null} and the empty text give NIL. */
	public static URIPath valueOf(CharSequence path) {
		return path == null || path.length() == 0 ? NIL : new URIPath(path.toString());
	}

	/** The path of the segments, joined with '/'; no segments give NIL. */
	public static URIPath valueOf(URIPathSegment... segments) {
		StringBuilder sb = new StringBuilder();
		for (URIPathSegment segment : segments) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(segment.stringValue());
		}
		return valueOf(sb.toString());
	}

	/** The non-empty segments between the '/' (and '\') separators. */
	public URIPathSegment[] getPathSegments() {
		List<URIPathSegment> segments = new ArrayList<>();
		if (path != null) {
			for (String s : path.split("[/\\\\]")) {
				if (!s.isEmpty()) {
					segments.add(URIPathSegment.valueOf(s));
				}
			}
		}
		return segments.toArray(new URIPathSegment[0]);
	}

	public int getSegmentCount() {
		return getPathSegments().length;
	}

	/** The segment at the index (0-based). */
	public URIPathSegment getSegment(int index) {
		return getPathSegments()[index];
	}

	/** The path, the empty string for NIL. */
	public String stringValue() {
		return path == null ? "" : path;
	}

	@Override
	protected Object value() {
		return path;
	}

	@Override
	public DataType<URIPath> getDataType() {
		return TYPE;
	}

}
