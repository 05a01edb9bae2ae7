package ln.ui_x.dialog.result;

/** Stands in for the framework type {@code ln.ui_x.dialog.result.GenericResult}. */
public class GenericResult<T> {
}
