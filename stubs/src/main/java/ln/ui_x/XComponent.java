package ln.ui_x;

/** Stands in for the framework type {@code ln.ui_x.XComponent}. */
public class XComponent {
}
