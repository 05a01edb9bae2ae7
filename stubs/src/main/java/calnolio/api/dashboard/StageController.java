package calnolio.api.dashboard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Stands in for the framework type {@code calnolio.api.dashboard.StageController}: the edit mode of the scene a stage shows: entering it, committing and aborting. */
public class StageController {
	/** Stands in for the framework type {@code calnolio.api.dashboard.StageController.State}: the edit state of a stage. */
	public enum State {
		VIEW, EDIT_WITHOUT_CHANGES, EDIT_WITH_CHANGES
	}

	private final List<Consumer<State>> listeners = new CopyOnWriteArrayList<>();
	private State state = State.VIEW;
	private boolean editModeAvailable;
	private Supplier<Boolean> enterAction = () -> true;
	private Supplier<Boolean> commitAction = () -> true;
	private Supplier<Boolean> abortAction = () -> true;

	/** Sets up the controller for a newly shown scene; the actions say whether they succeeded. */
	public void configure(boolean hasEditMode, Supplier<Boolean> enter, Supplier<Boolean> commit, Supplier<Boolean> abort) {
		this.editModeAvailable = hasEditMode;
		this.enterAction = enter;
		this.commitAction = commit;
		this.abortAction = abort;
		setState(State.VIEW);
	}

	public boolean hasEditMode() {
		return editModeAvailable;
	}

	public boolean isEditing() {
		return state != State.VIEW;
	}

	public State getState() {
		return state;
	}

	/** In edit mode, tells whether the scene's data has changed. */
	public void setDataChanged(boolean changed) {
		if (isEditing()) {
			setState(changed ? State.EDIT_WITH_CHANGES : State.EDIT_WITHOUT_CHANGES);
		}
	}

	public Boolean enterEditMode() {
		if (!editModeAvailable || isEditing()) {
			return false;
		}
		if (!Boolean.TRUE.equals(enterAction.get())) {
			return false;
		}
		setState(State.EDIT_WITHOUT_CHANGES);
		return true;
	}

	public Boolean commit() {
		if (!isEditing()) {
			return true;
		}
		if (!Boolean.TRUE.equals(commitAction.get())) {
			return false;
		}
		setState(State.VIEW);
		return true;
	}

	public Boolean abort() {
		if (!isEditing()) {
			return true;
		}
		if (!Boolean.TRUE.equals(abortAction.get())) {
			return false;
		}
		setState(State.VIEW);
		return true;
	}

	/** A scene may only be left outside the edit mode. */
	public Boolean canChangeScene() {
		return !isEditing();
	}

	public void addStateListener(Consumer<State> listener) {
		listeners.add(listener);
	}

	public void removeStateListener(Consumer<State> listener) {
		listeners.remove(listener);
	}

	private void setState(State newState) {
		if (newState != state) {
			state = newState;
			listeners.forEach(l -> l.accept(newState));
		}
	}
}
