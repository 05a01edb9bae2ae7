package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Operation that transmits the complete result of a set operation to the IDE edit control.
 *
 * @param <T>
 *    the IDENode type
 * @param <E>
 *   the type of the values in the service set
 *
 */
public abstract class AbstractSetPropertyChangeOperation<T extends IDENode, E extends ComplexProperty>
    extends AbstractPropertyChangeOperation<T, Set<E>> {

  /**
   * Get the current set.
   * @param context       the IDE context
   * @param node          the keyed node
   * @return
   *    the set
   */
  protected abstract Set<E> getSet(IDEContext context, T node);

  @Override
  public Set<E> getValue(IDEContext context, T node) {
    return new LinkedHashSet<>(getSet(context, node));
  }

  @Override
  protected boolean doSetValue(IDEContext context, T node, Set<E> oldValue, Set<E> newValue) {
    boolean changed = !oldValue.equals(newValue);
    if (changed) {
      // The removed elements are computed on a copy, so oldValue keeps its contents, and are then
      // killed. setSet overwrites the node's set afterwards. With old {a, b}, new {b, c}: a is
      // killed and the set becomes {b, c}.
      Set<E> removed = new LinkedHashSet<>(oldValue);
      removed.removeAll(newValue);
      removed.forEach(e -> e.kill(context));
      setSet(context, node, newValue);
    }
    return changed;
  }

  /**
   * Default method to set the new set.
   * Can be used if {@link #getSet(IDEContext, IDENode)} returns a reference to the internal set of the keyed node.
   *
   * Can be overriden be sub-classes if {@link #getSet(IDEContext, IDENode)} returns a copy of the internal set
   * instead.
   *
   * @param context
   *    the IDE context
   * @param node
   *    the keyed node
   * @param newValue
   *    the new set
   */
  protected void setSet(IDEContext context, T node, Set<E> newValue) {
    // The default implementation clears the live set from getSet and refills it. If getSet returns
    // a copy, this must be overridden.
    Set<E> oldSet = getSet(context, node);
    oldSet.clear();
    oldSet.addAll(newValue);
  }
}
