package com.calnolio.common.ide.conflicts;

import com.calnolio.common.ide.nodes.property.IDENodeProperty;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * A point in a chip at which one or more property conflicts must be resolved.
 */
public interface ResolutionPoint extends Serializable {

  /**
   * Gets the resolution property, i.e. the property to be chosen on the conflict resolution action.
   *
   * @return the resolution property
   */
  IDENodeProperty getResolutionProperty();

  /**
   * Gets all properties that are resolved by choosing the resolution property's state/value. Contains all transitively 
   * dependent properties, i.e. all properties whose state/value depends on the resolution property.
   *
   * @return all properties resolved at this resolution point
   */
  Collection<IDENodeProperty> getResolvedProperties();

  /**
   * Incorporates properties and values from the specified resolution point into this resolution point. Usually
   * triggered by intersecting effect zones in the property resolution model.
   *
   * @param secondPoint other resolution point
   */
  void incorporateResolutionPoint(ResolutionPoint secondPoint);

  /**
   * Fills this resolution point with property values from the specified set of conflicts.
   *
   * @param conflicts map of all property conflicts by property key
   */
  void fillValues(Map<String, PropertyConflict> conflicts);
}
