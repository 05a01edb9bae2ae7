package com.calnolio.lisa.util.search.action;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNOptionPane;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.ui_x.frame.XFrame;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.search.action.FindUserActionFactory}: "find" and "find
 * next" for a text component. The search ignores case and wraps around at the end of the text.
 */
public class FindUserActionFactory {

	private static final UIText TITLE = UIText.DE("Suchen");

	private final XFrame owner;
	private final JTextComponent text;
	private final AbstractUserAction findAction;
	private final AbstractUserAction findNextAction;
	private String searched;

	public FindUserActionFactory(XFrame owner, JTextComponent text) {
		this.owner = owner;
		this.text = text;
		DefaultUIContext uiContext = new DefaultUIContext(owner, null) {
		};
		this.findAction = new AbstractUserAction(uiContext, TITLE, Symbol.FIND_16) {
			@Override
			protected void execute(ActionEvent e) {
				Object input = JOptionPane.showInputDialog(owner != null ? owner.getWindow() : null, "Suchen nach:",
						TITLE.toString(), JOptionPane.QUESTION_MESSAGE, null, null, searched);
				if (input != null && !input.toString().isEmpty()) {
					searched = input.toString();
					findNext(text.getSelectionStart());
				}
			}
		};
		this.findNextAction = new AbstractUserAction(uiContext, UIText.DE("Weitersuchen"), Symbol.FINDNEXT_16) {
			@Override
			protected void execute(ActionEvent e) {
				if (searched == null) {
					findAction.executeNow(e);
				} else {
					findNext(text.getSelectionEnd());
				}
			}
		};
	}

	public AbstractUserAction getFindTextUserAction() {
		return findAction;
	}

	public AbstractUserAction getFindNextTextUserAction() {
		return findNextAction;
	}

	public AbstractButton createFindTextToolbarButton() {
		return findAction.createToolbarButton();
	}

	public AbstractButton createFindNextTextToolbarButton() {
		return findNextAction.createToolbarButton();
	}

	/** Selects the next occurrence of the searched text at or after {@code from}, wrapping around; tells the user if there is none. */
	private void findNext(int from) {
		String content;
		try {
			content = text.getDocument().getText(0, text.getDocument().getLength()).toLowerCase(Locale.ROOT);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		String wanted = searched.toLowerCase(Locale.ROOT);
		int index = content.indexOf(wanted, Math.min(from, content.length()));
		if (index < 0) {
			index = content.indexOf(wanted);
		}
		if (index < 0) {
			LNOptionPane.showInformationMessage(owner, TITLE, UIText.DE("Der Text '" + searched + "' wurde nicht gefunden."));
			return;
		}
		text.requestFocusInWindow();
		text.select(index, index + searched.length());
	}
}
