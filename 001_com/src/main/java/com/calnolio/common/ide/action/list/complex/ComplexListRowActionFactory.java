/*
 * Static factory that wraps the add, remove and replace row actions in anonymous subclasses which
 * notify the target node, required to be a ComplexListRowActionListener as well, after each
 * change. Every override runs the base step and then calls complexListRowChanged with persistent
 * representations of the affected row, reading a row before the base step whenever that step
 * removes or replaces it. For add and remove, undo reports the opposite change type of execute.
 * The node is fetched by key on each run, so the listener is the node as it exists at that moment.
 */
package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;

public class ComplexListRowActionFactory
{
  private ComplexListRowActionFactory()
  {
    // Blocks instantiation, even through reflection.
    throw new AssertionError();
  }

  public static <T, N extends AbstractIDENode & ComplexListRowActionListener<? super T>>
      IDEAction createGenericAddComplexListRowAction(N node, String propertyName,
      ComplexProperty<T> row, int index)
  {
    return new AddComplexListRowAction<T>(node, propertyName, row, index)
    {
      protected void executeWithLockedNode(IDEContext ctx)
      {
        super.executeWithLockedNode(ctx);
        // Read after the insert at the action's index, so the reported row is the one rebuilt from
        // persistent information rather than the passed-in row, which the base step kills.
        ComplexProperty<T> rowProperty = getList(ctx).get(getIndex());
        AbstractIDENode node = findIDENode(ctx, getNodeKey());
        assert node != null;
        ((ComplexListRowActionListener<T>) node).complexListRowChanged(ctx,
            ComplexListRowActionListener.ActionType.ADDED, null,
            rowProperty.getPersistentRepresentation());
      }

      protected void undoWithLockedNode(IDEContext ctx)
      {
        // Captured before the base undo removes it, because afterwards that index holds the next
        // row or is out of range.
        ComplexProperty<T> rowProperty = getList(ctx).get(getIndex());
        super.undoWithLockedNode(ctx);
        AbstractIDENode node = findIDENode(ctx, getNodeKey());
        assert node != null;
        ((ComplexListRowActionListener<T>) node).complexListRowChanged(ctx,
            ComplexListRowActionListener.ActionType.REMOVED,
            rowProperty.getPersistentRepresentation(), null);
      }
    };
  }

  public static <T, N extends AbstractIDENode & ComplexListRowActionListener<? super T>>
      IDEAction createGenericRemoveComplexListRowAction(N node, String propertyName, int index)
  {
    return new RemoveComplexListRowAction<T>(node, propertyName, index)
    {
      protected void executeWithLockedNode(IDEContext ctx)
      {
        // The removed row's representation has to be read before the base step deletes it.
        T oldElement = getList(ctx).get(getIndex()).getPersistentRepresentation();
        super.executeWithLockedNode(ctx);
        AbstractIDENode node = findIDENode(ctx, getNodeKey());
        assert node != null;
        ((ComplexListRowActionListener<T>) node).complexListRowChanged(ctx,
            ComplexListRowActionListener.ActionType.REMOVED, oldElement,
            null);
      }

      protected void undoWithLockedNode(IDEContext ctx)
      {
        super.undoWithLockedNode(ctx);
        ComplexProperty<T> rowProperty = getList(ctx).get(getIndex());
        AbstractIDENode node = findIDENode(ctx, getNodeKey());
        assert node != null;
        ((ComplexListRowActionListener<T>) node).complexListRowChanged(ctx,
            ComplexListRowActionListener.ActionType.ADDED, null,
            rowProperty.getPersistentRepresentation());
      }
    };
  }

  public static <T, N extends AbstractIDENode & ComplexListRowActionListener<? super T>>
      IDEAction createGenericReplaceComplexListRowAction(N node, String propertyName,
      ComplexProperty<T> property, int index)
  {
    // Raw type, hence the casts to ComplexProperty<T> below; unlike the other two, this overrides
    // execute and undo, so the reads before and after run outside the node lock.
    return new ReplaceComplexListRowAction(node, propertyName, index, property)
    {
      public void execute(IDEContext ctx)
      {
        T oldProperty = ((ComplexProperty<T>) getList(ctx).get(getIndex())).getPersistentRepresentation();
        super.execute(ctx);
        ComplexProperty<T> newProperty = (ComplexProperty<T>) getList(ctx).get(getIndex());
        AbstractIDENode node = findIDENode(ctx, getNodeKey());
        assert node != null;
        ((ComplexListRowActionListener<T>) node).complexListRowChanged(ctx,
            ComplexListRowActionListener.ActionType.CHANGED, oldProperty,
            newProperty.getPersistentRepresentation());
      }

      public void undo(IDEContext ctx)
      {
        // On undo the current row is reported as old and the restored one as new, so the listener
        // gets CHANGED with the pair swapped relative to execute.
        ComplexProperty<T> oldProperty = (ComplexProperty<T>) getList(ctx).get(getIndex());
        super.undo(ctx);
        ComplexProperty<T> newProperty = (ComplexProperty<T>) getList(ctx).get(getIndex());
        AbstractIDENode node = findIDENode(ctx, getNodeKey());
        assert node != null;
        ((ComplexListRowActionListener<T>) node).complexListRowChanged(ctx,
            ComplexListRowActionListener.ActionType.CHANGED,
            oldProperty.getPersistentRepresentation(), newProperty.getPersistentRepresentation());
      }
    };
  }
}
