package com.calnolio.common.ide.conflicts;

import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.property.DependencyContext;
import com.calnolio.common.ide.nodes.property.IDENodeProperty;
import com.calnolio.common.ide.nodes.property.PropertyDependency;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;

import org.jetbrains.annotations.NotNull;

/**
 * Utilities for dealing with {@link PropertyConflict conflict data}.
 */
public class PropertyConflictUtils {

  /**
   * Compares the properties of the two specified models and returns all properties for which the values cannot be
   * merged. In a property merging operation, such a property conflict must be resolved by the user.
   *
   * @param chipID      the ID of the chip after the merge was applied
   * @param localData   a map of all local property values by property name
   * @param remoteData  a map of all remote property values by property name
   * @return the list of property conflicts, also a map with property names as keys and their conflict data as values
   */
  @NotNull
  public static Map<String, PropertyConflict> getPropertyConflicts(UUID chipID, Map<String, Data> localData, Map<String, Data> remoteData) {
    // Keyed by property name, so each property yields at most one conflict.
    Map<String, PropertyConflict> conflicts = new HashMap<>();

    // collect all properties from both models
    Set<String> allPropertyNames = new HashSet<>();
    // The union of both key sets is taken, so properties present on only one side are still
    // compared.
    allPropertyNames.addAll(localData.keySet());
    allPropertyNames.addAll(remoteData.keySet());

    for (String propertyName : allPropertyNames) {
      // detect conflicts; if a property is missing in one of the models, assume initial values
      Data localValue = localData.getOrDefault(propertyName, Unknown.NIL);
      Data remoteValue = remoteData.getOrDefault(propertyName, Unknown.NIL);
      // A property missing on one side is compared as Unknown.NIL; it conflicts unless the other
      // side is also NIL.
      if (!localValue.equals(remoteValue)) {
        conflicts.put(propertyName, new PropertyConflict(chipID, propertyName, localValue, remoteValue));
      }
    }
    return conflicts;
  }

  /**
   * Creates the list of resolution points to traverse while resolving conflicts on the specified set of discovered
   * properties. Starting from each property, the property dependency model is traversed, collecting dependent
   * properties in an effect chain. Each new property from this effect chain is resolved simultaneously, thus reducing
   * the number of independent UI calls.
   *
   * @param context         the property dependency context
   * @param registeredProps the list of properties that have been discovered so far, traversal is limited to these
   * @return the list of resolution points encountered
   */
  public static Collection<ResolutionPoint> getResolutionPoints(DependencyContext context, Collection<IDENodeProperty> registeredProps) {
    // we need a unique set of resolution points, so keep them in a map indexed by the property
    Set<IDENodeProperty> coveredProperties = new HashSet<>();
    Map<IDENodeProperty, ResolutionPoint> resolutionPoints = new HashMap<>();
    for (IDENodeProperty property : registeredProps) {
      // Looked up for every property, even already covered ones, though only uncovered ones use
      // it.
      PropertyDependency dependency = IDENodeEditController.getPropertyDependency(property.getName());
      // A property already absorbed as a dependent of an earlier point gets no point of its own.
      if (!coveredProperties.contains(property)) {
        // traverse property dependency map, find all properties dependent on this one and create resolution point
        Set<IDENodeProperty> dependentProperties = dependency != null
          ? dependency.getDependentProperties(context).stream()
          .filter(registeredProps::contains)
          .flatMap(p -> collectDependencyChain(context, p))
          .filter(registeredProps::contains)
          .collect(Collectors.toCollection(LinkedHashSet::new))
          : Collections.emptySet();
        // The result depends on iteration order: a dependent met earlier keeps its own point until
        // a later property absorbs it.
        ResolutionPoint resolutionPoint = new SimplePropertyResolutionPoint(property, dependentProperties);
        // resolution points can be incorporated into one another if they intersect
        dependentProperties.stream()
          .map(resolutionPoints::get)
          .filter(Objects::nonNull)
          .forEach(resolutionPoint::incorporateResolutionPoint);
        // Absorbed points are removed so no property is the key of two points.
        resolutionPoints.keySet().removeAll(dependentProperties);
        resolutionPoints.put(property, resolutionPoint);
        // all dependent properties of this resolution point are effectively covered
        coveredProperties.addAll(dependentProperties);
      }
    }
    // This is a live view of the map's values, not a copy.
    return resolutionPoints.values();
  }

  // collect all dependent properties of the given model in the specified dependency context
  private static Stream<IDENodeProperty> collectDependencyChain(DependencyContext dependencyContext, IDENodeProperty property) {
    // The set removes duplicates and properties already visited are skipped, so a dependency
    // cycle does not keep the loop running.
    Set<IDENodeProperty> properties = new LinkedHashSet<>();
    Queue<IDENodeProperty> propertyQueue = new ArrayDeque<>();

    propertyQueue.add(property);
    while (!propertyQueue.isEmpty()) {
      IDENodeProperty propToResolve = propertyQueue.poll();
      // The starting property is included, so the chain contains the dependent itself.
      if (!properties.add(propToResolve)) {
        continue;
      }
      PropertyDependency dependency = IDENodeEditController.getPropertyDependency(propToResolve.getName());
      if (dependency != null) {
        propertyQueue.addAll(dependency.getDependentProperties(dependencyContext));
      }
    }

    return properties.stream();
  }

}
