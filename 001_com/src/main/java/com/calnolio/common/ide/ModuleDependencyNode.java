/*
 * Records one module with the modules it references (outgoing) and the modules that reference it
 * (incoming). The builder first collects reference UUIDs and resolves them against a
 * UUID-to-container map only in build. All containers must therefore be known before nodes are
 * made. Nodes are equal when their module containers are, that is, by module ID.
 */
package com.calnolio.common.ide;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

public class ModuleDependencyNode implements Serializable {

  @NotNull
  private final ModuleContainer moduleContainer;
  private final Set<ModuleContainer> outgoingReferences = new HashSet<>();
  private final Set<ModuleContainer> incomingReferences = new HashSet<>();

  public ModuleDependencyNode(@NotNull ModuleContainer moduleContainer, Set<ModuleContainer> outgoingReferences, Set<ModuleContainer> incomingReferences) {
    this.moduleContainer = moduleContainer;
    // Copies the given sets, so later changes to the caller's sets do not reach this node; the
    // getters return read-only views.
    this.outgoingReferences.addAll(outgoingReferences);
    this.incomingReferences.addAll(incomingReferences);
  }

  public ModuleContainer getModuleContainer() {
    return moduleContainer;
  }

  public Set<ModuleContainer> getOutgoingReferences() {
    return Collections.unmodifiableSet(outgoingReferences);
  }

  public Set<ModuleContainer> getIncomingReferences() {
    return Collections.unmodifiableSet(incomingReferences);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
    // node.
    if (o == null || getClass() != o.getClass()) return false;

    ModuleDependencyNode that = (ModuleDependencyNode) o;

    if (!moduleContainer.equals(that.moduleContainer)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return moduleContainer.hashCode();
  }

  public static class ModuleDependencyBuilder {
    private final UUID containerID;
    private final Set<UUID> incomingIDs = new HashSet<>();
    private final Set<UUID> outgoingIDs = new HashSet<>();

    public ModuleDependencyBuilder(UUID containerID) {
      this.containerID = containerID;
    }

    public ModuleDependencyNode build(Map<UUID, ModuleContainer> lookupMap) {
      // Resolves every collected ID through lookupMap; because the results are gathered into sets,
      // containers that are equal by ID appear only once.
      return new ModuleDependencyNode(lookupMap.get(containerID),
                                      outgoingIDs.stream().map(lookupMap::get).collect(Collectors.toSet()),
                                      incomingIDs.stream().map(lookupMap::get).collect(Collectors.toSet()));
    }

    public void addIncomingReference(UUID incomingReferenceID) {
      incomingIDs.add(incomingReferenceID);
    }

    public void addOutgoingReference(UUID outgoingReferenceID) {
      outgoingIDs.add(outgoingReferenceID);
    }
  }
}
