package com.calnolio.lisa.widgets;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.optionpane.Answer;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.LNOptionPane}: modal message and question dialogs.
 * The parent may be a component, a window ({@link XWindow}) or a UI container; the dialog is centred on it.
 */
public class LNOptionPane {

	private LNOptionPane() {
	}

	public static void showErrorMessage(Object parent, Data<?> title, Data<?> message) {
		JOptionPane.showMessageDialog(owner(parent), SwingData.text(message), SwingData.text(title), JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningMessage(Object parent, Data<?> title, Data<?> message) {
		JOptionPane.showMessageDialog(owner(parent), SwingData.text(message), SwingData.text(title), JOptionPane.WARNING_MESSAGE);
	}

	public static void showInformationMessage(Object parent, Data<?> title, Data<?> message) {
		JOptionPane.showMessageDialog(owner(parent), SwingData.text(message), SwingData.text(title), JOptionPane.INFORMATION_MESSAGE);
	}

	/** Asks a yes/no question; {@code true} for "Ja". */
	public static boolean showYesNoDialog(Object parent, Data<?> title, Data<?> message) {
		return showYesNoDialog(parent, title, message, true);
	}

	/**
	 * Asks a yes/no question; {@code true} for "Ja".
	 *
	 * @param yesIsDefault whether "Ja" (else "Nein") is the preselected button
	 */
	public static boolean showYesNoDialog(Object parent, Data<?> title, Data<?> message, boolean yesIsDefault) {
		Object[] options = { "Ja", "Nein" };
		int answer = JOptionPane.showOptionDialog(owner(parent), SwingData.text(message), SwingData.text(title),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[yesIsDefault ? 0 : 1]);
		return answer == 0;
	}

	/** Asks a yes/no question with further components (e.g. a check box) below the message; {@code true} for "Ja". */
	public static boolean showYesNoDialog(Object parent, Data<?> title, Data<?> message, XComponent... components) {
		Object[] content = new Object[components.length + 1];
		content[0] = SwingData.text(message);
		System.arraycopy(components, 0, content, 1, components.length);
		Object[] options = { "Ja", "Nein" };
		int answer = JOptionPane.showOptionDialog(owner(parent), content, SwingData.text(title),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		return answer == 0;
	}

	/** Asks to go on; {@link Answer#YES} for "OK", {@link Answer#CANCEL} for "Abbrechen" or closing the dialog. */
	public static Answer showOKCancelDialog(Object parent, Data<?> title, Data<?> message) {
		Object[] options = { "OK", "Abbrechen" };
		int answer = JOptionPane.showOptionDialog(owner(parent), SwingData.text(message), SwingData.text(title),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		return answer == 0 ? Answer.YES : Answer.CANCEL;
	}

	/** Asks a yes/no question that may be cancelled; closing the dialog cancels. */
	public static Answer showYesNoCancelDialog(Object parent, Data<?> title, Data<?> message) {
		Object[] options = { "Ja", "Nein", "Abbrechen" };
		int answer = JOptionPane.showOptionDialog(owner(parent), SwingData.text(message), SwingData.text(title),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		switch (answer) {
		case 0:
			return Answer.YES;
		case 1:
			return Answer.NO;
		default:
			return Answer.CANCEL;
		}
	}

	/** The Swing component a dialog belongs to. */
	static Component owner(Object parent) {
		if (parent instanceof Component) {
			return (Component) parent;
		}
		if (parent instanceof XWindow) {
			return LNSwingUtilities.getComponent((XWindow) parent);
		}
		if (parent instanceof UIContainer) {
			return LNSwingUtilities.getComponent(((UIContainer) parent).getXWindowOrNull());
		}
		return null;
	}
}
