/*
 * Resolves a dashboard data key to a node inside a project. The key first goes through this
 * resolver's key translator, which swaps a registered original key for its replacement. A key
 * whose module UUID belongs to the project is then looked up in that module's node tree, and a key
 * whose node UUID equals the project's own UUID yields the project node. The translator is
 * per-instance state, so translations added to the shared static INTERNAL_NODE_RESOLVER are seen
 * by every caller of it until reset is called.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultNodeResolver implements NodeResolver {
    public static DefaultNodeResolver INTERNAL_NODE_RESOLVER = new DefaultNodeResolver();

    private final KeyTranslator keyTranslator = new DefaultKeyTranslator();


    @Nullable
    @Override
    public <T extends IDENode> T findNode(ProjectNode projectNode, DashboardDataKey dashboardDataKey) {
        // Translation runs before any lookup, so a registered original key is resolved through its
        // replacement, while unregistered keys pass through unchanged.
        dashboardDataKey = getKeyTranslator().translate(dashboardDataKey);

        final UUID moduleUUID = dashboardDataKey.getModuleUUID();
        final UUID nodeUUID = dashboardDataKey.getNodeUUID();
        //does the key point into one of the project's modules?
        if (projectNode.getModuleUUIDs().contains(moduleUUID)) {
            // Once the module matches, the result comes only from that module's tree, and a null
            // from there is returned without trying the project-node check below.
            return findInternalNode(projectNode, dashboardDataKey);
        }

        //otherwise the key may point to the project node itself
        if (projectNode.getUUID().equals(nodeUUID)) {
            //noinspection unchecked
            return (T) projectNode;
        }

        return null;
    }

    @Override
    public @NotNull KeyTranslator getKeyTranslator() {
        return keyTranslator;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected static <T extends IDENode> T findInternalNode(ProjectNode projectNode, @NotNull DashboardDataKey dashboardDataKey) {
        if (projectNode == null)
            return null;
        ModuleNode moduleNode = projectNode.getModule(dashboardDataKey.getModuleUUID());
        // Relies on the caller having checked the module UUID against the project first, as
        // findNode does.
        assert moduleNode != null;
        // The cast is unchecked, so a caller whose T does not match the found node's type gets a
        // ClassCastException where it uses the result.
        return (T) NodeResolver.findNodeInTree(moduleNode, dashboardDataKey.getNodeUUID());
    }

    private static class DefaultKeyTranslator implements KeyTranslator{
        /**
         * Maps original keys to their replacements, matched by DashboardDataKey equality and hash
         * code.
         */
        private final Map<DashboardDataKey, DashboardDataKey> translations = new HashMap<>();

        @Override
        public void addTranslation(DashboardDataKey original, DashboardDataKey translation) {
            assert !translations.containsKey(original) : "There already is a translation for " + original;
            // translate is applied only once per lookup, so a replacement that is also registered
            // as an original would not be followed any further.
            assert !translations.containsKey(translation) : "The translation " + translation + " is already registered as an original!";
            translations.put(original, translation);
        }

        @Override
        public DashboardDataKey translate(DashboardDataKey original) {
            // getOrDefault returns the key itself when no translation is registered for it.
            return translations.getOrDefault(original, original);
        }

        @Override
        public void reset() {
            translations.clear();
        }
    }
}
