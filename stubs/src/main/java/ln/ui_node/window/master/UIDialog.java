package ln.ui_node.window.master;

/** Stands in for the framework type {@code ln.ui_node.window.master.UIDialog}. */
public class UIDialog {
}
