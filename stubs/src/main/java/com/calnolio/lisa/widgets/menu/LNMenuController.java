package com.calnolio.lisa.widgets.menu;

import com.calnolio.lisa.useraction.UserActionList;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.menu.LNMenuController}: supplies the entries of a menu each time it opens. */
public interface LNMenuController {

	UserActionList getUserActionList();
}
