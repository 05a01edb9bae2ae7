/*
 * Debug counterpart of RunMainClassAction, which shares the ConfigurationRunAction base. execute
 * is not overridden, so what happens when the action fires comes from that base class.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class DebugMainClassAction extends ConfigurationRunAction
{
	public static final String ACTION_KEY = "ACTION_DEBUG_PROCESS";

	public DebugMainClassAction(IDEContext context)
	{
		// Bug icon, with true as the last argument where RunMainClassAction passes false.
		super(context, ACTION_KEY, Symbol.BUG_16, true);
	}

	@Override
	public @NotNull UIText getShortDescription()
	{
		return UIText.DE("Startelement debuggen");
	}

	@Override
	public UIText getLongDescription()
	{
		return UIText.DE("Startet das Debugging für das gewählte Startelement.");
	}

	@Override
	public @NotNull List<LNKeyStroke> getDefaultAccelerators()
	{
		return Collections.singletonList(LNKeyStroke.FOCUS_EXTENT_GROUP_CONFIG);
	}
}
