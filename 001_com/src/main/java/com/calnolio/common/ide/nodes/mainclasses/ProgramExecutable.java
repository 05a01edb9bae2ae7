package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.IDETheater;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for node types which identify themselves as executable programs by implementing
 * this interface.
 */
public interface ProgramExecutable {

    /**
     * Retrieves the start task of this executable program.
     *
     * @param nodeResolver the according node resolver to resolve node references within this task
     * @return the start task
     */
    TaskNode getStartTask(final NodeResolver nodeResolver);

    /**
     * Retrieves the execution theater node, if there is any bound to this program executable.
     *
     * @param nodeResolver the resolver to resolve node references
     * @return the execution theater node; may be null if there is none
     */
    @Nullable
    IDETheater getExecutionTheaterNode(final NodeResolver nodeResolver);

    /**
     * Display name of the executable; never null.
     */
    @NotNull
    Data getExecutableName();
}
