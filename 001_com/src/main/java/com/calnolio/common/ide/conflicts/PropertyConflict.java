package com.calnolio.common.ide.conflicts;

import java.io.Serializable;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * A conflict on a single chip property.
 */
public class PropertyConflict implements Serializable {

  /**
   * All fields are final and set once, so a conflict's values never change after construction.
   */
  private final UUID chipID;
  private final String propertyName;
  private final Data localValue;
  private final Data remoteValue;

  /**
   * Creates a new property conflict.
   *
   * @param chipID      the affected chip's ID
   * @param propertyID  the affected property's ID
   * @param localValue  the locally modified chip property value
   * @param remoteValue the remotely modified chip property value
   */
  public PropertyConflict(UUID chipID, String propertyID, @NotNull Data localValue, @NotNull Data remoteValue) {
    // The constructor takes a property ID but stores it as the name; getPropertyName returns the
    // same string.
    this.chipID = chipID;
    this.propertyName = propertyID;
    this.localValue = localValue;
    this.remoteValue = remoteValue;
  }

  /**
   * Returns the affected chip's ID.
   *
   * @return the chip's ID
   */
  public UUID getChipID() {
    return chipID;
  }

  /**
   * Returns the ID of the affected property.
   *
   * @return the property ID
   */
  public String getPropertyName() {
    return propertyName;
  }

  /**
   * Returns the local modified property value.
   *
   * @return the local property value
   */
  public Data getLocalValue() {
    return localValue;
  }

  /**
   * Returns the remote modified property value.
   *
   * @return the remote property value
   */
  public Data getRemoteValue() {
    return remoteValue;
  }

  @Override
  public String toString() {
    // Both values are formatted with the current data format context, so the output depends on the
    // active locale.
    return getClass().getSimpleName() + " of " + propertyName + ": '"
      + getLocalValue().format(BaseLocaleManager.getDataFormatContext()).stringValue() + "' vs '"
      + getRemoteValue().format(BaseLocaleManager.getDataFormatContext()).stringValue() + "'";
  }

}
