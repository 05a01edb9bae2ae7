package com.calnolio.lisa.widgets.processlogger.ui;

import java.awt.Component;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;

import ln.base_data.Data;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerDialogCreator}.
 * <p>
 * Runs a task in a dialog that shows its log; closing the dialog asks a running task to stop.
 */
public final class ProcessLoggerDialogCreator {
	private ProcessLoggerDialogCreator() {
	}

	/**
	 * @param parent the component the dialog belongs to
	 * @param name the name of the task, shown in the dialog
	 * @param logCategory the category under which the finished log is reported
	 * @param modal whether the dialog blocks its window until closed
	 * @param title the title of the dialog
	 */
	public static void startAndShow(Component parent, UIContext uiContext, Data<?> name, ProcessLoggerTask task,
			String logCategory, boolean modal, Data<?> title) {
		ProcessLoggerExecutionPanel panel = new ProcessLoggerExecutionPanel(uiContext, true, name);
		panel.setDetailsVisible(true);
		XWindow owner = parent == null ? null : XWindow.forComponentOrNull(parent);
		XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext).owner(owner).title(title).content(panel)
				.modal(modal).cancelButtonHidden().onClose(panel::pleaseAbort).create();
		panel.setProcessLoggerTask(task, logCategory, null);
		panel.setDetailsVisible(true);
		dialog.show();
	}
}
