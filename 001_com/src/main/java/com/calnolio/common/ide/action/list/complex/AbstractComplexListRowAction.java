/*
 * Base for undoable edits to one row of a list-valued node property. The node is kept as its
 * dashboard data key and looked up again on each run; execute and undo lock it and delegate to the
 * subclass hooks, and undo does nothing if the node is gone. PersistentRowObjectInformation keeps
 * a row's object creator and persistent representation so an equivalent row can be rebuilt later,
 * and it locates a row in the list through an equality check. The row index is fixed once, either
 * set by a subclass or computed on first use.
 */
package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 *
 * An {@link com.calnolio.common.ide.action.IDEAction} that modifies a particular row in a list referenced by a {@link ComplexProperty}.
 */
public abstract class AbstractComplexListRowAction<T> extends AbstractIDEAction
{
  protected static final int UNKNOWN_INDEX = -1;

  private final DashboardDataKey nodeKey;
  private final String propertyName;
  protected final PersistentRowObjectInformation persistentInformation;
  /**
   * Stays UNKNOWN_INDEX until setIndex or calculateIndexIfNecessary fills it, and is never
   * recomputed afterwards.
   */
  private int index = UNKNOWN_INDEX;

  protected AbstractComplexListRowAction(IDENode node, String propertyName)
  {
    nodeKey = node.createDashboardDataKey();
    this.propertyName = propertyName;
    persistentInformation = new PersistentRowObjectInformation();
  }

  @Override
  public final void execute(IDEContext ctx)
  {
    AbstractIDENode node = findIDENode(ctx, nodeKey);
    // Execute requires the node to exist, whereas undo tolerates its absence.
    assert node != null;
    node.obtainLock(ctx);
    try
    {
      executeWithLockedNode(ctx);
    }
    finally
    {
      node.releaseLock();
    }
  }

  @Override
  public final void undo(IDEContext ctx)
  {
    AbstractIDENode node = findIDENode(ctx, nodeKey);
    // the node may no longer exist
    if (node != null)
    {
      node.obtainLock(ctx);
      try
      {
        undoWithLockedNode(ctx);
      }
      finally
      {
        node.releaseLock();
      }
    }
  }

  /**
   * Modifies internal information used to determine equality of {@link ComplexProperty}s.<br>
   * The function receives the {@link ComplexProperty} to check and the object used for persistence and
   * decides whether they are equal.
   * <p>
   * By default, equality is judged by comparing the {@link ComplexProperty}'s persistent representation.
   *
   * @param equalityCheck a function used for testing equality of a {@link ComplexProperty}.
   * @return instance of this {@link AbstractComplexListRowAction}
   */
  public AbstractComplexListRowAction<T> useEqualityCheck(BiFunction<ComplexProperty<T>, T,
      Boolean> equalityCheck)
  {
    persistentInformation.useEqualityCheck(equalityCheck);
    return this;
  }

  protected abstract void executeWithLockedNode(IDEContext ctx);

  protected abstract void undoWithLockedNode(IDEContext ctx);

  protected final void calculateIndexIfNecessary(IDEContext ctx)
  {
    // Only the first call searches; if the matching row sits at position 3 on the first execute, a
    // later redo reuses position 3 even if the list has changed since.
    if (index == UNKNOWN_INDEX)
    {
      index = calculateIndex(getList(ctx));
    }
  }

  /**
   * Returns a copy of the property value, so subclasses may edit it freely but must write it back
   * through setList for the change to take effect.
   */
  protected List<ComplexProperty<T>> getList(IDEContext ctx)
  {
    final AbstractIDENode node = findIDENode(ctx, nodeKey);
    return new ArrayList<>(
        (List<ComplexProperty<T>>) IDENodeEditController.getPropertyChangeOperation(
            propertyName).getValue(ctx, node)
    );
  }

  protected void setList(IDEContext ctx, List<ComplexProperty<T>> value)
  {
    final AbstractIDENode node = findIDENode(ctx, nodeKey);
    assert node != null;
    IDENodeEditController.getPropertyChangeOperation(propertyName).setValue(ctx, node, value);
  }

  protected class PersistentRowObjectInformation
  {
    private BiFunction<ComplexProperty<T>, T, Boolean> equalityCheck =
        (property, object) -> property.getPersistentRepresentation().equals(object);
    private ComplexProperty.ObjectCreator<T> objectCreator;
    private T persistentRepresentation;
    private boolean representationDifferent;

    public void useEqualityCheck(BiFunction<ComplexProperty<T>, T, Boolean> equalityCheck)
    {
      this.equalityCheck = equalityCheck;
    }

    protected void extractRowObjectInformation(ComplexProperty<T> rowObject)
    {
      // One info object captures exactly one row.
      assert objectCreator == null;
      objectCreator = rowObject.getObjectCreator();
      persistentRepresentation = rowObject.getPersistentRepresentation();
      // Identity comparison: true when the row hands out a separate object as its persistent
      // representation rather than itself.
      representationDifferent = persistentRepresentation != rowObject;
    }

    /**
     * Builds a fresh row from the saved representation against the node as found now, so
     * extractRowObjectInformation must have run first.
     */
    public ComplexProperty<T> createRowObject(IDEContext ctx)
    {
      assert objectCreator != null;
      // retrieve Node inside locked state
      return objectCreator.createInstance(ctx, findIDENode(ctx, nodeKey),
          persistentRepresentation);
    }

    protected boolean hasRowObjectInformation()
    {
      return objectCreator != null;
    }

    protected boolean isRepresentationDifferent()
    {
      return representationDifferent;
    }

    protected boolean equalsComplexProperty(ComplexProperty<T> property)
    {
      return equalityCheck.apply(property, persistentRepresentation);
    }

    @Override
    public String toString()
    {
      return persistentRepresentation.toString();
    }
  }

  /**
   * Linear search for the first row the equality check accepts; with duplicates the lowest index
   * wins, and no match throws IllegalStateException naming the representation.
   */
  protected final int calculateIndex(List<ComplexProperty<T>> list)
  {
    int list_index = UNKNOWN_INDEX;
    for (int i = 0; i < list.size(); i++)
    {
      ComplexProperty rowObject = list.get(i);
      if (persistentInformation.equalsComplexProperty(rowObject))
      {
        list_index = i;
        break;
      }
    }
    if (list_index == UNKNOWN_INDEX)
    {
      throw new IllegalStateException("ListRowObject with representation "
          + persistentInformation + " was not found in list.");
    }
    return list_index;
  }

  protected DashboardDataKey getNodeKey()
  {
    return nodeKey;
  }

  protected int getIndex()
  {
    return index;
  }

  protected void setIndex(int index)
  {
    // the index may only be set once
    assert this.index == UNKNOWN_INDEX;
    this.index = index;
  }
}
