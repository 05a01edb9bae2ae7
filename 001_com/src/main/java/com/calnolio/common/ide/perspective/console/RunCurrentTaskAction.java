/*
 * Starts the task that is currently selected in the IDE, through the TaskRunAction base, and names
 * that task in its menu text.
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

public class RunCurrentTaskAction extends TaskRunAction
{
	public static final String ACTION_KEY = "ACTION_RUN_TASK";


	public RunCurrentTaskAction(IDEContext context)
	{
		// Blue triangle icon; false as the last argument, where DebugCurrentTaskAction passes
		// true.
		super(context, ACTION_KEY, Symbol.TRIANGLE_BLUE_16, false);
	}

	@Override
	public @NotNull UIText getShortDescription()
	{
		return UIText.DE("Aufgabe ausführen");
	}

	@Override
	public UIText getLongDescription()
	{
		return UIText.DE("Startet die Ausführung für die markierte Aufgabe.");
	}

	@Override
	public @NotNull List<LNKeyStroke> getDefaultAccelerators()
	{
		return Collections.singletonList(LNKeyStroke.RUN_TASK);
	}

	@Override
	protected Data getMenuItemText()
	{
		IDENode selectedNode = getIDEContext().getIDEPanel().propCurrentNode().get();
		// For a selected TaskNode its name replaces %1, for example "Aufgabe 'Import' ausführen";
		// any other node, or none, keeps the inherited text.
		if(selectedNode instanceof TaskNode)
		{
			Data taskName = selectedNode.getNodeName();
			return UIText.textDE("Aufgabe '%1' ausführen")
				.param("%1", taskName)
				.build();
		}
		return super.getMenuItemText();
	}
}
