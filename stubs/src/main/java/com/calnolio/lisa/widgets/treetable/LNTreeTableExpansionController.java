package com.calnolio.lisa.widgets.treetable;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController}. */
public interface LNTreeTableExpansionController {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.CollapseAllUserAction}. */
	public abstract static class CollapseAllUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.CollapseToCurrentLevelUserAction}. */
	public static class CollapseToCurrentLevelUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.ExpandAllUserAction}. */
	public static class ExpandAllUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.ExpandNextLevelUserAction}. */
	public static class ExpandNextLevelUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.ShowLevels}. */
	public static class ShowLevels {
	}
}
