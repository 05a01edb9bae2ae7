package com.calnolio.common.ide.io.legacy;

import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoService;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Top-level legacy handler for an IDE instance which allows executing legacy handlers,
 * registered in {@link IDEProjectLegacyHandler}s by {@link IDEVersion}, either up to current
 * version from older version or down to older version from current version.
 */
public class IDELegacyHandler
{
    /**
     * Holds at most one project handler per version; a second registration replaces the first.
     */
    private final Map<IDEVersion, IDEProjectLegacyHandler> handlersByVersion = new HashMap<>();

    IDELegacyHandler()
    {
    }

    /**
     * Creates a new {@link IDELegacyHandler} with all {@link IDEProjectLegacyHandler}s registered
     * by {@link IDENodeMetaInfoService}s found from {@link
     * IDENodeMetaInfo#getIDENodeMetaInfoServices()}
     *
     * @return The created {@link IDELegacyHandler} for the current IDE runtime
     */
    public static IDELegacyHandler createIDELegacyHandler()
    {
        IDELegacyHandler legacyHandler = new IDELegacyHandler();
        Iterable<IDENodeMetaInfoService> metaInfoServices = IDENodeMetaInfo.getIDENodeMetaInfoServices();

        // Every version gets a project handler, even if no service registers anything for it.
        for (IDEVersion version : IDEVersion.values())
        {
            DefaultIDEProjectLegacyHandler projectHandler = new DefaultIDEProjectLegacyHandler();
            // The service iterable is walked once per version, so it must support being iterated
            // many times.
            for (IDENodeMetaInfoService metaInfoService : metaInfoServices)
            {
                metaInfoService.registerNodeLegacyHandlers(version, projectHandler);
            }
            legacyHandler.registerHandler(version, projectHandler);
        }
        return legacyHandler;
    }

    /**
     * Updates the given {@link IDESerializedTree} (assuming it was at version {@code fromVersion})
     * to the current version.
     *
     * @param serializedTree The {@link IDESerializedTree} to update
     * @param fromVersion    The current version for the given tree
     *
     * @return An {@link IDESerializedTree} for the current version that represents the update
     * version of the given tree
     */
    public IDESerializedTree updateToCurrentVersion(IDESerializedTree serializedTree, IDEVersion fromVersion)
    {
        IDEProjectContainer propertiesContainer = new IDEProjectContainer(serializedTree);
        // The conversion runs from the given version through every later one to the current
        // version.
        upgradeFrom(fromVersion, propertiesContainer);
        IDESerializedTree updatedTree = propertiesContainer.createSerializedTree();
        // Only the current-version flag is set; the tree's language level is left to be computed
        // from the root properties.
        updatedTree.setCurrentVersionFlag();
        return updatedTree;
    }

    /**
     * Downgrades the given {@link IDESerializedTree} (assuming its version is
     * {@link IDEVersion#getCurrentVersion()}) to the given version.
     *
     * @param serializedTree The {@link IDESerializedTree} to downgrade
     * @param toIdeVersion   The version to which the given tree is to be downgraded
     *
     * @return An {@link IDESerializedTree} for the given previous version that represents the
     * downgraded version of the given tree
     */
    public IDESerializedTree downgradeToVersion(IDESerializedTree serializedTree, IDEVersion toIdeVersion)
    {
        IDEProjectContainer propertiesContainer = new IDEProjectContainer(serializedTree);
        // Versions are undone from the newest down to the target, and the target version's own
        // handler runs last.
        downgradeFrom(toIdeVersion, propertiesContainer);
        IDESerializedTree downgradedTree = propertiesContainer.createSerializedTree();
        // The stored level is set directly so it is not re-read from properties that may still
        // name a newer version.
        downgradedTree.setTreeLanguageLevel(toIdeVersion);
        return downgradedTree;
    }

    void registerHandler(IDEVersion version, IDEProjectLegacyHandler projectHandler)
    {
        this.handlersByVersion.put(version, projectHandler);
    }

    private @Nullable
    IDEProjectLegacyHandler getHandler(IDEVersion version)
    {
        return handlersByVersion.get(version);
    }

    /**
     * The handler for version X converts X to X+1; the recursion depth is the number of versions
     * that remain.
     */
    private void upgradeFrom(IDEVersion version, IDEProjectContainer propertiesContainer)
    {
        // get handler for current version
        IDEProjectLegacyHandler handler = getHandler(version);
        // do necessary conversions
        if (handler != null)
            handler.convertToNextVersion(propertiesContainer);

        // check if next version needed
        IDEVersion nextVersion = version.getNextVersion();
        if (nextVersion != null)
            upgradeFrom(nextVersion, propertiesContainer);
    }

    private void downgradeFrom(IDEVersion version, IDEProjectContainer propertiesContainer)
    {
        // get handler for this version
        IDEProjectLegacyHandler handler = getHandler(version);

        // first downgrade from the later versions
        IDEVersion nextVersion = version.getNextVersion();
        // Recursing first means the later versions are undone before this one, which is the
        // reverse of the upgrade order.
        if (nextVersion != null)
            downgradeFrom(nextVersion, propertiesContainer);

        // do necessary conversions
        if (handler != null)
            handler.convertToPreviousVersion(propertiesContainer);
    }
}
