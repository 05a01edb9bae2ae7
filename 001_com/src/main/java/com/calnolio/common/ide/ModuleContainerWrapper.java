/*
 * A module container that copies the ID and name of another container, keeps a reference to it and
 * may carry its own read-only flag. Because equality comes from the ID, a wrapper equals the
 * container it wraps.
 */
package com.calnolio.common.ide;

import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

public class ModuleContainerWrapper extends ModuleContainer {

  public static ModuleContainerWrapper createCopy(ModuleContainerWrapper source) {
    return new ModuleContainerWrapper(source.getWrappedContainer(), source.isReadOnly());
  }

  private final ModuleContainer wrappedContainer;

  public ModuleContainerWrapper(ModuleContainer wrappedContainer) {
    this(wrappedContainer, wrappedContainer.isReadOnly());
  }

  public ModuleContainerWrapper(ModuleContainer wrappedContainer, @NotNull Bool readOnly) {
    super(wrappedContainer.getId(), wrappedContainer.getName(), readOnly);
    this.wrappedContainer = wrappedContainer;
  }

  public ModuleContainer getWrappedContainer() {
    return wrappedContainer;
  }
}
