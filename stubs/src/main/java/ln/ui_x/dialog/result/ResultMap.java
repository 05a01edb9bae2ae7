package ln.ui_x.dialog.result;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the framework type {@code ln.ui_x.dialog.result.ResultMap}: a dialog's end and the values it produced, by key. */
public class ResultMap<T> extends DialogResult {
	private final Map<T, Object> values = new LinkedHashMap<>();

	public ResultMap(boolean canceled) {
		super(canceled);
	}

	public void set(T key, Object value) {
		values.put(key, value);
	}

	/** The value stored under the key, or {@code null}. */
	public Object get(T key) {
		return values.get(key);
	}
}
