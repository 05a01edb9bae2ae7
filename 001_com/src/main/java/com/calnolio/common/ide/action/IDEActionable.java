/*
 * Single check that accepts or rejects an IDEActionEvent.
 */
package com.calnolio.common.ide.action;

import org.jetbrains.annotations.NotNull;

public interface IDEActionable {

    boolean testEvent(@NotNull IDEActionEvent event);

}
