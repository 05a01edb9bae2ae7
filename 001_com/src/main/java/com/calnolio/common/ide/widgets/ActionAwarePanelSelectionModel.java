package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.selection.PanelSelectionModel;

/**
 * Extends the regular panel selection model by a check whether to execute the property change in a new action, or as
 * part of an existing action.
 * 
 */
public class ActionAwarePanelSelectionModel extends PanelSelectionModel
{
	/** The context. */
	private final IDEContext context;
	/**
	 * Only toggled in pairs: each executeChangesWithCurrentAction must be followed by one
	 * executeChangesStandAlone, which the assertions check.
	 */
	private boolean chainedExecution;

	public ActionAwarePanelSelectionModel(IDEContext context, IDEDPSectionModel panelModel, String selectionKey)
	{
		super(panelModel, selectionKey);
		this.context = context;
	}

	public void executeChangesWithCurrentAction()
	{
		assert !chainedExecution : "Already in chained execution mode!";
		chainedExecution = true;
	}

	public void executeChangesStandAlone()
	{
		assert chainedExecution : "Model was not in chained execution mode!";
		chainedExecution = false;
	}

	@Override
	public void setSelection(Object value)
	{
		// In chained mode the change runs at once as its own property change action on the current
		// node, with its undo placed after the current action, instead of writing straight to the
		// panel model.
		if (chainedExecution)
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, ((IDEDPSectionModel) panelModel).getCurrentNode(), this.key, value));
		else
			super.setSelection(value);
	}

}
