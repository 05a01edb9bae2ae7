package com.calnolio.lisa.widgets.treetable;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel}. */
public abstract class AbstractLNTreeTableViewModel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel.UserInteractionController}. */
	public interface UserInteractionController {
	}
}
