/*
 * Tracks and changes the activation state of a tree of DOM nodes. Leaves are DeactivatableElement
 * nodes with an on/off flag, and inner nodes are DeactivatableElementParent nodes that cache a
 * summary ActiveState. computeState derives that summary from the direct elements and the nested
 * parents, filling in any uncached child state on the way, and propagateState pushes a changed
 * summary up the parent chain. The two nested user actions toggle one element, or a parent or
 * selection of nodes. Each action turns the DOM listener manager off while it changes nodes, asks
 * for confirmation when deactivation would lose data, and then tells the detail section that data
 * changed.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.taxonomy.widgets.WidgetsUtil;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public class RuleActivationHandler {
	/**
	 * Summary of a node's descendants; EMPTY_NODE means there is no element to count, not that
	 * everything is off.
	 */
	public enum ActiveState {
		ALL_ELEMENTS_ARE_ACTIVE, ALL_ELEMENTS_ARE_DEACTIVATED, SOME_ELEMENTS_ARE_ACTIVE, EMPTY_NODE
	}

	/**
	 * Recurses upward only while the recomputed state differs from the cached one, so the walk
	 * stops at the first unchanged ancestor or at a parent that is not a
	 * DeactivatableElementParent.
	 */
	static void propagateState(DeactivatableElementParent node,
			DOMExecutionContext context) {
		ActiveState oldState = node.getActiveState();
		ActiveState state = computeState(node);
		if (oldState != state) {
			node.setActiveState(state, context);
			DOMNode parentNode = node.getParent();
			if (parentNode instanceof DeactivatableElementParent) {
				propagateState((DeactivatableElementParent) parentNode, context);
			}
		}
	}

	/**
	 * Direct element children are counted first; nested parents are then merged in. For example,
	 * all direct elements active plus a child parent that is ALL_ELEMENTS_ARE_DEACTIVATED gives
	 * SOME_ELEMENTS_ARE_ACTIVE, while an EMPTY_NODE child never changes the result.
	 */
	private static ActiveState computeState(DeactivatableElementParent node) {
		ActiveState result = computeChildrenState(node.getChildren());
		if (result == ActiveState.SOME_ELEMENTS_ARE_ACTIVE) {
			return ActiveState.SOME_ELEMENTS_ARE_ACTIVE;
		}
		for (AbstractDOMNode child : node.getChildren()) {
			if (child instanceof DeactivatableElementParent) {
				DeactivatableElementParent actChild = (DeactivatableElementParent) child;
				ActiveState childState = actChild.getActiveState();
				// A child with no cached state is computed and cached with a null context, so that
				// cache fill goes through no listener context.
				if (childState == null) {
					childState = computeState(actChild);
					actChild.setActiveState(childState, null);
				}
				if (childState == ActiveState.SOME_ELEMENTS_ARE_ACTIVE) {
					return ActiveState.SOME_ELEMENTS_ARE_ACTIVE;
				}
				if (result != childState) {
					if (result == ActiveState.ALL_ELEMENTS_ARE_ACTIVE
							&& childState == ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED
							|| result == ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED
							&& childState == ActiveState.ALL_ELEMENTS_ARE_ACTIVE) {
						return ActiveState.SOME_ELEMENTS_ARE_ACTIVE;
					}
					// An EMPTY_NODE result so far adopts the first non-empty child state; later
					// equal states leave it unchanged.
					if (result == ActiveState.EMPTY_NODE) {
						result = childState;
					}
				}
			}
		}
		return result;
	}

	public static boolean hasActiveElementsInChildren(
			DeactivatableElementParent node) {
		ActiveState state = computeState(node);
		return state == ActiveState.SOME_ELEMENTS_ARE_ACTIVE
				|| state == ActiveState.ALL_ELEMENTS_ARE_ACTIVE;
	}

	/**
	 * Only DeactivatableElement children are counted, so a list holding only nested parents also
	 * yields EMPTY_NODE here.
	 */
	private static ActiveState computeChildrenState(List<AbstractDOMNode> nodes) {
		if (nodes.size() == 0) {
			return ActiveState.EMPTY_NODE;
		}
		int numberOfElements = 0;
		int numberOfActivatedElements = 0;
		int numberOfDeactivatedElements = 0;
		for (AbstractDOMNode node : nodes) {
			if (node instanceof DeactivatableElement) {
				numberOfElements++;
				DeactivatableElement element = (DeactivatableElement) node;
				if (element.isActivated()) {
					numberOfActivatedElements++;
				} else {
					numberOfDeactivatedElements++;
				}
			}
		}
		if (numberOfElements == 0) {
			return ActiveState.EMPTY_NODE;
		}
		if (numberOfActivatedElements == numberOfElements) {
			return ActiveState.ALL_ELEMENTS_ARE_ACTIVE;
		}
		if (numberOfDeactivatedElements == numberOfElements) {
			return ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED;
		}
		return ActiveState.SOME_ELEMENTS_ARE_ACTIVE;
	}

	/**
	 * Both mixed and fully deactivated nodes get the disabled symbol; ALL_ELEMENTS_ARE_ACTIVE and
	 * EMPTY_NODE, which has no case, keep the default.
	 */
	static Symbol applyDisabledSymbol(DeactivatableElementParent node,
			Symbol defaultSymbol) {
		ActiveState state = node.getActiveState();
		if (state == null) {
			state = computeState(node);
			node.setActiveState(state, null);
		}
		switch (state) {
		case ALL_ELEMENTS_ARE_ACTIVE:
			break;

		case SOME_ELEMENTS_ARE_ACTIVE:
		case ALL_ELEMENTS_ARE_DEACTIVATED:
			return Symbol.createDisabledSymbol(defaultSymbol);
		}
		return defaultSymbol;
	}

	/**
	 * Unlike applyDisabledSymbol, only a fully deactivated node is grayed; a mixed node keeps its
	 * normal format.
	 */
	static int getContentFormat(DeactivatableElementParent node, int format) {
		ActiveState state = node.getActiveState();
		if (state == null) {
			state = computeState(node);
			node.setActiveState(state, null);
		}
		switch (state) {
		case ALL_ELEMENTS_ARE_ACTIVE:
			break;

		case SOME_ELEMENTS_ARE_ACTIVE:
			break;

		case ALL_ELEMENTS_ARE_DEACTIVATED:
			return Resources.FORMAT_CONTENT_GRAY;
		}
		return format;
	}

	public static class DeActivateElementUserAction extends AbstractUserAction {

		private DeactivatableElement element;
		private DOMUIContext uiContext;
		private DOMExplorerDetailSection detailSection;

		DeActivateElementUserAction(DOMExplorerDetailSection detailSection,
				DeactivatableElement element) {
			// The checkbox icon reflects the element's state when the action is built, not when it
			// runs.
			super(detailSection.getUIContext(), (Data) DeActivateParentUserAction
					.activatedLabel(), element.isActivated() ? Symbol.CHECKBOX_SELECTED
					: Symbol.CHECKBOX_UNSELECTED);
			this.detailSection = detailSection;
			this.uiContext = detailSection.getUIContext();
			this.element = element;
			setAccelerator(LNKeyStroke.ACTIVATE);
		}

		@Override
		protected void execute(ActionEvent e) {
			// Listeners stay off while the flag flips and the section refreshes; the finally block
			// turns them back on even if either call throws.
			try {
				uiContext.getDOMListenerManager().deactivateManager();
				element.setActive(!element.isActivated(), uiContext, false);
				detailSection.dataChanged(true);
			} finally {
				uiContext.getDOMListenerManager().activateManager(uiContext);
			}
		}
	}

	public static class DeActivateParentUserAction extends AbstractUserAction {
		/**
		 * EMPTY_NODE maps to a disabled unchecked box, and the mixed state to a third checkbox
		 * symbol.
		 */
		private static Map<ActiveState, Symbol> symbolsByState = new HashMap<ActiveState, Symbol>();

		static {
			symbolsByState
					.put(ActiveState.ALL_ELEMENTS_ARE_ACTIVE,
							Symbol.CHECKBOX_SELECTED);
			symbolsByState.put(ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED,
					Symbol.CHECKBOX_UNSELECTED);
			symbolsByState.put(ActiveState.SOME_ELEMENTS_ARE_ACTIVE,
					Symbol.CHECKBOX_SELECTION);
			symbolsByState.put(ActiveState.EMPTY_NODE,
					Symbol.CHECKBOX_UNSELECTED_DISABLED);
		}

		static UIText activatedLabel() {
			return UIText.DE("aktiviert");
		}

		/**
		 * Single-node form. execute casts the node to DeactivatableElementParent in SINGLE mode,
		 * so only a parent may be passed here.
		 */
		DeActivateParentUserAction(DOMExplorerDetailSection detailSection,
				AbstractDOMNode node) {
			super(detailSection.getUIContext(), (Data) activatedLabel(),
					symbolForNode(node, detailSection.getUIContext()));
			this.detailSection = detailSection;
			this.uiContext = detailSection.getUIContext();
			this.nodes = new ArrayList<AbstractDOMNode>();
			this.nodes.add(node);
			setAccelerator(LNKeyStroke.ACTIVATE);
			mode = ActionMode.SINGLE;
		}

		/**
		 * Plain elements map straight to checked or unchecked. A parent without a cached state is
		 * computed and stored through the UI context before its state is read back. Any other node
		 * shows as EMPTY_NODE.
		 */
		static Symbol symbolForNode(AbstractDOMNode node, DOMUIContext uiContext) {
			if (node instanceof DeactivatableElement) {
				return ((DeactivatableElement) node).isActivated() ? Symbol.CHECKBOX_SELECTED
						: Symbol.CHECKBOX_UNSELECTED;
			}
			ActiveState state = ActiveState.EMPTY_NODE;
			if (node instanceof DeactivatableElementParent) {
				DeactivatableElementParent actNode = (DeactivatableElementParent) node;
				state = actNode.getActiveState();
				if (state == null) {
					actNode.setActiveState(computeState(actNode), uiContext);
					state = actNode.getActiveState();
				}
			}
			return symbolsByState.get(state);
		}

		public DeActivateParentUserAction(DOMExplorerDetailSection detailSection,
				List<AbstractDOMNode> nodes) {
			super(detailSection.getUIContext(), (Data) activatedLabel(),
					symbolForNodes(nodes));
			this.detailSection = detailSection;
			this.nodes = new ArrayList<AbstractDOMNode>(nodes);
			this.uiContext = detailSection.getUIContext();
			setAccelerator(LNKeyStroke.ACTIVATE);
			mode = ActionMode.MULTI;
		}

		private enum ActionMode {
			SINGLE, MULTI
		};

		private ActionMode mode;
		private DOMExplorerDetailSection detailSection;
		private List<AbstractDOMNode> nodes;
		private DOMUIContext uiContext;

		/**
		 * The first node fixes the expected state, and any later non-empty state that differs
		 * makes the result mixed. Example: an active element, then an EMPTY_NODE parent gives a
		 * checked box, but an EMPTY_NODE parent first and then an active element gives the mixed
		 * symbol. Parent states come from the cache and are not computed here.
		 */
		private static Symbol symbolForNodes(List<AbstractDOMNode> nodes) {
			ActiveState newState = null;
			for (AbstractDOMNode node : nodes) {
				ActiveState nodeState = null;
				if (node instanceof DeactivatableElement) {
					nodeState = ((DeactivatableElement) node).isActivated() ? ActiveState.ALL_ELEMENTS_ARE_ACTIVE
							: ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED;
				} else if (node instanceof DeactivatableElementParent) {
					nodeState = ((DeactivatableElementParent) node)
							.getActiveState();
				}
				if (newState == null) {
					newState = nodeState;
				} else {
					if (nodeState != ActiveState.EMPTY_NODE
							&& newState != nodeState) {
						return symbolsByState
								.get(ActiveState.SOME_ELEMENTS_ARE_ACTIVE);
					}
				}
			}
			return symbolsByState.get(newState);
		}

		@Override
		protected void execute(ActionEvent e) {
			try {
				uiContext.getDOMListenerManager().deactivateManager();
				switch (this.mode) {
				case MULTI:
					toggleAllNodes();
					break;

				case SINGLE:
					toggleParent((DeactivatableElementParent) this.nodes.get(0));
					break;
				}
				detailSection.dataChanged(true);
			} finally {
				uiContext.getDOMListenerManager().activateManager(uiContext);
			}
		}

		/**
		 * Target values and parent states are all captured before anything changes, so the toggles
		 * do not see each other's effects. LinkedHashMap keeps the selection order when they are
		 * applied.
		 */
		private void toggleAllNodes() {
			Map<DeactivatableElement, Boolean> eNodesToDeactivate = new LinkedHashMap<DeactivatableElement, Boolean>();
			Map<AbstractDOMNode, ActiveState> pNodesToDeactivate = new LinkedHashMap<AbstractDOMNode, ActiveState>();
			boolean dataLossExists = false;
			Set<AbstractDOMNode> nodesSet = new HashSet<AbstractDOMNode>();
			for (AbstractDOMNode node : nodes) {
				if (node instanceof DeactivatableElement) {
					DeactivatableElement element = (DeactivatableElement) node;
					eNodesToDeactivate.put(element, !element.isActivated());
					// Only an element that is active now, and so would be deactivated, can lose
					// data.
					dataLossExists = dataLossExists
							|| element.isActivated()
							&& element.dataLossWhenDeactivated(uiContext);
				} else if (node instanceof DeactivatableElementParent) {
					DeactivatableElementParent actNode = (DeactivatableElementParent) node;
					pNodesToDeactivate.put(node, computeState(actNode));
					// All descendant elements are checked here for possible data loss. Once one
					// loss is found, the rest of the scan is skipped.
					if (!dataLossExists) {
						dataLossExists = hasDataLossInChildren(actNode, uiContext);
					}
				}
				nodesSet.add(node);
			}
			boolean ok = true;
			// A single confirmation covers the whole selection; declining leaves every node
			// unchanged.
			if (dataLossExists) {
				ok = WidgetsUtil.confirmDataLoss(uiContext);
			}
			if (ok) {
				// nodesSet is passed as the ignore set, so a parent's sweep skips selected nodes
				// and their subtrees. Each selected element then gets its own inverted value in
				// the next loop.
				for (AbstractDOMNode node : pNodesToDeactivate.keySet()) {
					applyState(pNodesToDeactivate.get(node),
							(DeactivatableElementParent) node, nodesSet, true);
				}
				for (DeactivatableElement element : eNodesToDeactivate.keySet()) {
					element.setActive(eNodesToDeactivate.get(element),
							uiContext, true);
				}
			}
		}

		private void toggleParent(DeactivatableElementParent node) {
			boolean result = true;
			// Confirmation is asked only when the parent is fully active, which is the only state
			// that applyState turns into deactivation.
			if (node.getActiveState() == ActiveState.ALL_ELEMENTS_ARE_ACTIVE
					&& hasDataLossInChildren(node, uiContext)) {
				result = WidgetsUtil.confirmDataLoss(uiContext);
			}
			if (result) {
				applyState(computeState(node), node, null, true);
			}
		}

		/**
		 * ALL_ELEMENTS_ARE_ACTIVE turns everything off; mixed or fully deactivated turns
		 * everything on. For example, two of three elements active gives SOME_ELEMENTS_ARE_ACTIVE,
		 * so all three end up active. EMPTY_NODE changes nothing.
		 */
		private void applyState(ActiveState state, DeactivatableElementParent p,
				Set<AbstractDOMNode> nodesToIgnore, boolean pNode) {
			switch (state) {
			case ALL_ELEMENTS_ARE_ACTIVE:
				setChildrenActive(p, false, uiContext, nodesToIgnore, pNode);
				break;

			case SOME_ELEMENTS_ARE_ACTIVE:
			case ALL_ELEMENTS_ARE_DEACTIVATED:
				setChildrenActive(p, true, uiContext, nodesToIgnore, pNode);
				break;
			}
		}

		/**
		 * Depth-first; an ignored node is skipped together with its whole subtree, because the
		 * recursion sits inside the ignore check.
		 */
		private void setChildrenActive(DeactivatableElementParent parent,
				boolean active, DOMUIContext context,
				Set<AbstractDOMNode> nodesToIgnore, boolean pNode) {
			for (AbstractDOMNode node : parent.getChildren()) {
				if (!(nodesToIgnore != null && nodesToIgnore.contains(node))) {
					if (node instanceof DeactivatableElement) {
						((DeactivatableElement) node).setActive(active,
								context, pNode);
					}
					if (node instanceof DeactivatableElementParent) {
						setChildrenActive((DeactivatableElementParent) node,
								active, context, nodesToIgnore, pNode);
						// Runs after the nested parent's descendants are set, so its recomputed
						// state is final. A change also walks upward through the ancestors.
						propagateState((DeactivatableElementParent) node,
								context);
					}
				}
			}
		}
	}

	/**
	 * Depth-first and stops at the first active element whose deactivation loses data; inactive
	 * elements are skipped since nothing is lost by keeping them off.
	 */
	private static boolean hasDataLossInChildren(
			DeactivatableElementParent parent, DOMExecutionContext context) {
		for (AbstractDOMNode child : parent.getChildren()) {
			if (child instanceof DeactivatableElement) {
				DeactivatableElement element = (DeactivatableElement) child;
				if (element.isActivated()
						&& element.dataLossWhenDeactivated(context)) {
					return true;
				}
			}
			if (child instanceof DeactivatableElementParent) {
				if (hasDataLossInChildren((DeactivatableElementParent) child,
						context)) {
					return true;
				}
			}
		}
		return false;
	}
}
