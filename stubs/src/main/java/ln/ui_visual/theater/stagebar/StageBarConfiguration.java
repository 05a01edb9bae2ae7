package ln.ui_visual.theater.stagebar;

/** Stands in for the framework type {@code ln.ui_visual.theater.stagebar.StageBarConfiguration}: which parts a stage bar shows: history buttons, the scene title, edit buttons. */
public class StageBarConfiguration {
	private boolean history;
	private boolean title;
	private boolean editFunctions;

	public StageBarConfiguration showHistory() {
		history = true;
		return this;
	}

	public StageBarConfiguration showTitle() {
		title = true;
		return this;
	}

	public StageBarConfiguration showEditFunctions() {
		editFunctions = true;
		return this;
	}

	public boolean isHistoryShown() {
		return history;
	}

	public boolean isTitleShown() {
		return title;
	}

	public boolean isEditFunctionsShown() {
		return editFunctions;
	}
}
