/*
 * List operation built from two functions: stateFunction derives a state object from the context
 * and node, and readFunction pulls the list out of it. The inherited setList clears and refills
 * whatever getList returns, so writes stick only if readFunction returns the stored list itself.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;

import java.util.List;
import java.util.function.BiFunction;

public class ComplexPropertyListOperation<O extends IDENode, T, V extends ComplexProperty>
    extends AbstractListPropertyChangeOperation<O, V> {

  private final String propertyName;
  private final BiFunction<IDEContext, O, T> stateFunction;
  private final ComplexPropertyReadFunction<T, V> readFunction;

  public ComplexPropertyListOperation(String propertyName, BiFunction<IDEContext, O, T> nodeReferenceGetter,
      ComplexPropertyReadFunction<T, V> readFunction) {
    this.propertyName = propertyName;
    // The constructor's nodeReferenceGetter is stored as stateFunction.
    stateFunction = nodeReferenceGetter;
    this.readFunction = readFunction;
  }

  @Override
  protected List<V> getList(IDEContext context, O node) {
    return readFunction.read(stateFunction.apply(context, node));
  }

  @Override
  public String getPropertyName() {
    return propertyName;
  }

}
