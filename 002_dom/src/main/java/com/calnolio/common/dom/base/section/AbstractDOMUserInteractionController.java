/*
 * Handles tree table interaction for a DOM section by choosing which context menu list to show. A
 * section that is not usable gets the view-mode list, exactly one selected node gets the
 * single-selection list, and any other count, including zero, gets the multi-selection list.
 * Single-click interaction is disabled and interaction events are ignored unless a subclass
 * overrides them.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;

public abstract class AbstractDOMUserInteractionController
		implements AbstractLNTreeTableViewModel.UserInteractionController {

	private final DOMExplorerDetailSection section;

	protected AbstractDOMUserInteractionController(DOMExplorerDetailSection section) {
		this.section = section;
	}

	protected abstract UserActionList getUserActionListForViewMode(LNTreeTableContext context);

	protected abstract UserActionList getUserActionListForSingleSelection(LNTreeTableContext context);

	protected abstract UserActionList getUserActionListForMultiSelection(LNTreeTableContext context);

	@Override
	public UserActionList getUserActionList(LNTreeTableContext context) {
		if (!section.isUsable()) {
			return getUserActionListForViewMode(context);
		}
		if (context.getSelection().getSelectedNodes().length == 1) {
			return getUserActionListForSingleSelection(context);
		}
		return getUserActionListForMultiSelection(context);
	}

	@Override
	public boolean isSingleClickInteractable(LNTreeTableCell cell) {
		return false;
	}

	@Override
	public void userInteracted(LNTreeTableUserInteractionEvent event) {
	}

	protected final DOMExplorerDetailSection getDOMSection() {
		return section;
	}
}
