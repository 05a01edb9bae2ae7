/*
 * Undoable change of one named property on a node. The value is read and written through the
 * property change operation registered under that name in IDENodeEditController. Values are kept
 * in a persistent form chosen by a ValueHandler, such as a node UUID, a dashboard key, a complex
 * property's representation, a list copy or the value itself, so they can be rebuilt after the
 * tree has changed. The handler for the new value is chosen in the constructor; the handler for
 * the old value is chosen on the first execute and reused after that. Each execute saves the
 * current value before overwriting it.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.search.result.AbstractNodeSearchResult;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;

public class PropertyChangeAction extends AbstractIDEAction {

    private final DashboardDataKey nodeKey;
    private final String propertyName;
    private final ValueHandler valueHandler;
    /**
     * The new value in persistent form, computed once. Every execute builds a fresh runtime value
     * from it.
     */
    private final Object initialPersistentValue;
    /**
     * Handler for the value being replaced. It stays null until the first execute, and undo relies
     * on execute having set it.
     */
    private ValueHandler currentHandler;
    /**
     * The replaced value in persistent form, overwritten on each execute so that undo restores the
     * value present just before the latest run.
     */
    private Object savedValue;

    public PropertyChangeAction(IDEContext ideContext, IDENode node, String propertyName, Object newValue) {
        super();
        this.nodeKey = node.createDashboardDataKey();
        this.propertyName = propertyName;
        this.valueHandler = chooseValueHandler(ideContext, node, newValue);
        this.initialPersistentValue = this.valueHandler.getPersistentValue(newValue);
        setDebugString("CHANGE property " + propertyName + " of node " + node
                + " to " + newValue);
    }

    public static void executeWithCurrentAction(IDEContext ideContext, IDENode node, String propertyName, Object newValue) {
        ideContext.getActionHandler()
                .executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext, node, propertyName, newValue));
    }

    @Override
    public final void execute(IDEContext ideContext) {
        AbstractIDENode node = findIDENode(ideContext, this.nodeKey);
        assert node != null;
        // The node lock covers reading, writing and cleanup, and the finally releases it even when
        // the operation throws.
        node.obtainLock(ideContext);
        try {
            Object newValue = this.valueHandler.getValue(ideContext, node, this.initialPersistentValue);
            Object oldValue = getValue(ideContext, node);
            if (this.currentHandler == null) {
                // Chosen from the type of the old value, and only on the first run; a later redo
                // keeps the same handler.
                this.currentHandler = chooseValueHandler(ideContext, node, oldValue);
            }
            this.savedValue = this.currentHandler.getPersistentValue(oldValue);
            setDebugString(String.format("CHANGE '%s'.'%s' from '%s' to '%s'", node.getNodeName(), this.propertyName, oldValue, newValue));
            setValue(ideContext, node, newValue);
            // This is a reference comparison. If the property does not now hold this exact object,
            // the handler is told to dispose of it. For complex properties that means killing it;
            // the other handlers do nothing here.
            if (getValue(ideContext, node) != newValue) {
                this.valueHandler.doneWithValue(ideContext, newValue);
            }
        } finally {
            node.releaseLock();
        }
    }

    @Override
    public final void undo(IDEContext ideContext) {
        AbstractIDENode node = findIDENode(ideContext, this.nodeKey);
        if(node != null) {
            node.obtainLock(ideContext);
            try {
                // Undo does nothing when the node can no longer be found or is no longer alive.
                if(node.getLifeCycleState().isAlive()) {
                    Object savedValueForChange = this.currentHandler.getValue(ideContext, node, this.savedValue);
                    setValue(ideContext, node, savedValueForChange);
                    if(getValue(ideContext, node) != savedValueForChange) {
                        this.currentHandler.doneWithValue(ideContext, savedValueForChange);
                    }
                }
            } finally {
                node.releaseLock();
            }
        }
    }

    protected Object getValue(IDEContext ideContext, AbstractIDENode node) {
        return IDENodeEditController.getPropertyChangeOperation(propertyName)
                .getValue(ideContext, node);
    }

    protected void setValue(IDEContext ideContext, AbstractIDENode node, Object value) {
        IDENodeEditController.getPropertyChangeOperation(propertyName)
                .setValue(ideContext, node, value);
    }

    private static interface ValueHandler {
        public Object getValue(IDEContext ideContext, IDENode node, Object persistentValue);
        public Object getPersistentValue(Object runtimeValue);

        public default void doneWithValue(IDEContext ideContext, Object runtimeValue) {}
    }

    /**
     * The first matching test wins. A node with no parent is stored by UUID, even if it belongs to
     * the same project. A node in the same project as the edited node is stored by key. Complex
     * properties and AbstractList values get their own handlers. Anything else, including null, is
     * stored as is.
     */
    private ValueHandler chooseValueHandler(IDEContext ideContext, IDENode node, Object value) {
        if (value instanceof IDENode && ((IDENode) value).getParent() == null) {
            return FloatingNodeValueHandler.instance;
        } else if (value instanceof AbstractIDENode && node instanceof AbstractIDENode &&
                ((AbstractIDENode) node).getProjectNode().equals(((AbstractIDENode) value).getProjectNode())) {
            return KeyedNodeValueHandler.instance;
        } else if (value instanceof ComplexProperty) {
            return new ComplexPropertyValueHandler(ideContext, (ComplexProperty<?>) value);
        } else if (value instanceof AbstractList) {
            // Only the first element is checked, so a non-empty list is judged by its head alone.
            assert ((List<?>) value).isEmpty() || !(((List<?>) value).get(0) instanceof NodeDependentProperty<?>) :
                "Do not use PropertyChangeAction for lists of node dependent properties!";
            return ListValueHandler.instance;
        } else {
            return ResultUnwrappingHandler.instance;
        }
    }

    /**
     * Stores the value unchanged; when rebuilding, a node search result is replaced by the node it
     * points to.
     */
    private static class ResultUnwrappingHandler implements ValueHandler {

        private static final ValueHandler instance = new ResultUnwrappingHandler();

        @Override
        public Object getValue(IDEContext ideContext, IDENode node, Object persistentValue) {
            if (persistentValue instanceof AbstractNodeSearchResult) {
                return ((AbstractNodeSearchResult) persistentValue).getNode();
            } else {
                return persistentValue;
            }
        }

        @Override
        public Object getPersistentValue(Object runtimeValue) {
            return runtimeValue;
        }
        
    }

    /**
     * Stores only the node's UUID and finds the node again in the current project. If the node is
     * not there at that point, it throws IllegalStateException.
     */
    private static class FloatingNodeValueHandler implements ValueHandler {

        private static final ValueHandler instance = new FloatingNodeValueHandler();

        @Override
        public Object getValue(IDEContext ideContext, IDENode node, Object persistentValue) {
            IDENode value = NodeResolver.findNodeCurrentProject(ideContext, (UUID) persistentValue);
            if (value == null) {
                throw new IllegalStateException("FloatingNodeValueHandler could not find node with ID " + persistentValue + "; wrong undo-timing?");
            }
            return value;
        }

        @Override
        public Object getPersistentValue(Object runtimeValue) {
            return ((IDENode) runtimeValue).getUUID();
        }

    }

    /**
     * Stores the node's dashboard key and resolves it against the IDE panel's root node, cast to
     * ProjectNode. Null maps to null in both directions.
     */
    private static class KeyedNodeValueHandler implements ValueHandler {

        private static final ValueHandler instance = new KeyedNodeValueHandler();

        @Override
        public Object getValue(IDEContext ideContext, IDENode node, Object persistentValue) {
            return (persistentValue == null)
                    ? null
                    : ideContext.getExternalAccessManager().getNodeResolver().findNode(
                            (ProjectNode) ideContext.getIDEPanel().propRootNode().get(),
                            (DashboardDataKey) persistentValue);
        }

        @Override
        public Object getPersistentValue(Object runtimeValue) {
            return (runtimeValue == null) ? null : ((IDENode) runtimeValue).createDashboardDataKey();
        }
    }

    /**
     * Rebuilds a complex property from its persistent representation through the object creator
     * taken from the value the handler was chosen for. Each getValue creates a new instance.
     */
    private static class ComplexPropertyValueHandler implements ValueHandler {

        private final ComplexProperty.ObjectCreator objectCreator;
        private final IDEContext context;

        private ComplexPropertyValueHandler(IDEContext context, ComplexProperty<?> initialValue) {
            this.context = context;
            if (initialValue != null) {
                this.objectCreator = initialValue.getObjectCreator();
            } else {
                this.objectCreator = null;
            }
        }

        @Override
        public Object getValue(IDEContext ideContext, IDENode node, Object persistentValue) {
            return (this.objectCreator != null) ? this.objectCreator.createInstance(ideContext, node, persistentValue) : null;
        }

        @Override
        public Object getPersistentValue(Object runtimeValue) {
            // The property is killed once its representation has been taken, using the context
            // captured at construction. Afterwards only the persistent form stands for it.
            if (runtimeValue != null) {
                ComplexProperty<?> complexProperty = (ComplexProperty<?>) runtimeValue;
                Object persistentRepresentation = complexProperty.getPersistentRepresentation();
                complexProperty.kill(context);
                return persistentRepresentation;
            } else {
                return null;
            }
        }

        @Override
        public void doneWithValue(IDEContext ideContext, Object runtimeValue) {
            ((ComplexProperty<?>) runtimeValue).kill(ideContext);
        }
    }

    /**
     * Saves a copy of the list in an ArrayList, so later edits to the live list do not change the
     * saved value. Restoring hands back that stored copy itself.
     */
    private static class ListValueHandler implements ValueHandler {

        private static final ValueHandler instance = new ListValueHandler();

        @Override
        public Object getValue(IDEContext ideContext, IDENode node, Object persistentValue) {
            return persistentValue;
        }

        @Override
        public Object getPersistentValue(Object runtimeValue) {
            assert ((List<?>) runtimeValue).isEmpty() || !(((List<?>) runtimeValue).get(0) instanceof NodeDependentProperty<?>) :
                "Do not use PropertyChangeAction for lists of node dependent properties!";
            return new ArrayList<>((AbstractList<?>) runtimeValue);
        }

    }

    protected String getPropertyName() {
        return propertyName;
    }
}
