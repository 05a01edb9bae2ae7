/*
 * Static helpers that compare data structure entries of resource nodes and find them across the
 * base-interface hierarchy. Two kinds of match share typeSourcesEqual. One is strict equality of
 * type sources. The other also accepts an interface type source that the other entry's resource
 * type derives from, checked by isSubClass. EntryComparator combines both to sort candidate base
 * entries so that the entry with the most derived type comes first. findMostSpecificBaseEntry
 * takes that first candidate from the entries of the resource's direct base interfaces whose UUID
 * is in the entry's base UUID set.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.function.BiFunction;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class DataStructureEntryListUtil {

  /**
   * The class holds only static methods; the constructor throws so that even reflective
   * instantiation fails.
   */
  private DataStructureEntryListUtil() {
    throw new AssertionError();
  }

  /**
   * Returns ORIGINAL base entry, declaring this entry.
   */
  @NotNull
  public static IDEResourceDataStructureEntry findMostSpecificBaseEntry(IDEContext context, ResourceNode<?> resource,
    IDEResourceDataStructureEntry entry) {
    // Precondition: the entry has at least one base UUID; with none, no candidate could match and
    // the method would throw below.
    assert entry.isInherited().booleanValue();
    final NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();

    final Optional<IDEResourceDataStructureEntry> baseEntry =
      resource.getBaseInterfaces().stream()
        .map(i -> i.getNode(resolver))
        .flatMap(i -> i.getDataStructureEntries().stream())
        .filter(baseEntryUuid -> entry.getBaseUuids().contains(baseEntryUuid.getUUID()))
        .sorted(new EntryComparator(context))
        .findFirst();

    // An entry marked inherited whose base UUIDs match nothing in the direct bases ends here with
    // an exception instead of an empty result.
    return baseEntry.orElseThrow(() -> new IllegalStateException("snh - can not find original data structure entry!"));
  }

  public static boolean containesInheritedDataStructureEntries(List<IDEResourceDataStructureEntry> resourceEntries) {
    return resourceEntries.stream().anyMatch(resourceEntry -> resourceEntry.isInherited().isTrue());
  }

  /**
   * Does an entry match an other entry, where the type of the other entry may derive from the type of the entry?
   */
  public static boolean isDataStructureEntryValidCustomization(IDEContext context, IDEResourceDataStructureEntry entry,
    IDEResourceDataStructureEntry other) {
    if (!entry.getCurrentName().equals(other.getCurrentName())) {
      return false;
    }

    if (!entry.getLegacyNameList().equals(other.getLegacyNameList())) {
      return false;
    }

    // This check is directional: it passes when entry's type source equals other's, or is an
    // RQLInterfaceNode that other's ResourceNode type source derives from, so swapping the
    // arguments can change the result.
    if (!typeSourcesEqual(context, entry, other, (t1, t2) -> areValuesEquivalent(context, t1, t2))) {
      return false;
    }
    if (entry.isArray() != other.isArray()) {
      return false;
    }
    return true;
  }

  /**
   * Are two entries equal in name, legacy names, type source and array flag?
   */
  public static boolean areDataStructureEntriesEqual(IDEContext context, IDEResourceDataStructureEntry entry,
    IDEResourceDataStructureEntry other) {
    if (!entry.getCurrentName().equals(other.getCurrentName())) {
      return false;
    }

    if (!entry.getLegacyNameList().equals(other.getLegacyNameList())) {
      return false;
    }

    // Unlike the customization check, type sources must match through Util.equals here, with no
    // allowance for derived types.
    if (!typeSourcesEqual(context, entry, other, Util::equals)) {
      return false;
    }
    if (entry.isArray() != other.isArray()) {
      return false;
    }
    return true;
  }

  /**
   * Check, if interface <code>base</code> is instance or parent inteface from <code>derivation</code>
   */
  public static boolean isSubClass(IDEContext context, RQLInterfaceNode base, ResourceNode<?> derivation) {
    // The test is reference identity, so a node counts as a subclass of itself.
    if (base == derivation) {
      return true;
    }
    // Breadth-first walk over the base-interface graph; each queued element is cast to
    // NodeReferenceComplexProperty and its resolved node to RQLInterfaceNode, so other element
    // types make the casts throw.
    Queue<Object> queue =
      new ArrayDeque<>(derivation.getBaseInterfaces());
    while (!queue.isEmpty()) {
      RQLInterfaceNode con = (RQLInterfaceNode) ((NodeReferenceComplexProperty) queue.remove())
        .getNode(context.getExternalAccessManager().getNodeResolver());
      if (con.equals(base)) {
        return true;
      }
      // Parents of the current interface are enqueued behind the current level, so nearer
      // ancestors are checked first; an interface reachable along several paths is visited once
      // per path.
      queue.addAll(con.getBaseInterfaces());
    }
    return false;
  }

  private static boolean typeSourcesEqual(IDEContext context,
    IDEResourceDataStructureEntry entry,
    IDEResourceDataStructureEntry other,
    BiFunction<Object, Object, Boolean> testEqual) {
    final RepositoryTypeBuilder entryTypeBuilder = entry.getTypeBuilder();
    final RepositoryTypeBuilder otherTypeBuilder = other.getTypeBuilder();
    // Two missing type builders count as equal and a single missing one as unequal; testEqual is
    // only called when both builders exist.
    if (entryTypeBuilder == null || otherTypeBuilder == null) {
      return (entryTypeBuilder == null) == (otherTypeBuilder == null); // equal, if both are not present
    }

    final NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();

    // Both builders resolve their type source through the same resolver from the context before
    // the comparison.
    final Object entryTypeSource = entryTypeBuilder.getTypeSource(resolver);
    final Object otherTypeSource = otherTypeBuilder.getTypeSource(resolver);

    return testEqual.apply(entryTypeSource, otherTypeSource);
  }

  /**
   * True for equal sources, or when entrySource is an interface that otherSource, a resource node,
   * inherits from directly or transitively.
   */
  private static boolean areValuesEquivalent(IDEContext context, Object entrySource, Object otherSource) {
    return Util.equals(entrySource, otherSource)
      ||
      entrySource instanceof RQLInterfaceNode
        &&
        otherSource instanceof ResourceNode
        &&
        isSubClass(context, (RQLInterfaceNode) entrySource, (ResourceNode<?>) otherSource);
  }

  /**
   * Sorts an entry with a more derived type before an entry whose type it extends. Fully equal
   * entries are ordered by identity hash, and entries whose types are unrelated in both directions
   * make the sort throw.
   */
  private static class EntryComparator implements Comparator<IDEResourceDataStructureEntry> {
    private final IDEContext context;

    EntryComparator(IDEContext context) {
      this.context = context;
    }

    @Override
    public int compare(IDEResourceDataStructureEntry o1, IDEResourceDataStructureEntry o2) {
      if (areDataStructureEntriesEqual(context, o1, o2)) {
        // Identity hashes only separate distinct instances; two equal entries that happen to share
        // a hash compare as 0.
        return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
      } else if (typeSourcesEqual(context, o1, o2, (t1, t2) -> areValuesEquivalent(context, t1, t2))) {
        return +1;
      } else if (typeSourcesEqual(context, o2, o1, (t1, t2) -> areValuesEquivalent(context, t1, t2))) {
        return -1;
      } else {
        throw new IllegalStateException("Unable to compare data structure entries because of incompatible types!");
      }
    }
  }
}
