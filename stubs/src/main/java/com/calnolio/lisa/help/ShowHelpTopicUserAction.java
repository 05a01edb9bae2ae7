package com.calnolio.lisa.help;

import java.awt.event.ActionEvent;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.help.ShowHelpTopicUserAction}.
 * <p>
 * Shows the help topic of a help id; enabled when there is such a topic.
 */
public class ShowHelpTopicUserAction extends AbstractUserAction {

	private static final long serialVersionUID = 1L;

	private final HelpID helpID;

	/**
	 * @param showName whether toolbar buttons show the name next to the symbol
	 */
	public ShowHelpTopicUserAction(UIContext uiContext, HelpID helpID, boolean showName) {
		super(uiContext, UIText.DE("Hilfe"), Symbol.HELP_16);
		this.helpID = helpID;
		setDisplayTextOnButton(showName);
		setTooltip(getName());
		setEnabled(HelpManager.getInstance().isHelpTopicAvailable(helpID));
	}

	public HelpID getHelpID() {
		return helpID;
	}

	@Override
	protected void execute(ActionEvent e) {
		HelpManager.getInstance().showHelp(getUIContext(), helpID);
	}
}
