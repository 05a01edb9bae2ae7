/*
 * Holds the state for executing a DOM outside edit mode: a listener manager, an execution-type
 * validation manager and a string-keyed property map that also stores external parameters.
 */
package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.node.DOMListenerManager;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;
import com.calnolio.common.dom.base.node.ExecutionDOMNodeValidationManager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation for a DOM execution context.
 */
public class DefaultDOMExecutionContext implements DOMExecutionContext {
  private final DOMListenerManager listenerManager = new DOMListenerManager();
  private final DOMNodeValidationManager validationManager = new ExecutionDOMNodeValidationManager();
  private final Map<String, Object> executionProperties = new HashMap<>();


  /**
   * Creates a new instance.
   */
  public DefaultDOMExecutionContext() {}

  /**
   * Creates a new instance with the specified execution properties.
   *
   * @param executionProperties Optional execution properties.
   */
  public DefaultDOMExecutionContext(Map<String, Object> executionProperties) {
    // Entries are copied, so later changes to the passed map do not reach this context.
    this.executionProperties.putAll(executionProperties);
  }

  @Override
  public Map<String, Object> getExecutionPropertiesMap() {
    // Returns the live map, so changes made through it show up in getExternalParameter.
    return this.executionProperties;
  }

  @Nullable
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getExternalParameter(@NotNull String key) {
    // A missing key gives null; because the cast is unchecked, a wrong type fails only where the
    // caller uses the value.
    return (T) this.executionProperties.get(key);
  }

  public void addExternalParameter(@NotNull String key, @NotNull Object value) {
    this.executionProperties.put(key, value);
  }

  @Override
  public DOMListenerManager getDOMListenerManager() {
    return this.listenerManager;
  }

  @Override
  public DOMNodeValidationManager getNodeValidationManager() {
    return this.validationManager;
  }

  @Override
  public boolean isEditMode() {
    return false;
  }
}
