package ln.ui_x.dialog.result;

/** Stands in for the framework type {@code ln.ui_x.dialog.result.ResultMap}. */
public class ResultMap<T> {
}
