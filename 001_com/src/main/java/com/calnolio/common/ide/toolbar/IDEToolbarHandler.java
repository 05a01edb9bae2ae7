package com.calnolio.common.ide.toolbar;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;

import java.util.Map;

/**
 * Loads, saves and supplies the action IDs shown in the IDE toolbar.
 */
public interface IDEToolbarHandler {

    // *** Properties ***

    String SEPARATOR_KEY = "__SEPARATOR__";


    // *** Verbs ***

    void loadToolbar(Map<String, Object> settings);

    /**
     * Stores the current actions in settings under a key that loadToolbar reads back.
     */
    void saveToolbar(Map<String, Object> settings);

    void setToolbarActions(ObjectIterable<String> toolbarActions);


    // *** Queries ***

    /**
     * Returns the action IDs that are to be used in the toolbar customization dialog.
     *
     * @param context a context
     * @return the list of usable action IDs
     */
    RList<String> getToolbarActions(IDEContext context);


    /**
     * Returns a list containing the action IDs to be used in the product toolbar by default.
     *
     * @return the list of default toolbar action IDs
     */
    RList<String> getDefaultToolbarActions();
}
