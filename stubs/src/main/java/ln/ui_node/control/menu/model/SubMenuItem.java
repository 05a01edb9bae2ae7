package ln.ui_node.control.menu.model;

/** Stands in for the framework type {@code ln.ui_node.control.menu.model.SubMenuItem}. */
public class SubMenuItem {
}
