package ln.ui_node.styling;

/** Stands in for the framework type {@code ln.ui_node.styling.UINodeStyleWorld}. */
public class UINodeStyleWorld {
}
