package com.calnolio.lisa.widgets.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator}: asks for one line of text, modally. */
public class LNOneInputDialogCreator {

	private LNOneInputDialogCreator() {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator.Result}. */
	public static class Result {
		private final boolean canceled;
		private final String string;

		Result(boolean canceled, String string) {
			this.canceled = canceled;
			this.string = string;
		}

		public boolean wasDialogCanceled() {
			return canceled;
		}

		/** The text entered (trimmed), {@code null} after cancel. */
		public String getString() {
			return string;
		}
	}

	/**
	 * @param uiContext the context of the caller (its window owns the dialog)
	 * @param title the dialog title
	 * @param caption the caption left of the field
	 * @param initialValue the text shown first
	 * @param width the width of the dialog content, -1 for its own
	 * @param height the height of the dialog content, -1 for its own
	 */
	public static Result showDialog(UIContext uiContext, Data<?> title, Data<?> caption, Data<?> initialValue, int width, int height) {
		JTextField field = new JTextField(SwingData.text(initialValue), 30);
		field.selectAll();
		JPanel content = new JPanel(new BorderLayout(8, 0));
		content.add(LNLabel.createCaption(caption), BorderLayout.NORTH);
		content.add(field, BorderLayout.CENTER);
		Dimension size = width > 0 || height > 0 ? new Dimension(width > 0 ? width : content.getPreferredSize().width,
				height > 0 ? height : content.getPreferredSize().height) : null;
		boolean ok = DialogSupport.showOKCancel(LNSwingUtilities.getDialogOwner(uiContext), SwingData.text(title), content, size, field);
		return ok ? new Result(false, field.getText().trim()) : new Result(true, null);
	}
}
