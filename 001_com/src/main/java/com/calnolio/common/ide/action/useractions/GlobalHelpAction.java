/*
 * Help command that opens the help for the current node of the IDE panel. It listens to changes of
 * the current node and is enabled only while that node exists and gives a help ID. Execution looks
 * up the help ID again and does nothing when there is none.
 */
package com.calnolio.common.ide.action.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the help of the current node.
 */
public class GlobalHelpAction extends AbstractIDEActionListener {
	/** the action key */
	public static final String ACTION_KEY = "ACTION_GLOBAL_HELP";

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context in which this action works.
	 */
	public GlobalHelpAction(IDEContext context) {
		super(context, ACTION_KEY, Symbol.HELP_16);
		// The listener keeps enablement in step with later node changes; the call below sets the
		// state for the node current at construction.
		context.getIDEPanel()
				.propCurrentNode()
				.addChangeListener((observable, oldN, newN) -> updateEnabled());
		updateEnabled();
	}

	@NotNull
	@Override
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}

	@NotNull
	@Override
	public UIText getShortDescription() {
		return DE("Hilfe");
	}

	@Override
	public UIText getLongDescription() {
		return DE("Öffnet den Dialog 'Hilfe' des markierten Elements.");
	}

	@NotNull
	@Override
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.singletonList(LNKeyStroke.OPEN_GLOBAL_HELP);
	}

	@Override
	protected void execute(ActionEvent e) {
		HelpID helpID = getCurrentHelpID();
		// A null help ID means no help is shown.
		if (helpID != null) {
			HelpManager.getInstance().showHelp(getIDEContext(), helpID);
		}
	}

	@Nullable
	private HelpID getCurrentHelpID() {
		IDENode currentNode = getIDEContext().getIDEPanel().propCurrentNode().get();
		// A null current node and a node without a help ID both give null, e.g. when no node is
		// current.
		return (currentNode == null) ? null : currentNode.getHelpID();
	}

	private void updateEnabled() {
		setEnabled(getCurrentHelpID() != null);
	}
}
