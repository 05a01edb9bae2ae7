package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Operation that transmits the complete result of a list operation to the IDE edit control.
 *
 * @param <T>
 *    the IDENode type
 * @param <E>
 *   the type of the values in the service list
 *
 */
public abstract class AbstractListPropertyChangeOperation<T extends IDENode, E extends ComplexProperty>
    extends AbstractPropertyChangeOperation<T, List<E>> {

  /**
   * Get the current list.
   * @param context       the IDE context
   * @param node          the keyed node
   * @return
   *    the list
   */
  protected abstract List<E> getList(IDEContext context, T node);

  @Override
  public final List<E> getValue(IDEContext context, T node) {
    return getList(context, node);
  }

  @Override
  protected final boolean doSetValue(IDEContext context, T node, List<E> value, List<E> newValue) {
    // A list equal to the current one by List.equals, which compares elements in order, counts as
    // no change: nothing is killed, no hook runs and false is returned.
    boolean changed = !value.equals(newValue);
    if (changed) {
      ListChangeContext<T, E> ctx = createListChangeContext(context, node);

      // The hash set makes the membership test per old element constant time. Elements found in
      // both lists, whether moved or not, are kept alive rather than killed.
      Set<E> newValSet = new HashSet<>(newValue);
      // Every element that drops out of the list is killed before the list is replaced, with the
      // hook told first. With old [a, b, c] and new [c, d], a and b are killed, and d is neither
      // killed nor created here.
      for (E element : value) {
        if (!newValSet.contains(element)) {
          notifyElementKilling(context, ctx, node, element);
          element.kill(context);
        }
      }
      // The hook sees the new list while the node still holds the old one. done runs only after
      // setList, so it sees the final state.
      notifyNewListSet(context, ctx, node, newValue);
      setList(context, node, newValue);
      notifyDone(context, ctx, node);
    }
    return changed;
  }

  /**
   * Hook method that allows sub classes to perform custom behavior within the list property change operation.
   *
   * @param context
   *    the IDE context
   * @param node
   *    the node which list is to be changed
   * @return
   *    the ListChangeContext which operations will be called.
   */
  @Nullable
  protected ListChangeContext<T, E> createListChangeContext(IDEContext context, T node) {
    // Returning null disables all hooks. The notify helpers check for null, so subclasses need not
    // supply a context.
    return null;
  }

  /**
   * Allows sub classes to perform custom behavior within the list property change operation.
   *
   * @param <T>
   *      the type of the node which list is to be changed
   * @param <E>
   *      the type of the element of the list
   */
  protected interface ListChangeContext<T extends IDENode, E extends ComplexProperty> {

    /**
     * Allows right before the removal of the given {@code element}.
     *
     * @param context
     *      the IDE context
     * @param node
     *      the node which list is about to change
     * @param element
     *      the element to be removed from the list
     */
    void killingElement(IDEContext context, T node, E element);

    /**
     * Allows before the new list of elements is set.
     *
     * @param context
     *      the IDE context
     * @param node
     *      the node which list is about to change
     * @param newValue
     *      the new list of elements to be set
     */
    void settingNewList(IDEContext context, T node, List<E> newValue);

    /**
     * Allows after the change of the list is done.
     *
     * @param context
     *      the IDE context
     * @param node
     *      the node which list is about to change
     */
    void done(IDEContext context, T node);

  }

  private static <T extends IDENode, E extends ComplexProperty> void notifyElementKilling(IDEContext context,
      @Nullable ListChangeContext<T, E> ctx, T node, E element) {
    if (ctx != null) {
      ctx.killingElement(context, node, element);
    }
  }

  private static <T extends IDENode, E extends ComplexProperty> void notifyNewListSet(IDEContext context,
      @Nullable ListChangeContext<T, E> ctx, T node, List<E> newValue) {
    if (ctx != null) {
      ctx.settingNewList(context, node, newValue);
    }
  }

  private static <T extends IDENode, E extends ComplexProperty> void notifyDone(IDEContext context,
      @Nullable ListChangeContext<T, E> ctx, T node) {
    if (ctx != null) {
      ctx.done(context, node);
    }
  }

  /**
   * Default method to set the new list.
   * Can be used if {@link #getList(IDEContext, IDENode)} returns a reference to the internal list of the keyed node.
   *
   * Can be overriden be sub-classes if {@link #getList(IDEContext, IDENode)} returns a copy of the internal list
   * instead.
   *
   * @param context
   *    the IDE context
   * @param node
   *    the keyed node
   * @param newValue
   *    the new list
   */
  protected void setList(IDEContext context, T node, List<E> newValue) {
    List<E> oldList = getList(context, node);
    oldList.clear();
    oldList.addAll(newValue);
  }
}
