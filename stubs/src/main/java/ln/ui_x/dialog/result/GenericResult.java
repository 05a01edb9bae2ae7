package ln.ui_x.dialog.result;

/** Stands in for the framework type {@code ln.ui_x.dialog.result.GenericResult}: a dialog's end and the one value it produced. */
public class GenericResult<T> extends DialogResult {
	private final T result;

	public GenericResult(boolean canceled, T result) {
		super(canceled);
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
