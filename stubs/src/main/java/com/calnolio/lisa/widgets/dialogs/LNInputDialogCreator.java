package com.calnolio.lisa.widgets.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.JPanel;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNInputDialogCreator}: asks for one value in
 * a given input component, shown modally with a caption and OK/Abbrechen.
 */
public class LNInputDialogCreator {

	private LNInputDialogCreator() {
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNInputDialogCreator.Result}: whether the
	 * user cancelled, and the value entered.
	 */
	public static class Result<V> {
		private final boolean canceled;
		private final V newValue;

		Result(boolean canceled, V newValue) {
			this.canceled = canceled;
			this.newValue = newValue;
		}

		public boolean wasDialogCanceled() {
			return canceled;
		}

		/** The value in the input component when OK was pressed; the initial value after cancel. */
		public V getNewValue() {
			return newValue;
		}
	}

	/**
	 * @param uiContext the context of the caller
	 * @param parent the component the dialog is centred on
	 * @param input the input component
	 * @param getter reads the value from the input component
	 * @param setter puts the initial value into the input component
	 * @param title the dialog title
	 * @param caption the caption left of the input
	 * @param initialValue the value shown first
	 */
	public static <C extends Component, V> Result<V> showDialog(UIContext uiContext, Component parent, C input, Function<C, V> getter,
			BiConsumer<C, V> setter, Data<?> title, Data<?> caption, V initialValue) {
		setter.accept(input, initialValue);
		JPanel content = new JPanel(new BorderLayout(8, 0));
		content.add(LNLabel.createCaption(caption), BorderLayout.WEST);
		content.add(input, BorderLayout.CENTER);
		Component owner = parent != null ? parent : LNSwingUtilities.getDialogOwner(uiContext);
		boolean ok = DialogSupport.showOKCancel(owner, SwingData.text(title), content, null, input);
		if (!ok) {
			return new Result<>(true, initialValue);
		}
		LNSwingUtilities.commitChanges(input);
		return new Result<>(false, getter.apply(input));
	}
}
