package com.calnolio.lisa.applicationframe.editcontrol;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.editcontrol.Editable}. */
public interface Editable {
}
