/*
 * Declares a dashboard scene node that can run an optional task when the scene is initialized and
 * when it is closed; each of these timings has its own enabled flag, task reference and parameter
 * list. registerPropertyChangeOperations sets up three property change operations per timing in
 * SCENE_TASK_TIMINGS. Each operation takes its property name from its timing, and each reads and
 * writes through the OptionalTaskDataContainer methods of the scene node, so the edit controller
 * can change these settings generically.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskParameterValue;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ln.base_data.other.Bool;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.SceneConfiguration;

/**
 * A dashboard scene node which supports optional tasks when the scene is initialized or closed.
 */
public interface SceneNode<T extends SceneConfiguration> extends IDENode, OptionalTaskDataContainer<OptionalTaskDataContainerDelegate>,
  DashboardElement<T> {

  // --- members ---

  Collection<TaskTiming> SCENE_TASK_TIMINGS = Arrays.asList(TaskTiming.INIT_SCENE, TaskTiming.CLOSE_SCENE);

  /**
   * Six operations in all: each class is created once per timing, so one class serves both
   * INIT_SCENE and CLOSE_SCENE.
   */
  static void registerPropertyChangeOperations() {
    for (TaskTiming timing : SCENE_TASK_TIMINGS) {
      IDENodeEditController.ensurePropertyChangeOperation(
        new OptionalTaskEnabledChangeOperation(timing),
        new OptionalTaskChangeOperation(timing),
        new OptionalTaskParameterChangeOperation(timing));
    }
  }

  // --- implementation ---

  @Override
  default Collection<TaskTiming> getSupportedTaskTimings() {
    // Returns the shared fixed-size list from Arrays.asList, so callers cannot add or remove
    // timings.
    return SCENE_TASK_TIMINGS;
  }

  class OptionalTaskEnabledChangeOperation
    extends AbstractPropertyChangeOperation<SceneNode, Bool> {

    private final TaskTiming timing;

    /**
     * The constructors are private, so instances come only from registerPropertyChangeOperations.
     */
    private OptionalTaskEnabledChangeOperation(TaskTiming timing) {
      super();
      this.timing = timing;
    }

    @Override
    public String getPropertyName() {
      return timing.getEnabledPropertyKey();
    }

    @Override
    public Bool getValue(IDEContext context, SceneNode source) {
      return source.getOptionalTaskEnabled(this.timing);
    }

    @Override
    protected boolean doSetValue(IDEContext context, SceneNode source, Bool prevValue, Bool newValue) {
      source.setOptionalTaskEnabled(context, this.timing, newValue);
      // The flag is stored first; the result then reports a change only when the new flag differs
      // from the previous one.
      return !newValue.equals(prevValue);
    }
  }

  class OptionalTaskChangeOperation
    extends AbstractPropertyChangeOperation<SceneNode<?>, TaskNode> {

    private final TaskTiming timing;

    private OptionalTaskChangeOperation(TaskTiming timing) {
      super();
      this.timing = timing;
    }

    @Override
    public String getPropertyName() {
      return timing.getReferencePropertyKey();
    }

    @Override
    public TaskNode getValue(IDEContext context, SceneNode<?> source) {
      return source.getTask(this.timing).getNode(context.getExternalAccessManager().getNodeResolver());
    }

    @Override
    protected boolean doSetValue(IDEContext context, SceneNode<?> source, TaskNode prevValue, TaskNode newValue) {
      source.getTask(this.timing).setNewNode(newValue, context.getExternalAccessManager().getNodeResolver(), source);
      // Null-safe change test: null to a task and a task to null both count as changes, null to
      // null does not, and two tasks count as changed unless equals holds.
      return (prevValue == null && newValue != null) || (prevValue != null && !prevValue.equals(newValue));
    }
  }

  class OptionalTaskParameterChangeOperation
    extends AbstractListPropertyChangeOperation<SceneNode<?>, TaskParameterValue> {

    private final TaskTiming timing;

    private OptionalTaskParameterChangeOperation(TaskTiming timing) {
      super();
      this.timing = timing;
    }

    @Override
    public String getPropertyName() {
      return timing.getParameterListPropertyKey();
    }

    @Override
    protected List<TaskParameterValue> getList(IDEContext context, SceneNode<?>  source) {
      return source.getTaskParamaterValueList(context, this.timing);
    }

    @Override
    protected void setList(IDEContext context, SceneNode<?>  source, List<TaskParameterValue> value) {
      // The notice to taskParameterValueListChanged follows super.setList, so the node sees the
      // new list for this timing.
      super.setList(context, source, value);
      source.taskParameterValueListChanged(this.timing);
    }
  }
}
