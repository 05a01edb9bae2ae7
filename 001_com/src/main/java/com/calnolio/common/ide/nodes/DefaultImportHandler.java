/*
 * Collects reference setters by key and created nodes by UUID during an import. importFinished
 * matches each key to a node created in the same import and hands that node to the key's setters.
 * Setters with no matching node go to handleRemainingReferenceSetter. It then runs the finalizers
 * and clears all state. close calls importFinished, so a try-with-resources block finishes the
 * import.
 */
package com.calnolio.common.ide.nodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;

public class DefaultImportHandler implements ImportHandler, AutoCloseable {

  private final Map<DashboardDataKey, Set<ReferenceSetter>> referenceSetters = new HashMap<>();
  private final Map<UUID, AbstractIDENode> nodesByUUID = new HashMap<>();
  private final List<Runnable> finalizers = new ArrayList<>();

  @Override
  public final void addReferenceSetter(DashboardDataKey key, ReferenceSetter setter) {
    // Setters are kept in a HashSet per key, so an equal setter added twice for one key is called
    // once.
    referenceSetters.computeIfAbsent(key, k -> new HashSet<>()).add(setter);
  }

  @Override
  public final void nodeCreated(AbstractIDENode node) {
    nodesByUUID.put(node.getUUID(), node);
  }

  @Override
  public void addFinalizer(Runnable finalizer) {
    finalizers.add(finalizer);
  }

  @Override
  public final void importFinished() {
    // Set all references to available nodes.
    for (Map.Entry<DashboardDataKey, Set<ReferenceSetter>> entry : referenceSetters.entrySet()) {
      DashboardDataKey      key     = entry.getKey();
      Set<ReferenceSetter>  setters = entry.getValue();
      // Only the node UUID part of the key is used for the lookup.
      if (nodesByUUID.containsKey(key.getNodeUUID())) {
        AbstractIDENode node = nodesByUUID.get(key.getNodeUUID());
        setters.forEach(setter -> setter.setReference(node));
      } else {
        handleRemainingReferenceSetter(key, setters);
      }
    }

    // Finalizers run after every reference has been set or reported missing.
    finalizers.stream().forEach(Runnable::run);
    finalizers.clear();
    // Clearing the state means a later close or importFinished finds nothing left to resolve.
    nodesByUUID.clear();
    referenceSetters.clear();
  }

  @Override
  public void close() {
    importFinished();
  }

  protected void handleRemainingReferenceSetter(DashboardDataKey key, Set<ReferenceSetter> setters) {
    // By default every unmatched setter is told its node was not found, with null as the argument.
    setters.forEach(setter -> setter.nodeNotFound(null));
  }
}
