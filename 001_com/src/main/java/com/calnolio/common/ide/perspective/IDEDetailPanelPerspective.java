/*
 * Provides the "Eigenschaften" perspective, a tabbed pane with one IDEDetailPanel per opened node.
 * The open tabs are stored as a list of node UUIDs and reopened from that list. initIDEPerspective
 * must run first, because createIDEDetailPanel and getUIContext read the context it stores. A node
 * that is not the end node of its structure path opens inside the detail panel of that end node as
 * a child-node tab, and navigation also targets the end node. Each tab's popup menu offers
 * anchoring the panel, closing it and closing the other tabs.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

public class IDEDetailPanelPerspective extends IDENodeTabbedPane implements IDEPerspective {
	private IDEContext ideContext;

	/**
	 * An absent or empty "openNodeUUIDs" list leaves the current tabs untouched. Otherwise all
	 * tabs are closed and each UUID found in the current project is reopened in order, skipping
	 * unresolved ones. The first tab is selected only if at least one was opened, so a list of
	 * unknown UUIDs leaves the pane empty.
	 */
	public void loadViewConfigurationProperties(Map<String, Object> properties) {
		//noinspection unchecked
		List<UUID> nodeKeys = (List<UUID>) properties.getOrDefault("openNodeUUIDs", new ArrayList<UUID>());
		if (nodeKeys.isEmpty()) {
			return;
		}
		removeAllTabs();
		boolean didPutOneTabIn = false;
		for (UUID nodeKey : nodeKeys) {
			final AbstractIDENode node = (AbstractIDENode) NodeResolver.findNodeCurrentProject(getIDEContext(), nodeKey);
			if (node != null) {
				openTab(node);
				didPutOneTabIn = true;
			}
		}
		if (didPutOneTabIn) {
			setCurrentTab(getTabAt(0));
		}
	}

	/**
	 * Each tab is cast to IDEDetailPanel, the type createIDEDetailPanel returns. The UUID stored
	 * is that panel's node, which for a node opened inside a structure is the end node rather than
	 * the child itself.
	 */
	public void storeViewConfigurationProperties(Map<String, Object> properties) {
		List<UUID> nodeKeys = new ArrayList<>();
		for (int i = 0; i < getTabCount(); i++) {
			nodeKeys.add(((IDEDetailPanel) getTabAt(i)).getIDENode().getUUID());
		}
		properties.put("openNodeUUIDs", nodeKeys);
	}

	/**
	 * Keeps the context both here and in the superclass; getUIContext and createIDEDetailPanel
	 * read this field.
	 */
	@Override
	public void initIDEPerspective(IDEContext aIDEContext) {
		ideContext = aIDEContext;
		setIDEContext(aIDEContext);
	}

	@Override public void shutdown() {
		kill();
	}

	@Override public LNPanel getComponent() {
		return this;
	}

	@Override
	@NotNull
	public Data getPerspectiveTitle() {
		return UIText.DE("Eigenschaften");
	}

	@Override public String getShowActionID() {
		return "SHOW_DETAILS";
	}

	@Override public IDEContext getUIContext() {
		return ideContext;
	}

	/**
	 * Navigation goes to the end node of the node's structure path, or to the node itself when
	 * that path has no end node.
	 */
	@Override
	protected AbstractIDENode getTargetNodeForNavigation(AbstractIDENode node) {
		final AbstractIDENode structuralNode = IDENodeHelper.getEndNodeOfStructurePath(node);
		return structuralNode != null ? structuralNode : node;
	}

	@Override
	protected boolean ignoreNodeKill(IDENodeKillContext nodeKillContext) {
		return false;
	}

	@Override
	protected boolean shouldCreateTabForNode(AbstractIDENode node) {
		return true;
	}

	@NotNull
	@Override
	protected IDEDetailPanel createIDEDetailPanel(@NotNull AbstractIDENode node) {
		final AbstractIDENode structNode = IDENodeHelper.getEndNodeOfStructurePath(node);
		if (structNode == null || node.equals(structNode)) {
			boolean withChildNODETabs = IDENodeMetaInfo.canHaveChildrenInLocation(node, ideContext.getIDEPanel().getProjectLanguageLevel(), NodeLocation.CONTENT) && node.showContentChildren() || (!node.getContentChildren().isEmpty() && node.showContentChildren());
			return new IDEDetailPanel(getIDEContext(), node, withChildNODETabs);
		} else {
			return new IDEDetailPanel(getIDEContext(), structNode, node);
		}
	}

	@Override
	protected int getLeftmostTabIndex() {
		return 0;
	}

	@Override protected LNTabbedPane.PopupMenuController createPopupMenuController() {
		return new TabPopupMenuController();
	}

	/**
	 * Selects each section tab of the current detail panel that is an instance of the given class.
	 * With several matches, the last one stays selected.
	 */
	public <T extends AbstractIDEDetailPanelTab> void focusDetailPanelTab(@NotNull Class<T> detailPanelTab) {
		final IDEDetailPanel tab = (IDEDetailPanel) getCurrentTab();
		for (IDEDetailPanelTab panelTab : tab.getCurrentTabs()) {
			if (detailPanelTab.isInstance(panelTab)) {
				tab.setCurrentTab(panelTab);
			}
		}
	}

	/**
	 * Builds the tab menu: anchor the panel, a separator, close this tab, then close all other
	 * tabs.
	 */
	private final class TabPopupMenuController implements LNTabbedPane.PopupMenuController {
		public UserActionList getUserActionList(LNTabbedPane tabbedPane) {
			int tabIndex = tabbedPane.getCurrentTabIndex();
			return getUserActionListForTab(tabbedPane, tabIndex);
		}

		public UserActionList getUserActionListForTab(LNTabbedPane tabbedPane, int tabIndex) {
			// Every tab of this pane is an IDEDetailPanel, which makes the cast hold for any valid
			// index.
			final IDEDetailPanel detailPanel = (IDEDetailPanel) tabbedPane.getTabbedPanelModel().getTabAt(tabIndex);

			UserActionList userActions = new UserActionList();
			userActions.add(new AnchoredTabUserAction(getIDEContext(), detailPanel));
			userActions.addSeparator();
			userActions.add(new RemoveTabUserAction(detailPanel));
			userActions.add(new RemoveOtherTabsUserAction(detailPanel));
			return userActions;
		}
	}
}
