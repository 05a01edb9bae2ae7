/*
 * A node owning a TaskConfiguration, which is also a ConditionalExecutionConfiguration, so the
 * default method answers requests for that configuration with the same object.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.nodes.NodeResolver;

import org.jetbrains.annotations.NotNull;

public interface TaskConfigurationHolder extends ConditionalExecutionConfigurationHolder {
    @NotNull
    TaskConfiguration getTaskConfiguration(@NotNull NodeResolver nodeResolver);

    @Override
    default ConditionalExecutionConfiguration getConditionalExecutionConfiguration(@NotNull NodeResolver nodeResolver) {
        return getTaskConfiguration(nodeResolver);
    }
}
