package com.calnolio.common.ide.conflicts;

import com.calnolio.common.ide.nodes.property.IDENodeProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Simple resolution point for {@link IDENodeProperty properties}.
 */
public class SimplePropertyResolutionPoint implements ResolutionPoint {

  private final IDENodeProperty resolutionProperty;
  /**
   * A set, so properties incorporated twice are stored once.
   */
  private final Set<IDENodeProperty> resolvedProperties = new HashSet<>();
  private final Map<String, PropertyConflict> conflictsByName = new HashMap<>();

  /**
   * Creates a resolution point for the specified explicit resolution property as well as the specified set of 
   * transitively dependent properties.
   *
   * @param resolutionProperty the property to be explicitly chosen
   * @param resolvedProperties properties whose state/value depends on the resolution property
   */
  public SimplePropertyResolutionPoint(IDENodeProperty resolutionProperty, Set<IDENodeProperty> resolvedProperties) {
    this.resolutionProperty = resolutionProperty;
    // The given set is copied; later changes by the caller do not affect this point.
    this.resolvedProperties.addAll(resolvedProperties);
  }

  @Override
  public IDENodeProperty getResolutionProperty() {
    return resolutionProperty;
  }

  @Override
  public Collection<IDENodeProperty> getResolvedProperties() {
    return Collections.unmodifiableSet(resolvedProperties);
  }

  @Override
  public void incorporateResolutionPoint(ResolutionPoint secondPoint) {
    // The other point's own resolution property becomes a resolved property here, because this
    // point now decides it.
    resolvedProperties.add(secondPoint.getResolutionProperty());
    resolvedProperties.addAll(secondPoint.getResolvedProperties());
  }

  @Override
  public void fillValues(Map<String, PropertyConflict> conflicts) {
    // get conflict data just for specified properties and store it in conflictsByName
    conflictsByName.put(resolutionProperty.getName(), conflicts.get(resolutionProperty.getName()));
    for (IDENodeProperty property : resolvedProperties) {
      for (Map.Entry<String, PropertyConflict> conflict : conflicts.entrySet()) {
        // Matching is by matchesPropertyName, so one property can pick up several conflict keys.
        if (property.matchesPropertyName(conflict.getKey())) {
          conflictsByName.put(conflict.getKey(), conflict.getValue());
        }
      }
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + resolutionProperty + " (" + resolvedProperties.size() + ")";
  }
}
