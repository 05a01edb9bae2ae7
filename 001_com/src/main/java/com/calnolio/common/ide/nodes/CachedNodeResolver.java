package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDENode;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Represents a {@link NodeResolver} which keeps previously resolved nodes in the cache and provides access to manipulate
 * cache entries.
 * 
 *
 */
public interface CachedNodeResolver extends NodeResolver {

  /**
   * Inserts the {@link IDENode} in the cache.
   * 
   * @param node
   *    the node
   */
  public void addCacheEntry(IDENode node);

  /**
   * Remove the cache entry which has the {@link calnolio.api.dashboard.data.DashboardDataKey} from the cache.
   * 
   * @param key
   *    the dashboard data key
   */
  public void removeCacheEntry(DashboardDataKey key);
}
