package ln.ui_node;

/** Stands in for the framework type {@code ln.ui_node.Activatable}: something that listens to its sources only while it is active. */
public interface Activatable {
	void activate();

	void deactivate();
}
