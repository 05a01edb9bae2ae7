/*
 * Debug counterpart of RunCurrentTaskAction, which shares the TaskRunAction base. It differs only
 * in its key, its icon, its texts, its default keystroke and the true passed as the last
 * constructor argument.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class DebugCurrentTaskAction extends TaskRunAction
{
	public static final String ACTION_KEY = "ACTION_DEBUG_TASK";

	public DebugCurrentTaskAction(IDEContext context)
	{
		// The icon stacks a small play symbol on a bug; the trailing true is where
		// RunCurrentTaskAction passes false.
		super(context, ACTION_KEY, Symbol.createCascadingSymbol(Symbol.BUG_16, Symbol.SMALL_PLAY_BLUE), true);
	}

	@Override
	public @NotNull UIText getShortDescription()
	{
		return UIText.DE("Aufgabe debuggen");
	}

	@Override
	public UIText getLongDescription()
	{
		return UIText.DE("Startet das Debugging für die gewählte Aufgabe.");
	}

	@Override
	public @NotNull List<LNKeyStroke> getDefaultAccelerators()
	{
		return Collections.singletonList(LNKeyStroke.DEBUG_TASK);
	}

	@Override
	protected Data getMenuItemText()
	{
		IDENode selectedNode = getIDEContext().getIDEPanel().propCurrentNode().get();
		// For a selected TaskNode its name replaces %1, so a task named "Import" yields "Aufgabe
		// 'Import' debuggen"; any other node falls back to the inherited text.
		if(selectedNode instanceof TaskNode)
		{
			Data taskName = selectedNode.getNodeName();
			return UIText.textDE("Aufgabe '%1' debuggen")
				.param("%1", taskName)
				.build();
		}
		return super.getMenuItemText();
	}
}
