package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel tabbed pane anchored at a home node.
 * The leftmost tab shows the home node; further tabs are only created for nodes whose structure path ends at the home node.
 */
public class IDENodeDetailPanelTabbedPane extends IDENodeTabbedPane {

	private AbstractIDENode homeNode = null;
	
	/**
	 * Sets the home node of this tabbed pane. May only be called once.
	 * The given panel is added as the leftmost tab.
	 * @param context the UI context
	 * @param homeNode the home node
	 * @param detailPanel the content panel of the home node's tab
	 * @see IDENodeTabbedPane
	 */
	public void setHomeNode(IDEContext context, @NotNull AbstractIDENode homeNode, InnerFormPanel detailPanel) {
		// Guards the single-call rule: a second home tab would shift the leftmost regular tab
		// index.
		assert this.homeNode == null;
		this.homeNode = homeNode;
		// The home tab carries no title, only the home icon, and is added with false for the flag
		// regular tabs may set.
		addTab(detailPanel, Text.NIL, HOME_ICON.getSymbol(), false, homeNode.isWritable(context));
	}
	
	@Override
	protected boolean ignoreNodeKill(IDENodeKillContext killRef) {
		// Killing the home node does not close any tab here, so the home tab stays.
		return killRef.correspondsToNode(homeNode);
	}

	@Override
	protected AbstractIDENode getTargetNodeForNavigation(AbstractIDENode node) {
		return  node;
	}

	@Override
	@NotNull
	protected IDEDetailPanel createIDEDetailPanel(@NotNull AbstractIDENode node) {
		return new IDEDetailPanel(getIDEContext(), node, false);
	}

	@Override
	protected int getLeftmostTabIndex() {
		// Index 0 holds the home tab, so regular detail tabs start at 1.
		return 1;
	}

	@Override
	protected LNTabbedPane.PopupMenuController createPopupMenuController() {
		return new TabPopupMenuController();
	}

	@Override
	protected boolean shouldCreateTabForNode(AbstractIDENode node) {
		// Only nodes whose structure path ends at the home node get a tab; before a home node is
		// set no tabs are created.
		return homeNode != null && homeNode.equals(IDENodeHelper.getEndNodeOfStructurePath(node));
	}

	@Override
	protected int getOpenTabsLimit() {
		// The home tab is counted on top of the normal limit, so it does not reduce the number of
		// regular tabs.
		return homeNode == null ? super.getOpenTabsLimit() : super.getOpenTabsLimit() + 1; 
	}

	/** Popup menu controller for the tabs of this pane. */
	private final class TabPopupMenuController implements LNTabbedPane.PopupMenuController {
		
		public UserActionList getUserActionList(LNTabbedPane tabbedPane) {
			return getUserActionListForTab(tabbedPane, tabbedPane.getCurrentTabIndex());
		}

		public UserActionList getUserActionListForTab(LNTabbedPane tabbedPane, int tabIndex) {
			UserActionList userActionList = new UserActionList();
			// Tabs at or beyond index 1 are regular detail panels; index 0 is the home tab, which
			// cannot be anchored or closed.
			if (tabIndex >= getLeftmostTabIndex()) {
				// regular tab: offer anchoring and closing of tabs
				IDEDetailPanel tab = (IDEDetailPanel) tabbedPane.getTabbedPanelModel().getTabAt(tabIndex);
				userActionList.add(new AnchoredTabUserAction(getIDEContext(), tab));
				userActionList.addSeparator();
				userActionList.add(new RemoveTabUserAction(tab));
				userActionList.add(new RemoveOtherTabsUserAction(tab));
			}
			else {
				// home tab: only offer closing of the other tabs
				userActionList.add(new RemoveOtherTabsUserAction(null));
			}
			return userActionList;
		}
	}
	
}
