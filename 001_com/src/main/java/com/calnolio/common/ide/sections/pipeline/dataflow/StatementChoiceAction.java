/*
 * Lets the user pick which resolved statement a subclass's wizard action works with. execute
 * stores the connection node from the model, resolves placeholders in the model's "queryStatement"
 * and in the statement of each DependentStatementNode found by iterating the current node's tree,
 * and keeps these in shared fields. With no dependent statements it goes straight to the inherited
 * execute. Otherwise prepare shows a popup with a "Standard" option and one option per dependent
 * node. Choosing an option overwrites statementToUse and starts executeShowPleaseWait, so
 * subclasses read getStatementToUse and getConnectionNode only after execute has filled them.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.provider.AbstractIDEWizardUserAction;
import com.calnolio.common.ide.nodes.pipeline.provider.DependentStatementNode;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Allows selection of a statement by choosing a node for source connection or dataset definition in dependent
 * statements.
 *
 */
abstract class StatementChoiceAction extends AbstractIDEWizardUserAction {

	private final IDEContext ideContext;
	private final IDEDPSectionModel dpSectionModel;

	/**
	 * Holds the resolved default statement; a StatementOption replaces it with the chosen node's
	 * statement.
	 */
	private String statementToUse;
	/**
	 * Maps each dependent node to its resolved statement. HashMap iteration order decides the
	 * popup order after "Standard", not the tree order.
	 */
	private Map<DependentStatementNode, String> nodeStatements = new HashMap<>();

	/**
	 * Set anew on each execute from the model key "queryConnectionNode"; prepare rejects a null
	 * value.
	 */
	private ConnectionNode connectionNode;

	protected StatementChoiceAction(IDEContext ideContext, IDEDPSectionModel dpSectionModel, @NotNull Data data) {
		super(ideContext, data);
		this.ideContext = ideContext;
		this.dpSectionModel = dpSectionModel;
	}

	@Override
	protected void execute(ActionEvent event) {
		connectionNode = dpSectionModel.getValue("queryConnectionNode");
		NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
		// The current node must implement PlaceholderSupporter; a ClassCastException here is a
		// RuntimeException and leaves through the catch below.
		PlaceholderSupporter currentNode = (PlaceholderSupporter) dpSectionModel.getCurrentNode();
		// Cleared so nodes from an earlier run are not offered again.
		nodeStatements.clear();
		IDEDashboardDataProvider dashboardDataProvider = IDEDashboardDataProvider.createForIDEActions(ideContext);
		try {
			IDENode.getTreeIterator(currentNode).forEachRemaining(node -> {
				if (node instanceof DependentStatementNode) {
					DependentStatementNode dsNode = (DependentStatementNode) node;
					String nodeStatement = ((DependentStatementNode) node).getPlaceholderSupport().replace(
							dsNode.getStatement().stringValue(), nodeResolver, dashboardDataProvider,
							URIUtil.RQL_DATA_CONVERTER);
					nodeStatements.put(dsNode, nodeStatement);
				}
			});

			statementToUse = currentNode.getPlaceholderSupport().replace(dpSectionModel.<VarChar>get("queryStatement")
					.stringValue(), nodeResolver, dashboardDataProvider, URIUtil.RQL_DATA_CONVERTER);

			// No dependent statements means there is nothing to choose, so the default statement
			// is used without a popup.
			if (nodeStatements.isEmpty()) {

				super.execute(event);
				return;
			}
		} catch (RuntimeException e) {
			throw rethrow(e);
		}

		try {
			// Called directly so the popup can open. A WizardActionException with neither message
			// data nor a cause ends the action without a dialog.
			prepare(ideContext, event);
		} catch (WizardActionException e) {
			try {
				if (!e.getMessageData().isNIL() || e.getCause() != null) {
					LNExceptionDialogCreator.newDialog(getUIContext()).withTitle(Text.NIL)
							.withMessage(LNException.getMessageDataFrom(e)).withThrowable(e).show();
				}
			} catch (RuntimeException e1) {
				throw rethrow(e1);
			}
		}
	}

	@Override
	protected void prepare(IDEContext context, ActionEvent event) throws WizardActionException {
		try {
			if (connectionNode == null) {
				throw new WizardActionException(UIText.DE("Bitte wählen Sie eine Verbindung!"));
			}
			// Example: two dependent nodes give four entries after the label and separator: none
			// for the label, then "Standard" plus one option per node.
			if (!nodeStatements.isEmpty()) {
				UserActionList labels = new UserActionList();

				// Builds the label text "--- <title> ---" by substituting "---" for %1 twice and
				// the popup title for %2.
				labels.addLabel(UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2",
						getPopupTitle()).build());
				labels.addSeparator();
				labels.add(new StatementOption(ideContext, UIText.DE("Standard"), statementToUse));

				nodeStatements.forEach((node, statement) ->
						labels.add(new StatementOption(ideContext, node.getNodeName(), statement)));
				// Anchors the popup at the bottom-left of the component that fired the event,
				// which must be a JComponent.
				PopupManager.showPopup(labels, (JComponent) event.getSource(), 0,
						((JComponent) event.getSource()).getHeight(), false);
			} else if (StringUtil.isEmpty(statementToUse)) {
				throw new WizardActionException(getMissingStatementMessage());
			}
		} catch (WizardActionException e) {
			throw rethrow(e);
		}
	}

	@NotNull
	protected abstract UIText getPopupTitle();

	@NotNull
	protected abstract UIText getMissingStatementMessage();

	protected String getStatementToUse() {
		return statementToUse;
	}

	protected ConnectionNode getConnectionNode() {
		return connectionNode;
	}

	protected IDEContext getIDEContext() {
		return ideContext;
	}

	protected IDEDPSectionModel getDPSectionModel() {
		return dpSectionModel;
	}

	/**
	 * Returns the given exception unchanged, so each caller's throw statement throws the same
	 * exception again.
	 */
	private static <E extends Exception> E rethrow(E e) {
		return e;
	}

	private class StatementOption extends AbstractUserAction {

		private String statement;

		private StatementOption(IDEContext context, @NotNull Data data, String statement) {
			super(context, data);
			this.statement = statement;
		}

		@Override
		protected void execute(ActionEvent event) {
			// Writes the outer field, so later getStatementToUse calls see this option's
			// statement.
			statementToUse = statement;
			executeShowPleaseWait();
		}
	}
}
