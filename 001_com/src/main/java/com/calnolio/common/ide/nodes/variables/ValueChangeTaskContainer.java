/*
 * Holds, for a node that implements ValueChangeTaskCapable, a flag saying whether a task runs when
 * a value changes and a reference to that TaskNode. Both values are read from and written to a
 * properties map under the two PROPERTY_ keys. The static block registers one edit operation for
 * each key with IDENodeEditController, so edits to either property reach this container through
 * the capable node. As an IDENodeObserver, the container clears or re-keys the reference when the
 * referenced task is killed or renamed. Switching the flag off also clears a set reference, and
 * validation reports an error when the flag is on but no task is chosen.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

/**
 * Container class that holds a flag as to whether a value change task should be executed and which task is to be executed
 * 
 */
public class ValueChangeTaskContainer implements IDENodeObserver{

    
    /**
     * Holds only TaskNode, the same type the task reference is declared with.
     */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(TaskNode.class);
    
    /**
     * Serves both as the key in the properties map and as the property name of the flag's edit
     * operation.
     */
    public static final String PROPERTY_EXECUTE_TASK_ON_VALUE_CHANGE = "keyExecuteTaskOnValueChange";

    /**
     * Serves as the map key under which the reference stores its UUID, and as the property name
     * that the reference operation and change actions use.
     */
    public static final String PROPERTY_VALUE_CHANGE_TASK = "keyValueChangeTask";

    private final ValueChangeTaskCapable capable;

    private final NodeReference<TaskNode> taskReference;

    /**
     * Starts as FALSE, so a newly built container has execution switched off until a load or an
     * edit changes it.
     */
    private Bool executeTaskOnValueChange = Bool.FALSE;
    

    static {
        // register the necessary operations with the edit controller
        IDENodeEditController.registerPropertyChangeOperation(
                new ExecuteTaskOnValueChangeOperation(),
                new ValueChangeTaskReferenceOperation());
    }


    
    /**
     * Constructor.
     * 
     * @param capable - the node carrying this container
     */
    public ValueChangeTaskContainer(ValueChangeTaskCapable capable) {
        this.capable = capable;
        // The cast throws ClassCastException if the capable node is not an AbstractIDENode,
        // because the reference is owned by that node.
        this.taskReference = new NodeReference<TaskNode>((AbstractIDENode) capable);
    }

    /**
     * Constructor for loading from a properties map.
     * 
     * @param handler - the import handler
     * @param capable - the node carrying this structure
     * @param properties - properties map
     */
    @SuppressWarnings("unchecked")
    public ValueChangeTaskContainer(ImportHandler handler, ValueChangeTaskCapable capable, Map<String, Data> properties) {
    
        // Chaining first creates the reference, which the next line needs before it can be
        // initialised.
        this(capable);
        
        this.taskReference.initByUUID(handler, properties, PROPERTY_VALUE_CHANGE_TASK, capable);
        // The flag is loaded after the reference, and it replaces the FALSE default with the
        // stored value.
        this.executeTaskOnValueChange = AbstractIDENode.loadProperty(Bool.TYPE, properties, PROPERTY_EXECUTE_TASK_ON_VALUE_CHANGE);
    }



    /**
     * Kill this object (called if the capable is killed).
     */
    public void kill(IDEContext context) {
        NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();
        // Lets the reference release itself through the resolver taken from the context's external
        // access manager.
        this.taskReference.kill(resolver);
    }

    public void validate(ValidationResult validationResult) {
        // Only the combination "flag on, no task" is an error. A task set while the flag is off
        // cannot last here, because switching the flag off clears it.
        if (this.executeTaskOnValueChange.isTrue() && !this.taskReference.isSet()) {
            validationResult.error(UIText.DE(
                    "Bitte wählen Sie eine Aufgabe, die bei der Wertänderung ausgeführt werden soll!"));
        }
    }

    /**
     * Fill properties map.
     * 
     * @param properties - the properties map to be filled
     */
    public void fillPropertiesMap(Map<String, Data> properties) {
        // The flag is written as a Bool data value, while the reference writes its own entry under
        // its key on the next line.
        properties.put(PROPERTY_EXECUTE_TASK_ON_VALUE_CHANGE, getExecuteTaskOnValueChange());
        this.taskReference.fillPropertiesMap(PROPERTY_VALUE_CHANGE_TASK, properties);
    }

    public Bool getExecuteTaskOnValueChange() {
        return this.executeTaskOnValueChange;
    }

    public NodeReference<TaskNode> getTaskOnValueChange() {
        return this.taskReference;
    }

    public void nodeChanged(IDEContext context, @NotNull IDENode observedNode, PropertyChangeEvent event) {
        // no property changes observed
    }

    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // The reference is compared with the data key of the killed node, and the property is
        // reset only when they match.
        if (this.taskReference.pointsToNode(killContext.getDashboardDataKey())) {
            // Setting the reference property to null goes through the registered reference
            // operation as part of the action already running.
            PropertyChangeAction.executeWithCurrentAction(context, this.capable, PROPERTY_VALUE_CHANGE_TASK, null);
        }
    }

    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // The reference is matched against the old key. A NodeKeyUpdateAction then points it at
        // the new key, and that update is undone after the current action.
        if (this.taskReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction(this.capable, PROPERTY_VALUE_CHANGE_TASK, keyChangeContext));
        }
    }

    /**
     * Returns false when the value is unchanged, so no change is recorded. For example, with the
     * flag TRUE and a task set, passing FALSE stores FALSE, schedules an action that nulls the
     * task reference, and returns true. Passing TRUE leaves the reference as it is.
     */
    private boolean setExecuteTaskOnValueChange(IDEContext context, ValueChangeTaskCapable valueChangeTaskCapable, Bool newValue) {
        Bool oldValue = this.executeTaskOnValueChange;
        if (oldValue.equals(newValue)) {
            return false;
        }
        
        // The flag is stored before the clearing action is scheduled. That action is executed now
        // but undone only after the current action.
        this.executeTaskOnValueChange = newValue;
        if (newValue.isFalse() && this.taskReference.isSet()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, valueChangeTaskCapable, PROPERTY_VALUE_CHANGE_TASK, null));
        }
        return true;
    }
    
    /**
     * Concrete implementation of the operation to manipulate the {@link #PROPERTY_EXECUTE_TASK_ON_VALUE_CHANGE} property.
     * 
     */
    private static class ExecuteTaskOnValueChangeOperation extends AbstractPropertyChangeOperation<ValueChangeTaskCapable, Bool> {

        public String getPropertyName() {
            return PROPERTY_EXECUTE_TASK_ON_VALUE_CHANGE;
        }

        public Bool getValue(IDEContext ctx, ValueChangeTaskCapable capable) {
            return capable.getValueChangeTaskContainer().getExecuteTaskOnValueChange();
        }

        protected boolean doSetValue(IDEContext context, ValueChangeTaskCapable capable, Bool oldValue, Bool newValue) {
            // Goes back to the container of the given node, so the private setter with its
            // clearing rule applies.
            return capable.getValueChangeTaskContainer().setExecuteTaskOnValueChange(context, capable, newValue);
        }

    }
    
    /**
     * Concrete implementation of the operation to manipulate the {@link #PROPERTY_VALUE_CHANGE_TASK} property.
     * 
     */
    private static class ValueChangeTaskReferenceOperation extends AbstractNodeReferencePropertyChangeOperation<ValueChangeTaskCapable, TaskNode> {
        public ValueChangeTaskReferenceOperation() {
            super(PROPERTY_VALUE_CHANGE_TASK);
        }
        
        @Override
        public NodeReference<TaskNode> getNodeReference(NodeResolver resolver, ValueChangeTaskCapable capable) {
            // Hands out the container's own reference object, so the base operation reads and
            // changes it directly.
            return capable.getValueChangeTaskContainer().taskReference;
        }
    }
    
}
