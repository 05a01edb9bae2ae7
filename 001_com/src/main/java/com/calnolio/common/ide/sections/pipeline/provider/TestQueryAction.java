/*
 * Drives the "test query" action for a statement node. It validates the node, substitutes
 * placeholders in the statement, then asks the subclass for a query frame and opens it with the
 * substituted query and the node's query callback. createQuery always runs before
 * createQueryFrame, so a placeholder failure keeps the frame from opening. A validation error
 * shows an information dialog and stops the action. A ScriptExecutionException from either
 * subclass hook shows an error dialog.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.provider.StatementContainingNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.test.AbstractQueryFrame;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a Frame which contains additional controls to create a query and display its result.
 */
public abstract class TestQueryAction extends AbstractUserAction
{
	/**
	 * Width handed to showFrame for every subclass's frame.
	 */
	private static final int DEFAULT_FRAME_WIDTH = 500;

	/** IDE context for the action */
	protected final IDEContext ideContext;

	/** The node which contains the query to be tested */
	protected final StatementContainingNode statementNode;

	/**
	 * Constructor.
	 *
	 * @param ideContext context for the action
	 * @param statementNode The node which contains the query to be tested
	 */
	public TestQueryAction(IDEContext ideContext, @NotNull final StatementContainingNode statementNode)
	{
		// Every subclass, including the MDX and RQL variants, passes this same action name.
		super(ideContext, UIName.DE("SQL-Abfrage testen"));
		this.ideContext = ideContext;
		this.statementNode = statementNode;
	}

	@Override
	protected void execute(ActionEvent e)
	{
		NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
		final ConnectionNode connectionNode = statementNode.getConnectionNode(nodeResolver);
		ValidationResult validateResult = ValidationResult.createValid();
		// Validation starts from a valid result and the node adds its messages to it. Only the
		// ERROR state stops execution, so warnings still let the query run.
		statementNode.validate(validateResult, ideContext.getExternalAccessManager());
		if (validateResult.getValidationState() == IDENodeValidationState.ERROR)
		{
			// The reduce puts a newline before every message, so ["A", "B"] becomes "\nA\nB". In
			// the "%1 %2" text, each error then starts on its own line after the introductory
			// sentence.
			String messages = validateResult.getValidationMessageTexts(IDENodeValidationState.ERROR)
											.stream()
											.map(DisplayDataFormatContextManager::toDisplayString)
											.reduce("", (c, a) -> c + "\n" + a, (c, a) -> c + "\n" + a);
			LNOptionPane.showInformationMessage(ideContext.getXWindow(), getName(),
							UITextBlock.textGlobal("%1 %2")
											.param("%1", UIText.DE(
											"Die Abfrage kann nicht ausgef\u00fchrt werden, da sich" +
														   " das Element in einem fehlerhaften Zustand befindet!"))
											.param("%2", TextBlock.safeValueOf(messages))
											.build());
			return;
		}
		// Read only after validation passes and handed on as is. Each subclass decides whether a
		// null field node is acceptable.
		IDEFieldNode connectionFieldNode = connectionNode.getConnectionFieldNode(nodeResolver);

		try
		{
			// The data provider is built for IDE actions and lets createQuery resolve placeholders
			// that need data values.
			IDEDashboardDataProvider dashboardDataProvider = IDEDashboardDataProvider.createForIDEActions(ideContext);
			String query = createQuery(statementNode.getStatement().stringValue(), nodeResolver, dashboardDataProvider);
			createQueryFrame(connectionNode, connectionFieldNode)
							.showFrame(query, DEFAULT_FRAME_WIDTH, statementNode.getQueryCallback(ideContext));
		}
		catch (final ScriptExecutionException sce)
		{
			// Only ScriptExecutionException is caught here. Other runtime exceptions from the
			// hooks or from showFrame pass through.
			LNOptionPane.showErrorMessage(ideContext.getUiContainer(), Text.NIL, LNException.getMessageDataFrom(sce));
		}
	}

	/**
	 * Must return a frame; the frame type may depend on the connection node. Throw
	 * ScriptExecutionException to report an unusable connection to the user.
	 */
	@NotNull
	protected abstract AbstractQueryFrame createQueryFrame(ConnectionNode connectionNode,
					IDEFieldNode connectionFieldNode) throws ScriptExecutionException;

	/**
	 * Returns the statement text with its placeholders filled in. It runs before createQueryFrame.
	 */
	protected abstract String createQuery(final String queryString,
					final NodeResolver nodeResolver,
					final DataProvider dataProvider) throws ScriptExecutionException;
}
