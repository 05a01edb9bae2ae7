package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.lisa.widgets.Usable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities for setting usability of components dependent on the connection type.
 */
final class ConnectionTypeUsability {
    /**
     * Static utility holder; the constructor throws so that no instance can be made even by
     * reflection.
     */
    private ConnectionTypeUsability() {
        throw new AssertionError();
    }

    /**
     * Binds the given components to disable usability of them when the connection type is CALNOLIO_READ or
     * CALNOLIO_WRITE.
     *
     * @param panel
     *            The {@link IDERowPanel}
     * @param dpSectionModel
     *            The model
     * @param usables
     *            The components will be disabled when connection type is CALNOLIO_READ or CALNOLIO_WRITE.
     */
    static void bindUsabilityList(IDERowPanel panel, IDEDPSectionModel dpSectionModel, List<?> usables) {
        // Copied into a set because membership is checked for every usability query.
        bindUsability(panel, dpSectionModel, new HashSet<>(usables));
    }

    /**
     * Binds the given components to disable usability of them when the connection type is CALNOLIO_READ or
     * CALNOLIO_WRITE.
     *
     * @param panel
     *            The {@link IDERowPanel}
     * @param dpSectionModel
     *            The model
     * @param usables
     *            The components will be disabled when connection type is CALNOLIO_READ or CALNOLIO_WRITE.
     */
    static void bindUsability(IDERowPanel panel, IDEDPSectionModel dpSectionModel, Collection<?> usables) {
        // For bound components the connection type alone decides usability and the incoming
        // shouldBeUsable is ignored, so they can be usable where other rules would disable them.
        panel.registerUsabilityCallback((usable, shouldBeUsable) -> {
            if (usables.contains(usable)) {
                FileConnectionType type = (FileConnectionType) dpSectionModel.getValue("fileConnectionType");
                boolean localRead = type == FileConnectionType.CALNOLIO_READ;
                boolean localWrite = type == FileConnectionType.CALNOLIO_WRITE;
                return !(localRead || localWrite);
            }
            return shouldBeUsable;
        });

        // Runs once at registration and on each type change; a null type counts as neither read
        // nor write, so the components become usable.
        dpSectionModel.registerAndExecutePropertyChangeListener("fileConnectionType", event -> {
            FileConnectionType type = (FileConnectionType) dpSectionModel.getValue("fileConnectionType");
            boolean localRead = type == FileConnectionType.CALNOLIO_READ;
            boolean localWrite = type == FileConnectionType.CALNOLIO_WRITE;
            for (Object usable : usables) {
                ((Usable) usable).setUsable(!(localRead || localWrite));
            }
        });

    }
}
