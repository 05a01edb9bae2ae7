package com.calnolio.lisa.widgets.complexdata;

import com.calnolio.lisa.ui.UIContext;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import ln.base_data.Data;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder}.
 * <p>
 * Base of the dialogs that edit a compound value: the subclass puts its panels into the
 * {@link #getRootPanel() root panel} and moves the value in ({@link #setData}) and out ({@link #getData});
 * {@link #getBuilder} makes the OK/Cancel dialog around the root panel (in read mode without OK).
 *
 * @param <T> the type of the value
 */
public abstract class AbstractComplexDataDialogBuilder<T> {

	private final UIContext uiContext;
	private final Mode mode;
	private final JPanel rootPanel = new JPanel();

	protected AbstractComplexDataDialogBuilder(UIContext uiContext, Mode mode) {
		this.uiContext = uiContext;
		this.mode = mode;
		rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));
	}

	/**
	 * @return the value as edited in the dialog
	 */
	protected abstract T getData();

	/**
	 * Shows the value in the dialog.
	 */
	protected abstract void setData(T data);

	/**
	 * @return the panel the dialog's content goes into
	 */
	protected JPanel getRootPanel() {
		return rootPanel;
	}

	protected UIContext getUIContext() {
		return uiContext;
	}

	protected Mode getMode() {
		return mode;
	}

	/**
	 * @return the builder of the OK/Cancel dialog showing the root panel
	 */
	protected OKCancelDialogBuilder getBuilder(UIContext context, Data title, Mode mode, boolean modal) {
		OKCancelDialogBuilder builder = DialogBuilder.forOKCancel(context).owner(context).title(title).content(rootPanel).modal(modal);
		if (mode == Mode.READ) {
			builder.okayButtonHidden();
		}
		return builder;
	}
}
