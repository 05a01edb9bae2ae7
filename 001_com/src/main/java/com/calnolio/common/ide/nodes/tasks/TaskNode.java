package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.interfaces.ReferenceableNode;
import com.calnolio.common.ide.nodes.mainclasses.DashboardHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutable;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.mainclasses.IDEProgramExecutionDialogCreator;
import com.calnolio.common.ide.nodes.mainclasses.IDERunnable;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.EnumSet;

import ln.base_data.i18n.UIText;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for all task nodes.
 */
public interface TaskNode extends ActivatableIDENode, IDENodeListener, IDEExecutable, IDERunnable, ReferenceableNode, TaskConfigurationHolder {

    /**
     * Creates an executable task for this {@link TaskNode}.
     */
    @NotNull
    Task createTask(IDEExecutionContext context, ProcessLogger logger, ClassLoader classLoader);

    /**
     * Tells how this task uses parameters, resolved through the given node resolver.
     */
    @NotNull
    TaskParameterUsage getTaskParameterUsage(@NotNull NodeResolver nodeResolver);

    @NotNull
    default TaskParameterHandler getTaskParameterHandler(@NotNull NodeResolver nodeResolver) {
        // Parameter handling always comes from the resolved task configuration.
        return getTaskConfiguration(nodeResolver).getTaskParameterHandler();
    }

    /**
     * Checks whether this task can be executed.
     *
     * @return true if this task can be executed and false otherwise.
     */
    boolean isExecutable(DataProvider dataProvider, @NotNull NodeResolver nodeResolver);

    /**
     * Error handling used by the wrapper that runs this task inside a task group.
     */
    ErrorHandling getErrorHandling(NodeResolver nodeResolver);

    @Override
    default IDERunnable getRunnable() {
        // A task node is its own runnable.
        return this;
    }

    /**
     * Tells which method(s) of pasting can be used in the context of other modules to get access to this
     * {@link TaskNode}.
     */
    @Override
    default EnumSet<PasteReferenceAction.NodeAccessType> getReferenceAbility() {
        return EnumSet.of(
                PasteReferenceAction.NodeAccessType.EXECUTE_TASK_IN_JAVA,
                PasteReferenceAction.NodeAccessType.TASK_EXECUTED,
                PasteReferenceAction.NodeAccessType.EXECUTE_TASK_AS_ACTION
        );
    }

    /**
     * Default implementation for running a task.
     * Inactive or non-executable tasks are skipped.
     * If the dashboard handler is HeadLess, the task can not be run and an exception is thrown;
     * otherwise it is run in a program execution dialog.
     *
     * @param context        the execution context
     * @param processLogger  for writing error information to the process window
     * @param nodeResolver   for resolving node references during runs
     * @throws ScriptExecutionException throws if anything prevents execution of the task.
     */
    @Override
    default void run(IDEExecutionContext context, ProcessLogger processLogger, @NotNull NodeResolver nodeResolver) throws ScriptExecutionException {
        if (!isActivated()) {
            return;
        }

        // The executability check uses the context's resolver, not the nodeResolver argument.
        if (!isExecutable(context.getDataProvider(), context.getExternalAccessManager().getNodeResolver())) {
            return;
        }

        // A headless dashboard has no place to show the execution dialog, so running a task alone
        // is rejected there.
        if (context.getDashboardHandler() == DashboardHandler.HEAD_LESS) {
            throw new ScriptExecutionException(UIText.DE("Aufgaben m\u00fcssen im Kontext einer MainClass ausgef\u00fchrt werden!"));
        } else {
            // The cast assumes every implementation also extends AbstractIDENode, so the project
            // node is reachable.
            IDEProgramExecutionDialogCreator.showIDEProgramExecutionDialog(context, nodeResolver, ((AbstractIDENode) this).getProjectNode(), new TaskProgramExecutable(this));
        }
    }

    @Override
    default ProgramType getProgramType() {
        // Tasks always run as scripts.
        return ProgramType.SCRIPT;
    }
}
