/*
 * Caches the nodes that DefaultNodeResolver finds, per project and per DashboardDataKey, holding
 * them through weak references so unused nodes can still be garbage-collected. findNode resolves
 * through the superclass only when no live cached node exists. addCacheEntry and removeCacheEntry
 * let callers keep the cache in step when nodes are created or deleted.
 */
package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.CachedNodeResolver;
import com.calnolio.common.ide.nodes.DefaultNodeResolver;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node resolver implementation which ensures that only one instance of a node for each dashboard
 * data key exists.
 *
 */
public class DefaultCachedNodeResolver extends DefaultNodeResolver implements CachedNodeResolver {

  /**
   * Projects are compared by identity, so two equal but distinct ProjectNode objects get separate
   * maps.
   */
  private final Map<ProjectNode, Map<DashboardDataKey, WeakReference<IDENode>>> cache;

  public DefaultCachedNodeResolver() {
    cache = new IdentityHashMap<>();
  }

  @Override
  @Nullable
  public <T extends IDENode> T findNode(ProjectNode project, @NotNull DashboardDataKey key) {
    Map<DashboardDataKey, WeakReference<IDENode>> cacheMap =
      cache.computeIfAbsent(project, p -> new HashMap<>());
    WeakReference<IDENode> wRef = cacheMap.get(key);
    IDENode result = wRef == null ? null : wRef.get();
    // On a missing entry or a cleared reference the node is resolved again and stored; a null
    // result is stored too and is resolved again on the next call.
    if (result == null) {
      result = super.findNode(project, key);
      cacheMap.put(key, new WeakReference<>(result));
    }
    // With assertions enabled, each call resolves a second time to check that the cached node is
    // still the current one.
    assert result == super.findNode(project, key) : ("Cache contained an obsolete node. " +
      "Check remove mechanism!");
    return (T) result;
  }

  @Override
  public void removeCacheEntry(DashboardDataKey key) {
    // The key is removed from every project's map because no project is given.
    cache.values().forEach(cMap -> {
      cMap.remove(key);
    });
  }

  @Override
  public void addCacheEntry(IDENode node) {
    Map<DashboardDataKey, WeakReference<IDENode>> cacheMap =
      cache.get(((AbstractIDENode) node).getProjectNode());
    cacheMap.put(node.createDashboardDataKey(), new WeakReference<>(node));
  }
}
