package ln.ui_node;

/** Stands in for the framework type {@code ln.ui_node.StyleService}. */
public class StyleService {
}
