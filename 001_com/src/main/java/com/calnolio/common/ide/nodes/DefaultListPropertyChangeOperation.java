/*
 * List property operation defined by a name and a getter. The inherited setList clears and refills
 * the list the getter returns, so the getter must return the node's own list and not a copy.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;

import java.util.List;
import java.util.function.Function;

public final class DefaultListPropertyChangeOperation<T extends IDENode, E extends ComplexProperty>
    extends AbstractListPropertyChangeOperation<T, E> {

  private final String propertyName;
  private final Function<T, List<E>> listGetter;

  public DefaultListPropertyChangeOperation(String propertyName, Function<T, List<E>> listGetter) {
    this.propertyName = propertyName;
    this.listGetter = listGetter;
  }

  @Override
  public String getPropertyName() {
    return propertyName;
  }

  @Override
  protected List<E> getList(IDEContext context, T node) {
    // Used both to read the current value and, through setList, as the target of writes.
    return listGetter.apply(node);
  }
}
