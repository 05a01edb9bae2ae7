/*
 * Extracts a list of complex properties from a value of type C, as ComplexPropertyListOperation
 * uses it.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.action.ComplexProperty;

import java.util.List;

@FunctionalInterface
public interface ComplexPropertyReadFunction<C, E extends ComplexProperty> {
  List<E> read(C value);
}
