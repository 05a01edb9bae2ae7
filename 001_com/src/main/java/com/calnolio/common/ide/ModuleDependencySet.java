/*
 * Computes which modules a selection of modules touches through the dependency graph. Starting
 * from the selected modules, it walks the graph breadth-first. From writable modules it follows
 * incoming references, and from every module it follows outgoing references, treating modules
 * reached that way as read-only. Results are reported as the initial modules, the closure, or the
 * referenced modules sorted by name. Adding a module only extends the computed sets, while
 * removing one or resetting the initial modules recomputes them from scratch.
 */
package com.calnolio.common.ide;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.other.Bool;
import ln.base_data.other.UUID;

public class ModuleDependencySet {

  /**
   * Dependency nodes by module UUID; a module without one is treated as having no references.
   */
  private final Map<UUID, ModuleDependencyNode> nodesById = new HashMap<>();
  /**
   * Selected modules keyed by themselves, so a lookup with any equal container (same ID) returns
   * the stored instance with its own read-only flag.
   */
  private final Map<ModuleContainer, ModuleContainer> modulesById = new HashMap<>();
  private final Set<ModuleContainer> outgoingSet = new HashSet<>();
  private final Set<ModuleContainer> incomingSet = new HashSet<>();

  public ModuleDependencySet(Collection<ModuleDependencyNode> nodes) {
    for (ModuleDependencyNode node : nodes) {
      nodesById.put(node.getModuleContainer().getId(), node);
    }
  }

  public ModuleDependencySet(Collection<ModuleDependencyNode> nodes, Collection<ModuleContainer> modules) {
    this(nodes);
    setInitialModules(modules);
  }

  public void setInitialModules(Collection<? extends ModuleContainer> modules) {
    modulesById.clear();
    for (ModuleContainer module : modules) {
      // Among duplicates by ID, a later read-only entry does not replace an earlier one, but a
      // later writable one does.
      if (modulesById.containsKey(module) && !module.isReadOnly().isFalse()) continue;
      modulesById.put(module, module);
    }
    recompute();
  }

  public Set<ModuleContainer> getInitialModules() {
    return streamInitial().collect(Collectors.toSet());
  }

  public Set<ModuleContainer> getOutgoingReferences() {
    return streamOutgoing().collect(Collectors.toSet());
  }

  public Set<ModuleContainer> getIncomingReferences() {
    return streamIncoming().collect(Collectors.toSet());
  }

  public Set<ModuleContainer> getClosure() {
    return Stream.concat(streamInitial().filter(mcw -> nodesById.containsKey(mcw.getId())),
                         Stream.concat(streamIncoming(), streamOutgoing())).collect(Collectors.toSet());
  }

  public List<ModuleContainer> getAllReferences() {
    return Stream.concat(streamIncoming().sorted(byName()), streamOutgoing().sorted(byName())).collect(Collectors.toList());
  }

  public void addModule(ModuleContainer module) {
    // Same rule as in setInitialModules: a new module, or a writable one replacing an equal entry,
    // is stored and expanded.
    if (!modulesById.containsKey(module) || module.isReadOnly().isFalse()) {
      modulesById.put(module, module);
      expand(module);
    }
  }

  public void removeModule(ModuleContainer module) {
    if (modulesById.containsKey(module)) {
      modulesById.remove(module);
      recompute();
    }
  }

  private void recompute() {
    outgoingSet.clear();
    incomingSet.clear();
    modulesById.values().forEach(this::expand);
  }

  private ModuleDependencyNode nodeFor(ModuleContainer module) {
    return nodesById.getOrDefault(module.getId(), new ModuleDependencyNode(module, Collections.emptySet(), Collections.emptySet()));
  }

  private boolean isIncluded(ModuleContainer module) {
    // A module counts as covered if it is selected with a flag at least as permissive as the one
    // asked for, or if it was already reached as an incoming reference. A writable entry covers
    // both flags; a read-only entry covers only read-only.
    return modulesById.containsKey(module) && allowsAccess(modulesById.get(module).isReadOnly(), module.isReadOnly())
           || incomingSet.contains(module);
  }

  private void expand(ModuleContainer module) {
    Queue<ModuleContainer> queue = new ArrayDeque<>();
    queue.add(module);
    while (queue.peek() != null) {
      ModuleContainer current = queue.remove();
      ModuleDependencyNode currentNode = nodeFor(current);
      if (current.isReadOnly().isFalse()) {
        for (ModuleContainer incoming : currentNode.getIncomingReferences()) {
          if (!isIncluded(incoming)) queue.add(incoming);
          incomingSet.add(incoming);
        }
      }
      for (ModuleContainer outgoing : currentNode.getOutgoingReferences()) {
        if (!isIncluded(outgoing) && !outgoingSet.contains(outgoing)) {
          // Outgoing neighbours are queued as read-only copies, so their incoming references are
          // never followed; the outgoingSet check queues each at most once.
          queue.add(ModuleContainer.createReadOnlyCopy(outgoing));
        }
        outgoingSet.add(outgoing);
      }
    }
  }

  private Stream<ModuleContainer> streamIncoming() {
    return incomingSet.stream().filter(value -> !modulesById.containsKey(value) || modulesById.get(value).isReadOnly().isTrue());
  }

  private Stream<ModuleContainer> streamOutgoing() {
    return outgoingSet.stream().map(ModuleContainer::createReadOnlyCopy).filter(value -> !isIncluded(value));
  }

  private Stream<ModuleContainer> streamInitial() {
    return modulesById.values().stream().filter(value -> value.isReadOnly().isFalse() || !incomingSet.contains(value));
  }

  private boolean allowsAccess(Bool existingReadOnlyState, Bool newReadOnlyState) {
    return existingReadOnlyState.isFalse() || newReadOnlyState.isTrue();
  }

  private Comparator<ModuleContainer> byName() {
    return Comparator.comparing(mcw -> mcw.getName().stringValue());
  }
}
