package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.util.Iterator;

import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link NodeResolver} is responsible for finding instances of {@link IDENode} for given {@link DashboardDataKey}
 * instances.
 */
public interface NodeResolver
{
  <T extends IDENode> T findNode(ProjectNode currentProject, DashboardDataKey dataKey);

	/**
	 * Translates a key, e.g. a temporary copy key to a final one, if possible.
	 * May also build key mappings which are then taken into account when calling {@linkplain #findNode(ProjectNode, DashboardDataKey)}.
	 *
	 * @return The instance to translate DashboardDataKeys.
	 */
	@NotNull
	KeyTranslator getKeyTranslator();

	/**
	 * Finds a node in the current project.
	 *
	 * @param uuid The UUID of the node to find.
	 * @param <T> The type of the node to find. Determined dynamically.
	 * @return The node, or null, if no node was found.
	 */
	@SuppressWarnings("unchecked")
  @Nullable
	static <T extends IDENode> T findNodeCurrentProject(IDEContext context, UUID uuid) {
		// The search covers the whole tree under the IDE panel's current root node, not only one
		// project.
		return (T) findNodeInTree((IDENode) context.getIDEPanel().propRootNode().get(), uuid);
	}

	/**
	 * Searches all nodes under the given branch, including the branch itself, for the node with the given UUID.
	 *
	 * @param branchNodeToPerformSearchFrom The branch node to perfom the search from.
	 * @param uuid The UUID of the node to find.
	 * @param <T> The type of the node to find. Determined dynamically.
	 * @return The node, or null, if no node was found.
	 */
	@SuppressWarnings("unchecked")
  @Nullable
	static <T extends IDENode> T findNodeInTree(@NotNull IDENode branchNodeToPerformSearchFrom, UUID uuid) {
		// The walk is linear over every node below the branch, including the branch itself, and
		// the first UUID match wins.
		final Iterator<IDENode> nodeIterator = IDENode.getTreeIterator(branchNodeToPerformSearchFrom);
		while (nodeIterator.hasNext()) {
			final IDENode iDENode = nodeIterator.next();
			// Only the UUID is compared, and the cast to T is unchecked, so a wrong type fails at
			// the caller.
			if (iDENode.getUUID().equals(uuid))
				return (T) iDENode;
		}
		return null;
	}

	/**
	 * The {@linkplain KeyTranslator} instance can be used to translate a given {@linkplain DashboardDataKey} to
	 * another.
	 * Similar to e.g. <code>Map<DashboardDataKey, DashboardDataKey></code>
	 * Implementations may be more flexible than just storing/translating exact DashboardDataKeys, because you can
	 * never
	 * guarantee that one instance stays the same (especially after serialization).
	 */
	public interface KeyTranslator
	{
		/**
		 * Registers the mapping from oldKey to its corresponding newKey.
		 *
		 * @param oldKey The old key.
		 * @param newKey The new key.
		 */
		void addTranslation(DashboardDataKey oldKey, DashboardDataKey newKey);

		/**
		 * Translates a given key, if possible.
		 *
		 * @param keyToTranslate The key to translate.
		 * @return The translated DashboardDataKey, or the given DashboardDataKey, if no translation is available.
		 */
		DashboardDataKey translate(DashboardDataKey keyToTranslate);

		/**
		 * Resets all data which is stored during {@linkplain KeyTranslator#addTranslation(DashboardDataKey,
		 * DashboardDataKey)}.
		 */
		void reset();
	}
}
