/*
 * Builds the detail view of one node. It has a header showing the node type, an optional overview
 * panel, a tabbed pane of section tabs created from the node's tab meta infos, and a collapsible
 * panel of error and warning messages. When child-node tabs are requested, all of this becomes the
 * home content of a child-node tabbed pane. The constructor registers listeners on the node's
 * validation result, on the subtree validation state for ErrorMessagePropagator nodes, on the
 * locale manager and on the user-mode settings. release() removes the node and user-mode listeners
 * and deactivates the tabs, so the owner calls it when the panel is discarded. Tabs report
 * visibility changes through a callback, and updateVisibility then rebuilds the tab model.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENodeContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.interfaces.ErrorMessagePropagator;
import com.calnolio.common.ide.sections.DefaultIDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelOverviewPanel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.ModelNodeListener;
import com.calnolio.common.ide.text.IDEMessage;
import com.calnolio.common.ide.usermode.UserModeChangeListener;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.qftest.QFTestUtil;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.SuppliedTextLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_binding.InvalidationListener;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UITextBlockGlobalBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEDetailPanel extends InnerFormPanel implements IDENodeContainer, Usable.Callback, Localizable {

	// Contains the overview panel, the section tabs and the validation messages
	private final InnerFormPanel tabsPanel;
	// Shown if no details are present
	private final FormPanel noDetailsPanel = new FormPanel(true);
	// The panel containing the validation messages
	private final FormPanel messagesPanel = new FormPanel(UIText.DE("Meldungen"), true);
	/**
	 * Each caption and field pair below is filled by showMessages, and each pair is hidden
	 * whenever its message list is empty.
	 */
	private final LNLabel errorLabel = LNLabel.createCaption(UIText.DE("Fehler:"));
	private final LNLabel warningLabel = LNLabel.createCaption(UIText.DE("Warnungen:"));
	private final StringField errorField = new StringField();
	private final StringField warningField = new StringField();
	// Tabs for all current sections
	private final DefaultLNTabbedPaneModel tabModel = new DefaultLNTabbedPaneModel();
	private final LNTabbedPane tabbedPane = new LNTabbedPane(tabModel, 1);
	/**
	 * On a user-mode change every weakly registered Localizable is notified, including this panel,
	 * whose localeChanged re-renders the validation messages.
	 */
	private final UserModeChangeListener userModeListener = (userMode, callback) ->
			UILocaleManager.getInstance().notifyLocalizableWeakReferences();
	// Tabs for detailed sub detail panels of all child nodes
	@Nullable
	private final IDENodeDetailPanelTabbedPane childNodesTabbedPane;

	private final IDEDPSectionModel sectionModel;
	private final ModelNodeListener modelNodeListener;
	private final IDEContext context;

	/**
	 * Null when the node has no overview panel meta info; every use below checks for null.
	 */
	private IDEDetailPanelOverviewPanel overviewPanel;
	/**
	 * Holds every tab created in buildLayout, visible or not. updateVisibility rebuilds the tab
	 * model from this list in this order.
	 */
	private final List<IDEDetailPanelTab> tabs = new ArrayList<>();

	private final AbstractIDENode node;
	/**
	 * Re-renders the message fields whenever the node's validation result, or for
	 * ErrorMessagePropagator nodes the subtree validation state, is invalidated.
	 */
	private final InvalidationListener validationListener = value -> updateValidationMessages();

	public IDEDetailPanel(IDEContext context, @NotNull AbstractIDENode node, boolean withChildNodesTabs) {
		tabsPanel = new InnerFormPanel();

		this.context = context;
		this.node = node;
		sectionModel = new DefaultIDEDPSectionModel(context, node);
		modelNodeListener = new ModelNodeListener(sectionModel);

		if (withChildNodesTabs) {
			childNodesTabbedPane = new IDENodeDetailPanelTabbedPane();
		} else {
			childNodesTabbedPane = null;
		}

		// Must run after sectionModel and childNodesTabbedPane are assigned, since buildLayout
		// reads both. It also relies on node being set for the header and the tab meta infos.
		buildLayout(withChildNodesTabs);

		// Update validation/error messages whenever the node's validation result changes (and immediately to the current value)
		node.propNodeValidationResult().addInvalidationListener(validationListener);
		// Also register for errors from node children that are propagated here
		if (node instanceof ErrorMessagePropagator) {
			node.getSubTreeValidationState().addInvalidationListener(validationListener);
		}
		// Renders the messages for the current validation state right away instead of waiting for
		// a first change.
		updateValidationMessages();

		// Names the components after the node's simple class name through QFTestUtil.
		QFTestUtil.setNames(this, node.getClass().getSimpleName());

		//The detail panel is registered as a weakly referenced Localizable
		UILocaleManager.getInstance().addLocalizableWeakReference(this);

		//Refresh localized texts after a change of the user mode.
		context.getUserDefinedConfigurationManager().addUserModeChangeListener(userModeListener);
	}

	/**
	 * Always builds with child-node tabs and then opens a tab for childNode in the child-node
	 * tabbed pane. The child therefore appears inside the detail panel of node, and getIDENode()
	 * still returns node.
	 */
	public IDEDetailPanel(IDEContext context, AbstractIDENode node, AbstractIDENode childNode) {
		this(context, node, true);
		assert childNodesTabbedPane != null;
		childNodesTabbedPane.openTab(childNode);
	}

	@Override public AbstractIDENode getIDENode() {
		return node;
	}

	/**
	 * Returns true only for an enable request on a control other than the messages panel. Every
	 * request with usable set to false yields false.
	 */
	@Override public boolean shouldSetUsable(Usable control, boolean usable) {
		// The messages panel is excluded from usability changes
		return usable && control != messagesPanel;
	}

	@Override
	public void localeChanged() {
		updateValidationMessages(); // refresh the localized validation messages
	}

	public List<IDEDetailPanelTab> getCurrentTabs() {
		return Collections.unmodifiableList(tabs);
	}

	/**
	 * Selection goes by the tab's panel, which is the object buildLayout and updateVisibility add
	 * to the tab model.
	 */
	public void setCurrentTab(IDEDetailPanelTab tab) {
		tabModel.setCurrentTab(tab.getPanel());
	}

	/**
	 * Does nothing when there is no child-node tabbed pane or the index lies outside 0 to
	 * tabCount-1.
	 */
	public void setCurrentChildNodesTabIndex(int index) {
		if (childNodesTabbedPane != null && index >= 0 && index < childNodesTabbedPane.getTabCount()) {
			final Container ideNodeDetailPanelTab = childNodesTabbedPane.getTabAt(index);
			childNodesTabbedPane.setCurrentTab(ideNodeDetailPanelTab);
		}
	}

	/**
	 * Rebuilds the tab model from scratch. All tabs are removed, then each tab reporting itself
	 * visible is added again in list order, and the previously selected panel is reselected if it
	 * is among them. An overview panel alone counts as visible content, so with an overview but no
	 * visible tabs the tabs panel stays shown.
	 */
	public void updateVisibility() {
		// The focus owner is captured before the tabs are removed. Focus is requested on it again
		// at the end, but only if it is still showing.
		final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		final Container currentTab = tabModel.getCurrentTab();
		tabModel.removeAllTabs();
		boolean hasVisibleTabs = overviewPanel != null;
		for (IDEDetailPanelTab detailPanelTab : tabs) {
			if (detailPanelTab.isTabVisible()) {
				final LNPanel detailPanel = detailPanelTab.getPanel();
				tabModel.addTab(detailPanel, detailPanelTab.getTabTitle(), detailPanelTab.getSymbol(),
								detailPanelTab.getTooltip(), detailPanelTab.getForegroundColor(), false);
				if (currentTab == detailPanel) {
					tabModel.setCurrentTab(detailPanel);
				}
				hasVisibleTabs = true;
			}
		}
		// After this, exactly one of the tabs panel and the "no details" panel is visible.
		tabsPanel.setVisible(hasVisibleTabs);
		noDetailsPanel.setVisible(!hasVisibleTabs);
		if (focusOwner != null && focusOwner.isShowing()) {
			focusOwner.requestFocus();
		}
	}

	IDEContext getContext() {
		return context;
	}

	/**
	 * IDEAnchoredDetailPanelPerspective calls this from its cleanup. It removes the user-mode
	 * listener, the section model's node listener and the validation listeners. It deactivates the
	 * tabs and the overview that buildLayout activated, and kills the child-node tabbed pane if
	 * there is one.
	 */
	void release() {
		context.getUserDefinedConfigurationManager().removeUserModeChangeListener(userModeListener);

		((AbstractIDENode) sectionModel.getCurrentNode()).deregisterIDENodeListener(modelNodeListener);

		// The node's own validation listener and, for ErrorMessagePropagator nodes, the subtree
		// validation-state listener are removed here.
		node.propNodeValidationResult().removeInvalidationListener(validationListener);
		if (node instanceof ErrorMessagePropagator) {
			node.getSubTreeValidationState().removeInvalidationListener(validationListener);
		}
		tabs.forEach(IDEDetailPanelTab::deactivate);
		if (overviewPanel != null) {
			overviewPanel.deactivate();
		}
		if (childNodesTabbedPane != null) {
			childNodesTabbedPane.kill();
		}
	}

	private void buildLayout(boolean withChildTabs) {
		InnerFormPanel headerPanel = new InnerFormPanel();
		HorizontalFormFlowLayout headerPanelLayout = HorizontalFormFlowLayout.createEmbeddedDefault(headerPanel);
		headerPanelLayout.addColumn(LNLabel.createCaption(UIText.DE("Typ:")));
		headerPanelLayout.addColumn(SuppliedTextLabel.createLabel(() -> IDENodeMetaInfo.getNodeMetaInfo(node).getNodeTypeName()));

		// The content panels are wrapped in a panel that carries the IDENode.
		NodeHolderPanel contentNodePanel = new NodeHolderPanel(node);
		FormLayout contentPanelLayout = FormLayout.createEmbeddedDefault(contentNodePanel);
		contentPanelLayout.add(0, 0, headerPanel);
		// The tabs panel and the "no details" panel share the same cell. Their visibility is
		// always set as opposites, so only one shows.
		contentPanelLayout.add(0, 1, tabsPanel, FormAlignment.BOTH_FILL);
		contentPanelLayout.add(0, 1, noDetailsPanel, FormAlignment.BOTH_FILL);
		contentPanelLayout.addColumnToFillIfSpaceAvailable(0);
		contentPanelLayout.addRowToFillIfSpaceAvailable(1);

		noDetailsPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Keine Details verfügbar")), FormAlignment.CENTER);
		noDetailsPanel.addColToFillIfSpaceAvailable(0);
		noDetailsPanel.addRowToFillIfSpaceAvailable(0);

		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		// With child tabs, the content panel becomes the home content of the child-node tabbed
		// pane, which then fills this panel. Otherwise the content panel fills this panel
		// directly.
		if (withChildTabs) {
			assert childNodesTabbedPane != null;
			childNodesTabbedPane.setIDEContext(context);
			childNodesTabbedPane.setHomeNode(context, node, contentNodePanel);
			layout.add(0, 0, childNodesTabbedPane, FormAlignment.BOTH_FILL);
		} else {
			layout.add(0, 0, contentNodePanel, FormAlignment.BOTH_FILL);
		}

		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(0);

		// add validation messages
		VerticalFormFlowLayout tabsPanelLayout = VerticalFormFlowLayout.createEmbeddedDefault(tabsPanel);

		messagesPanel.enableToggling("IDE_Node_Validation_Messages", true);
		messagesPanel.getFormLayout().add(0, 0, errorLabel, FormAlignment.LABEL_WEST);
		messagesPanel.getFormLayout().add(1, 0, errorField);
		messagesPanel.getFormLayout().add(0, 1, warningLabel, FormAlignment.LABEL_WEST);
		messagesPanel.getFormLayout().add(1, 1, warningField);
		messagesPanel.setVerticalGapBefore(1, FormGap.MINOR_GAP);

		// Both message fields are read-only and skipped by focus traversal, and errors are drawn
		// in red.
		errorField.setEditable(false);
		errorField.setFocusable(false);
		errorField.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
		warningField.setEditable(false);
		warningField.setFocusable(false);

		// add tab contents
		IDEDetailPanelOverviewPanel.OverviewPanelMetaInfo overviewPanelMetaInfo = IDENodeEditController.getOverviewPanelMetaInfo(node);
		List<IDEDetailPanelTab.TabMetaInfo> tabMetaInfos = IDENodeEditController.getTabMetaInfos(node);
		// Only a first guess: a meta info whose createTab returns null still counts here.
		// updateVisibility at the end of this method recomputes visibility from the tabs actually
		// created.
		boolean noVisibleTabs = overviewPanelMetaInfo == null && tabMetaInfos.isEmpty();

		if (overviewPanelMetaInfo != null) {
			overviewPanel = overviewPanelMetaInfo.createOverviewPanel(context, sectionModel);
			tabsPanelLayout.addRow(overviewPanel.getJComponent());
		}
		// The section tabbed pane is always added, even without tabs. It sits between the overview
		// and the messages and is the row that fills and shrinks.
		tabsPanelLayout.addCrunchableAndFillableRow(tabbedPane, 50);
		tabsPanelLayout.addRow(messagesPanel);

		// Any tab that changes its visibility triggers a full rebuild of the tab model through
		// updateVisibility.
		final IDEDetailPanelTab.VisibilityCallback visibilityCallback = this::updateVisibility;
		for (IDEDetailPanelTab.TabMetaInfo panel : tabMetaInfos) {
			final IDEDetailPanelTab tabPanel = panel.createTab(context, sectionModel);
			if (tabPanel != null) { // no tab is created for this meta info
				tabPanel.setVisibilityCallback(visibilityCallback);
				tabModel.addTab(tabPanel.getPanel(), tabPanel.getTabTitle(), tabPanel.getSymbol(), tabPanel.getTooltip());
				tabs.add(tabPanel);
			}
		}

		tabsPanel.setVisible(!noVisibleTabs);
		noDetailsPanel.setVisible(noVisibleTabs);

		// Tabs and the overview are activated only after all tabs exist. release() deactivates the
		// same objects.
		tabs.forEach(IDEDetailPanelTab::activate);
		if (overviewPanel != null) {
			overviewPanel.activate();
		}

		//The listener is registered after the tabs have been initialised.
		((AbstractIDENode) sectionModel.getCurrentNode()).registerIDENodeListener(modelNodeListener);

		// Final pass that applies each tab's own visibility and shows either the tabs panel or the
		// "no details" panel.
		updateVisibility();
	}

	/**
	 * Errors are ordered as follows: invalid-version messages first, then the node's own errors,
	 * then, for ErrorMessagePropagator nodes, the children's errors. Warnings come from the node's
	 * own result only.
	 */
	private void updateValidationMessages() {
		ValidationResult validationResult = node.propNodeValidationResult().get();
		// A new list, so appending the children's errors leaves the validation result's own list
		// unchanged.
		List<IDEMessage> errorMessages = new ArrayList<>(validationResult.getValidationMessages(IDENodeValidationState.ERROR));
		List<IDEMessage> warningMessages = validationResult.getValidationMessages(IDENodeValidationState.WARNING);
		if (node instanceof ErrorMessagePropagator) {
			// For ErrorMessagePropagator nodes, refresh error messages from its subtree
			errorMessages.addAll(((ErrorMessagePropagator) node).getChildrenErrorMessages());
		}
		List<IDEMessage> invalidVersionMessages = validationResult.getValidationMessages(IDENodeValidationState.INVALID_VERSION);
		if (!invalidVersionMessages.isEmpty()) {
			errorMessages = new ArrayList<>(errorMessages);
			errorMessages.addAll(0, invalidVersionMessages);
		}

		// compute size of error and warning message lists
		int errors = errorMessages.size();
		int warnings = warningMessages.size();
		int total = errors + warnings;
		// The whole messages panel is hidden when there are no errors or warnings.
		messagesPanel.setVisible(total > 0);

		// limit number of messages shown
		int perSection = 4;
		int totalLimit = perSection * 2;
		// At most 8 entries are shown, 4 per kind, but a kind with fewer than 4 messages leaves
		// its spare entries to the other. Example: 2 errors and 10 warnings give limits 2 and 6,
		// so all 2 errors show, plus 5 warnings and a "5 weitere..." line. With 5 errors and 5
		// warnings, each kind shows 3 messages plus "2 weitere...".
		if (total > totalLimit) {
			int errorLimit, warningLimit;

			// update limit in case one of the lists is already smaller than per section limit
			if (errors < perSection) {
				errorLimit = errors;
				warningLimit = totalLimit - errors;
			} else if (warnings < perSection) {
				errorLimit = totalLimit - warnings;
				warningLimit = warnings;
			} else {
				// both lists have at least perSection messages otherwise so just use limits as specified
				errorLimit = perSection;
				warningLimit = perSection;
			}

			// truncate messages for error and warning
			errorMessages = truncateMessages(errorMessages, errorLimit);
			warningMessages = truncateMessages(warningMessages, warningLimit);
		}

		// show validation messages
		showMessages(errorMessages, errorLabel, errorField);
		showMessages(warningMessages, warningLabel, warningField);
	}

	/**
	 * Keeps the first limit-1 messages and replaces the rest with one line counting them, so the
	 * result has exactly limit entries. Example: 7 messages with limit 4 give 3 messages plus "4
	 * weitere...". A list no longer than limit is returned as it is. The limits computed above are
	 * at least 4 whenever a list is too long.
	 */
	private List<IDEMessage> truncateMessages(List<IDEMessage> messages, int limit) {
		if (messages.size() > limit) {
			List<IDEMessage> newList = new ArrayList<>(messages.subList(0, limit - 1));
			int moreMessages = messages.size() - (limit - 1);
			Data moreMessagesText = UIText.textDE("%1 weitere...").param("%1", moreMessages).build();
			newList.add(new IDEMessage.DataMessage(moreMessagesText));
			return newList;
		}
		return messages;
	}

	/**
	 * Joins the message texts, formatted with the context's formatter, into one field with a line
	 * break between entries. An empty list hides both the caption and the field.
	 */
	private void showMessages(List<IDEMessage> messages, LNLabel label, StringField field) {
		label.setVisible(!messages.isEmpty());
		field.setVisible(!messages.isEmpty());

		Iterator<IDEMessage> it = messages.iterator();
		UITextBlockGlobalBuilder text = UITextBlockGlobalBuilder.create();
		while (it.hasNext()) {
			text.append(it.next().getMessageText(context.getFormatter()));
			if (it.hasNext()) {
				text.appendLine();
			}
		}
		field.setText(text.toString());
		// Moves the caret to the start so the first message is in view.
		field.setCaretPosition(0);
	}

	/**
	 * This class serves as a wrapper class for the main contents of this detail panel.
	 */
	private static class NodeHolderPanel extends InnerFormPanel implements IDENodeContainer {
		private final AbstractIDENode node;

		NodeHolderPanel(AbstractIDENode node) {
			this.node = node;
		}

		@Override public AbstractIDENode getIDENode() {
			return node;
		}
	}
}
