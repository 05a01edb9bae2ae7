package com.calnolio.common.ide.sections.java;

/**
 * Distinguishes between the signature of a Java element and its content.
 */
public enum JavaPartType {

  /**
   * The declaration part of an element, as opposed to its body.
   */
  SIGNATURE,
  CONTENT
}
