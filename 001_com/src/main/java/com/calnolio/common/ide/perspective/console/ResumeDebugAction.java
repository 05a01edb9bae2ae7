/*
 * Lets the debugger continue from where it stopped by forwarding the call to the console
 * perspective that is currently visible.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ResumeDebugAction extends AbstractIDEActionListener
{
	public static final String ACTION_KEY = "ACTION_DEBUG_RESUME";

	/**
	 * The context is kept in a field of its own so that execute can reach the IDE panel.
	 */
	private final IDEContext context;


	public ResumeDebugAction(IDEContext context)
	{
		// Unlike the run actions, no icon is passed here.
		super(context, ACTION_KEY);
		this.context = context;
	}


	@Override
	public @NotNull AcceleratorCategory getAcceleratorCategory()
	{
		return AcceleratorCategory.GENERAL;
	}

	@Override
	public @NotNull UIText getShortDescription()
	{
		return UIText.DE("Debugging fortsetzen");
	}

	@Override
	public UIText getLongDescription()
	{
		return UIText.DE("Die Ausführung im Debug-Modus fortsetzen.");
	}

	@Override
	public @NotNull List<LNKeyStroke> getDefaultAccelerators()
	{
		return Collections.singletonList(LNKeyStroke.FOCUS_PERIOD_CHOOSER);
	}

	@Override
	protected void execute(ActionEvent e)
	{
		IDEConsolePerspective activePerspective = context.getIDEPanel().getVisibleConsolePerspective();
		// With no console perspective visible, the lookup gives null and the action does nothing,
		// without any message.
		if(activePerspective != null)
		{
			activePerspective.resume();
		}
	}
}
