package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.useraction.UserActionList;

/**
 * Edit controller for leaf nodes, offering cut, copy, delete and rename user actions.
 * 
 * @param <T>
 *            edited node type
 */
public abstract class AbstractDOMLeafEditController<T extends AbstractDOMNode> extends AbstractDOMEditController<T> {

    /**
     * New controlling for leaf type nodes.
     * 
     * @param nodeToEdit
     *            node that is edited
     */
    protected AbstractDOMLeafEditController(T nodeToEdit) {
        super(nodeToEdit);
    }

    @Override
    protected UserActionList doGetUserActionList(final T node, final DOMExplorerDetailSection section) {
        final UserActionList actions = new UserActionList();
        // The flag chooses between cut (true) and copy (false).
        actions.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, true));
        actions.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));
        actions.add(new DOMUserActions.DeleteNodeUserAction(section, node));
        actions.addSeparator();
        actions.add(new DOMUserActions.RenameUserAction(section, node));
        return actions;
    }
}
