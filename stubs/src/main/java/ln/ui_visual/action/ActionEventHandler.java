package ln.ui_visual.action;

/** Stands in for the framework type {@code ln.ui_visual.action.ActionEventHandler}: what a button or hyperlink does when it is pressed. */
@FunctionalInterface
public interface ActionEventHandler {
	void execute(ActionContext context);
}
