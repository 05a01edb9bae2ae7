package com.calnolio.lisa.widgets.processlogger.ui;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

import ln.base_data.Data;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerViewDialogCreator}.
 * <p>
 * Shows a (finished or running) process log in a dialog.
 */
public final class ProcessLoggerViewDialogCreator {
	private ProcessLoggerViewDialogCreator() {
	}

	public static void showDialog(XWindow owner, UIContext uiContext, Data<?> title, ProcessLogElement log,
			boolean modal) {
		ProcessLogView view = new ProcessLogView(log);
		view.refresh();
		XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext).owner(owner).title(title).content(view)
				.modal(modal).cancelButtonHidden().onClose(view::dispose).create();
		dialog.show();
	}
}
