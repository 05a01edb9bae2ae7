package ln.ui_visual.control.grid.listeditor.columns;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.columns.AttachCountable}: a column told when list editors start and stop showing it. */
public interface AttachCountable {
	default void attach() {
	}

	default void detach() {
	}
}
