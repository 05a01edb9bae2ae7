/*
 * Factory producing a RowBuilder for a given action type key.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.sections.rows.RowBuilder;

@FunctionalInterface
public interface RowBuilderCreator {
    RowBuilder create(String actionTypeKey);
}
