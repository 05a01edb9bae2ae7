package ln.ui_node._impl;

import ln.ui_node.Activatable;
import ln.ui_node.UINode;

/** Stands in for the framework type {@code ln.ui_node._impl.ActivatableUINode}: a UI node together with what it does when activated and deactivated. */
public class ActivatableUINode<T extends UINode> implements Activatable {
	private final T node;
	private final Runnable onActivate;
	private final Runnable onDeactivate;

	public ActivatableUINode(T node, Runnable onActivate, Runnable onDeactivate) {
		this.node = node;
		this.onActivate = onActivate;
		this.onDeactivate = onDeactivate;
	}

	public T getUINode() {
		return node;
	}

	@Override
	public void activate() {
		if (onActivate != null) {
			onActivate.run();
		}
	}

	@Override
	public void deactivate() {
		if (onDeactivate != null) {
			onDeactivate.run();
		}
	}
}
