/*
 * Contract for filling an LNMenuBar with the IDE's menus for a given context.
 */
package com.calnolio.common.ide.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.menu.LNMenuBar;

public interface IDEMenuBarHandler {
	public void fillMenuBar(IDEContext ideContext, LNMenuBar menuBar);
}
