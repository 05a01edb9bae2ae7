package com.calnolio.common.ide.sections.rows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.useraction.UserActionList;

/**
 * Interface for the section rows, which are added to a panel.
 */
public interface RowBuilder {

    /**
     * Create the row and add it to the panel.
     *
     * @param panel The panel the row is to be added to.
     * @param ctx Context of the row.
     * @param model the model of the section.
     */
    void create(IDERowPanel panel, IDEContext ctx, IDEDPSectionModel model);

    /**
     * Default does nothing; builders that need a key override it.
     */
    default void setRowKey(Object rowKey) {

    }

    /**
     * Add the user actions of the row to the given user action list.
     *
     * @param userActionList The user action list for a node of the section.
     * @param ctx The IDE context the row is in.
     * @param node The node of the section.
     */
    default void fillUserActionList(UserActionList userActionList, IDEContext ctx, IDENode node) {
        //default implementation: do nothing
    }
}
