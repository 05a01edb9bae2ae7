package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

import java.util.List;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_util.Util;

/**
 * Operation that transmits the complete result of a list operation to the IDE edit control.
 *
 * @param <T>
 *    the IDENode type
 * @param <E>
 *   the type of the values in the service list
 *
 */
public class DefaultDataListPropertyChangeOperation<T extends IDENode, E extends Data>
    extends AbstractPropertyChangeOperation<T, List<E>> {

  private final String propertyName;
  private final Function<T, List<E>> valueGetter;

  public DefaultDataListPropertyChangeOperation(String propertyName, Function<T, List<E>> valueGetter) {
    this.propertyName = propertyName;
    this.valueGetter = valueGetter;
  }

  @Override
  public String getPropertyName() {
    return propertyName;
  }

  @Override
  public List<E> getValue(IDEContext context, T task) {
    return valueGetter.apply(task);
  }

  @Override
  protected boolean doSetValue(IDEContext context, T task, List<E> oldValue, List<E> value) {
    // The live list is fetched again rather than taking oldValue, and it is replaced in place, so
    // the getter must return the node's own mutable list.
    List<E> list = valueGetter.apply(task);
    // Util.equals decides on change, and equal lists are left untouched.
    boolean equal = Util.equals(value, list);

    if (!equal) {
      list.clear();
      list.addAll(value);
    }

    return !equal;
  }
}
