/*
 * A radio-button menu action that, when run, writes one fixed value to one property of one node.
 * It passes a PropertyChangeAction to the context's action handler rather than changing the node
 * directly. Its selected state is computed once in the constructor by comparing that value with
 * the node's current property value.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class RadioButtonUserAction extends AbstractUserAction {
    private final IDENode node;
    private final String propertyKey;
    private final Object value;

    public RadioButtonUserAction(IDEContext context, IDENode node, String propertyKey, @NotNull Data menuText, Object value) {
        super(context, menuText);
        this.node = node;
        this.propertyKey = propertyKey;
        this.value = value;
        setRadioButton(true);
        // The selection is a snapshot taken at construction; for an enum value, it is selected
        // when the node stores that same constant.
        setSelected(Util.equals(value, IDENodeEditController.getPropertyChangeOperation(propertyKey).getValue(context, node)));
    }

    protected void execute(ActionEvent event) {
        // The cast relies on the UI context being the IDEContext handed to the constructor.
        IDEContext context = (IDEContext) getUIContext();
        context.getActionHandler().executeAction(context, new PropertyChangeAction(context, node, propertyKey, value));
    }
}
