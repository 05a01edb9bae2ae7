package com.calnolio.lisa.applicationframe.editcontrol;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException}. */
public class KeepsEditingException extends java.lang.RuntimeException {
}
