/*
 * Holds two optional task references of a main class, an initial task and a delete task, and keeps
 * them in step with the project. It loads and saves them under fixed property keys. As a node
 * observer, it clears a reference when its task is killed and updates it when the task's key
 * changes. A static block registers two property change operations that map the property names to
 * these references, so the edit controller can set them on any NodeConfigurationHolder of this
 * type. The main class passed to the constructor owns both references and is the target of every
 * action created here.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Contains references to both initial task and delete task.
 */
public class ExecuteTaskConfiguration implements NodeConfiguration, IDENodeObserver {
  
  /**
   * Keys for the two task references. They name both the saved map entries and the properties that
   * the registered operations and the actions below change on the main class.
   */
  public static final String PROPERTY_DELETE_TASK = "deleteTask";
  public static final String PROPERTY_INITIAL_TASK = "initialTask";
  
  
  static {
    // Runs once, when the JVM initializes this class, for instance on the first construction of a
    // configuration.
    IDENodeEditController.registerPropertyChangeOperation(
        new ExecuteTaskConfiguration.DeleteTaskOperation(),
        new ExecuteTaskConfiguration.InitialTaskOperation()
        );
  }
  
  /**
   * Resolves PROPERTY_DELETE_TASK to the holder's delete task reference, and returns the owning
   * main class from getListener.
   */
  static class DeleteTaskOperation extends 
      AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<ExecuteTaskConfiguration>, TaskNode> {
    
    public DeleteTaskOperation() {
      super(PROPERTY_DELETE_TASK);
    }

    @Override
    public NodeReference<TaskNode> getNodeReference(NodeResolver nodeResolver,
        NodeConfigurationHolder<ExecuteTaskConfiguration> node) {
      return node.getNodeConfiguration().deleteTaskReference;
    }
    

    @Override
    protected IDENodeListener getListener(
        NodeConfigurationHolder<ExecuteTaskConfiguration> node) {
      return node.getNodeConfiguration().mainClass;
    }
    
  }

  /**
   * Same as DeleteTaskOperation, but for PROPERTY_INITIAL_TASK and the initial task reference.
   */
  static class InitialTaskOperation extends 
      AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<ExecuteTaskConfiguration>, TaskNode> {
    
    public InitialTaskOperation() {
      super(PROPERTY_INITIAL_TASK);
    }

    @Override
    public NodeReference<TaskNode> getNodeReference(NodeResolver nodeResolver,
        NodeConfigurationHolder<ExecuteTaskConfiguration> node) {
      return node.getNodeConfiguration().initialTaskReference;
    }
    
    @Override
    protected IDENodeListener getListener(
        NodeConfigurationHolder<ExecuteTaskConfiguration> node) {
      return node.getNodeConfiguration().mainClass;
    }
    
  }
  
  private final NodeReference<TaskNode> deleteTaskReference;
  private final NodeReference<TaskNode> initialTaskReference;
  
  private final AbstractMainClass mainClass;
  
  /**
   * Constructor for an empty {@link ExecuteTaskConfiguration}
   * 
   * @param mainClass The main class, this configuration belongs to.
   */
  ExecuteTaskConfiguration(AbstractMainClass mainClass) {
    super();
    this.mainClass = mainClass;
    // Both references are owned by mainClass and start unset; the loading constructor fills them
    // afterwards.
    this.deleteTaskReference = new NodeReference<>(mainClass);
    this.initialTaskReference = new NodeReference<>(mainClass);
  }
  
  /**
   * Constructor for loading a {@link ExecuteTaskConfiguration} from a properties map.
   * 
   * @param mainClass The main class, this configuration belongs to.
   * @param handler The {@link ImportHandler} which is used to load the main class.
   * @param properties The {@link Data} object which contains the properties to read the
   *     configuration from.
   */
  ExecuteTaskConfiguration(AbstractMainClass mainClass, ImportHandler handler, Map<String, Data> properties) {
    // Delegates first so both references exist before initByUUID reads the saved UUIDs into them.
    this(mainClass);
    this.deleteTaskReference.initByUUID(handler, properties, PROPERTY_DELETE_TASK, mainClass);
    this.initialTaskReference.initByUUID(handler, properties, PROPERTY_INITIAL_TASK, mainClass);
  }
  
  @Override
  public void fillPropertyMap(@NotNull Map<String, Data> properties) {
    // Uses the same keys the loading constructor reads.
    deleteTaskReference.fillPropertiesMap(PROPERTY_DELETE_TASK, properties);
    initialTaskReference.fillPropertiesMap(PROPERTY_INITIAL_TASK, properties);
  }

  /**
   * Adds no result, so a main class is valid with either task unset; callers check the isSet
   * methods before relying on a task.
   */
  @Override
  public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
    // NO-OP
  }
  
  /**
   * @return The {@link TaskNode} referenced as delete task.
   */
  public TaskNode getDeleteTask(NodeResolver resolver) {
    // Can yield null when the reference is unset; see isDeleteTaskSet.
    return deleteTaskReference.getNode(resolver);
  }
  
  /**
   * @return <code>true</code> if {@link #getDeleteTask(NodeResolver)} may return a non-null value.
   *      Otherwise <code>false</code>.
   */
  public boolean isDeleteTaskSet() {
    return deleteTaskReference.isSet();
  }
  
  /**
   * @return The {@link TaskNode} referenced as initial task.
   */
  public TaskNode getInitialTask(NodeResolver resolver) {
    return initialTaskReference.getNode(resolver);
  }
  
  /**
   * @return <code>true</code> if {@link #getInitialTask(NodeResolver)} may return a non-null value.
   *      Otherwise <code>false</code>.
   */
  public boolean isInitialTaskSet() {
    return initialTaskReference.isSet();
  }
  
  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
    // The two checks are independent rather than else-if. If one task is both the delete task and
    // the initial task, both references are cleared, each by its own property change executed
    // after the current action.
    if(deleteTaskReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, 
          new PropertyChangeAction(context, mainClass, PROPERTY_DELETE_TASK, null));
    }
    if(initialTaskReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, 
          new PropertyChangeAction(context, mainClass, PROPERTY_INITIAL_TASK, null));
    }
  }
  
  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    // Also checks both references independently, so a re-keyed task used in both roles gets two
    // NodeKeyUpdateActions, one per property.
    if(deleteTaskReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, 
          new NodeKeyUpdateAction(mainClass, PROPERTY_DELETE_TASK,
              keyChangeContext));
    }
    if(initialTaskReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, 
          new NodeKeyUpdateAction(mainClass, PROPERTY_INITIAL_TASK,
              keyChangeContext));
    }
  }
  
  /**
   * Other changes to the referenced tasks need no handling here.
   */
  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
    // NO-OP
  }

}
