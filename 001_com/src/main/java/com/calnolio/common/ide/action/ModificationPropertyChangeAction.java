package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.sections.PropertyChangeOperation;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * An action that changes a ComplexProperty of a node by applying a modifier to a copy of the current property.
 *
 * @param <V>
 *            The persistent representation type of the complex property.
 */
public class ModificationPropertyChangeAction<V> extends AbstractIDEAction {

    // persistent attributes
    private final DashboardDataKey nodeKey;
    /**
     * Only the property name is stored; the change operation is looked up again on every execute.
     */
    private final String propertyName;
    private final ComplexProperty.ObjectModifier<ComplexProperty<V>> modifier;
    // previous state, used for undo
    private ComplexProperty.ObjectCreator<V> creator;
    private V persistentValue;



    /**
     * Creates a new {@link ModificationPropertyChangeAction}.
     * @param context The current IDEContext
     * @param node The node whose property will be changed
     * @param propertyName The name of the property to change
     * @param modifier The modifier applied to a copy of the current property.
     */
    public ModificationPropertyChangeAction(IDEContext context, IDENode node, String propertyName,
                                            ComplexProperty.ObjectModifier<ComplexProperty<V>> modifier) {
        super();
        // The property must be a ComplexProperty; only checked when assertions are on.
        assert IDENodeEditController.getPropertyChangeOperation(propertyName).getValue(context,
                node) instanceof ComplexProperty;
        this.nodeKey = node.createDashboardDataKey();
        this.propertyName = propertyName;
        this.modifier = modifier;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute(IDEContext context) {
        final PropertyChangeOperation operation = IDENodeEditController.getPropertyChangeOperation(propertyName);

        final IDENode node = findIDENode(context, nodeKey);
        assert node != null;


        node.obtainLock(context);
        try {


            final ComplexProperty<V> oldValue = (ComplexProperty<V>) operation.getValue(context, node);

            //create copy of old property to save current state
            this.persistentValue = oldValue.getPersistentRepresentation();
            this.creator = oldValue.getObjectCreator();

            final ComplexProperty<V> copy = creator.createInstance(context, node, persistentValue);

            final ComplexProperty<V> result = modifier.modifyObject(context, copy);
            // Exactly one must hold: the old value equals its own persistent form, or the modifier
            // returned the copy itself.
            assert
                    (oldValue == persistentValue) ^ (result == copy);
            // If the modifier returned the old instance, the node is left as it is and that
            // instance is not killed.
            if (result != oldValue) {
                operation.setValue(context, node, result);
                oldValue.kill(context);
            }

        } finally {
            node.releaseLock();
        }

    }

    @Override
    public void undo(IDEContext context) {
        final AbstractIDENode node = findIDENode(context, nodeKey);
        assert node != null;
        node.obtainLock(context);
        try {
            IDENodeEditController.getPropertyChangeOperation(propertyName)
                    .setValue(context, node, creator.createInstance(context, node, persistentValue));
        } finally {
            node.releaseLock();
        }
    }

}
