package com.calnolio.lisa.applicationframe.section.explorer;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNExpandedNodesController;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel}.
 * <p>
 * The tree table model of a section's explorer: a tree table view model with the UI context it works in and the
 * controller that keeps which nodes are expanded (so they can be restored when the tree is rebuilt).
 */
public abstract class AbstractExplorerViewModel extends AbstractLNTreeTableViewModel {

	private final UIContext uiContext;

	/** Keeps the expanded and selected nodes of the explorer's tree table; null until set. */
	protected LNExpandedNodesController expandedNodesController;

	protected AbstractExplorerViewModel(Object root, UIContext uiContext) {
		super(root);
		this.uiContext = uiContext;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	public void setExpandedNodesController(LNExpandedNodesController expandedNodesController) {
		this.expandedNodesController = expandedNodesController;
	}

	public LNExpandedNodesController getExpandedNodesController() {
		return expandedNodesController;
	}
}
