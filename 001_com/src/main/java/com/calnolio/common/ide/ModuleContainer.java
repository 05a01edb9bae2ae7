/*
 * Identifies a module by UUID and carries its name and a mutable read-only flag. Equality and
 * hashing use only the ID. Two containers for the same module with different names or flags are
 * therefore equal, which is how ModuleDependencySet matches them as map and set keys. The static
 * factories copy a container, keeping or forcing the read-only flag.
 */
package com.calnolio.common.ide;

import java.io.Serializable;

import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class ModuleContainer implements Serializable {

  public static ModuleContainer createCopy(ModuleContainer source) {
    return new ModuleContainer(source.getId(), source.getName(), source.isReadOnly());
  }

  public static ModuleContainer createReadOnlyCopy(ModuleContainer source) {
    return new ModuleContainer(source.getId(), source.getName(), Bool.TRUE);
  }

  private final UUID id;
  private Name name;
  private Bool readOnly;

  public ModuleContainer(UUID id, Name name) {
    // New containers are writable by default.
    this(id, name, Bool.FALSE);
  }

  public ModuleContainer(UUID id, Name name, @NotNull Bool readOnly) {
    this.id = id;
    this.name = name;
    this.readOnly = readOnly;
  }

  public UUID getId() {
    return id;
  }

  public Name getName() {
    return name;
  }

  public @NotNull Bool isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(@NotNull Bool readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  public String toString() {
    return name.stringValue();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ModuleContainer)) return false;

    ModuleContainer that = (ModuleContainer) o;

    if (!id.equals(that.id)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
