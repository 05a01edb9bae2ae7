package ln.ui_visual.action;

/** Stands in for the framework type {@code ln.ui_visual.action.ActionEventHandler}. */
public interface ActionEventHandler {
}
