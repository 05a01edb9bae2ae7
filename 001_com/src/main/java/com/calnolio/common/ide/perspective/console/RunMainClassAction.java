/*
 * Runs the selected execution configuration without a debugger through the ConfigurationRunAction
 * base, which supplies all behaviour beyond key, icon, texts and keystroke.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class RunMainClassAction extends ConfigurationRunAction
{
	public static final String ACTION_KEY = "ACTION_RUN_PROCESS";

	public RunMainClassAction(IDEContext context)
	{
		// Green triangle icon; false as the last argument, where DebugMainClassAction passes true.
		super(context, ACTION_KEY, Symbol.TRIANGLE_GREEN_16, false);
	}

	@Override
	public @NotNull UIText getShortDescription()
	{
		return UIText.DE("Startelement ausführen");
	}

	@Override
	public UIText getLongDescription()
	{
		return UIText.DE("Startet die Ausführung für das markierte Startelement");
	}

	@Override
	public @NotNull List<LNKeyStroke> getDefaultAccelerators()
	{
		return Collections.singletonList(LNKeyStroke.FOCUS_EXTENT_COLUMN_CONFIG);
	}
}
