package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.nodes.NodeResolver;

import ln.base_data.other.UUID;

import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.context.DashboardTaskEngine;

import org.jetbrains.annotations.NotNull;

/**
 * Basic implementation of {@link DashboardPanel.DashboardPanelConfig}.
 *
 */
public abstract class BasicDashboardPanelConfig implements DashboardPanel.DashboardPanelConfig {

    private final UUID mainStageUUID;
    private final NodeResolver nodeResolver;

    /** Creates a new basic dashboard panel config.
     * @param mainStageUUID the UUID of the stage to show
     * @param nodeResolver the node resolver to be used
     */
    public BasicDashboardPanelConfig(UUID mainStageUUID, NodeResolver nodeResolver) {
        this.mainStageUUID = mainStageUUID;
        this.nodeResolver = nodeResolver;
    }

    @NotNull
    public DashboardTaskEngine getDashboardTaskEngine() {
        // Fallback engine with no locking: the stamp is always 0 and exclusive work runs directly
        // on the calling thread.
        return new DashboardTaskEngine() {
            @Override
            public int parkLock() {
                return 0; // simple no-op
            }

            @Override
            public void unparkLock(int stamp) {
                // nothing to do here
            }

            public void executeExclusively(Runnable runnable) {
                runnable.run();
            }
        };
    }

    @NotNull
    public UUID getMainStageUUID() {
        return mainStageUUID;
    }

    public NodeResolver getNodeResolver() {
        return nodeResolver;
    }
}
