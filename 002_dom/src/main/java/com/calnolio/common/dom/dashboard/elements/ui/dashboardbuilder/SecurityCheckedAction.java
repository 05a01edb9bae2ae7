/*
 * Gates a delegate action behind a confirmation chosen by the configuration's security type.
 * First, pending edits in the UI container are committed. For TASK, a script task is run and its
 * text outputs are joined into an OK/Cancel dialog; for TEXT, the configured text is shown in the
 * same kind of dialog. Any other type runs the delegate with no dialog. The delegate receives the
 * original event only when the dialog is not cancelled.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.DefaultActionConfiguration;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.transformers.DefaultExecutionContextEnhancer;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.ui_x.optionpane.Answer;

/**
 * Decorator wrapping another {@link javax.swing.AbstractAction } and executing it only when the security check from the configuration passes.
 */
class SecurityCheckedAction extends AbstractAction {

	private final AbstractAction delegate;
	/**
	 * Holds the security type, task, task input and text that decide whether the delegate runs.
	 */
	private final DefaultActionConfiguration configuration;
	private final DashboardUIContext context;

	SecurityCheckedAction(AbstractAction delegate, ActionElement actionElement, DashboardUIContext context) {
		this.delegate = delegate;
		// The cast requires a DefaultActionConfiguration; any other configuration type fails at
		// construction time.
		this.configuration = (DefaultActionConfiguration) actionElement.getActionConfiguration();
		this.context = context;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Committing first means the security task and the delegate both run after any uncommitted
		// edits in the container are committed.
		LNSwingUtilities.commitChanges(context.getUIContext().getUiContainer());

		// Starts as true, so security types without a case here never block the delegate.
		boolean runAction = true;
		switch (configuration.getSecurityType()) {
			case TASK:
				runAction = runSecurityTask(configuration, context);
				break;
			case TEXT:
				runAction = runSecurityText(configuration, context);
				break;
			default:
				break;
		}

		// When the user cancels, the event is dropped and the delegate is not invoked.
		if (runAction) {
			delegate.actionPerformed(e);
		}
	}

	/**
	 * Executes the {@link com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.DefaultActionConfiguration#getSecurityTask()} and shows its text output to the user afterwards.
	 * @param configuration the action configuration
	 * @param context the original context
	 * @return true if the user decided to go on
	 */
	private static boolean runSecurityTask(DefaultActionConfiguration configuration, DashboardUIContext context) {
		final TaskableElement task = configuration.getSecurityTask();
		final Map<String, Data> securityTaskActionInput = configuration.getTaskSecurityActionInput();
		DefaultExecutionContextEnhancer enhancer = new DefaultExecutionContextEnhancer(task, securityTaskActionInput);

		// Wrapping the enhancer keeps its input handling and also collects the task's VarChar
		// outputs for the dialog text.
		TextContextEnhancer contextEnhancer = new TextContextEnhancer(enhancer);
		ScriptExecuteTaskAction.executeTask(context, task, contextEnhancer);

		Map<String, VarChar> result = contextEnhancer.getStringResultMap();
		StringBuilder builder = new StringBuilder();

		// Each non-null text is trimmed and followed by a newline; for example, outputs "  Delete
		// 3 rows " and "Continue?" give "Delete 3 rows\nContinue?\n". Their order follows the
		// result map's iteration order.
		for (VarChar varChar : result.values()) {
			String text = (String) DataUtil.getJavaObject((Data) varChar);
			if (text != null) {
				builder.append(text.trim()).append("\n");
			}
		}

		final Answer answer = LNOptionPane.showOKCancelDialog(context.getUIContext().getUiContainer().getXWindow(), (Data) UIText.DE("Sicherheitsabfrage"), (Data) TextBlock.valueOf(builder.toString()));
		// Any answer other than CANCEL lets the action proceed.
		return answer != Answer.CANCEL;
	}

	/**
	 * Shows the configured {@link com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.DefaultActionConfiguration#getSecurityText()}.
	 * @param configuration the action configuration
	 * @param context the original context
	 * @return true if the user decided to go on
	 */
	private static boolean runSecurityText(DefaultActionConfiguration configuration, DashboardUIContext context) {
		// The configured security text is shown as-is in the same OK/Cancel dialog, with the same
		// fixed title as the task case.
		TextBlock textBlock = TextBlock.safeValueOf(configuration.getSecurityText());
		final Answer answer = LNOptionPane.showOKCancelDialog(context.getUIContext().getUiContainer().getXWindow(), (Data) UIText.DE("Sicherheitsabfrage"), (Data) TextBlock.valueOf(textBlock));
		return answer != Answer.CANCEL;
	}
}
