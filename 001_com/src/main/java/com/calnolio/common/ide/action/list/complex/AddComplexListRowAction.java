package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.IDEAction;

import java.util.List;

/**
 * An edit action adding a new row.
 */
public class AddComplexListRowAction<T> extends AbstractComplexListRowAction<T> implements IDEAction.KillableIDEAction
{
  private ComplexProperty<T> property;

  /**
   * The given index is the insert position and is fixed at construction.
   */
  public AddComplexListRowAction(IDENode node, String propertyName, ComplexProperty<T> property, int index)
  {
    super(node, propertyName);
    // register this complex property
    persistentInformation.extractRowObjectInformation(property);
    setIndex(index);
    this.property = property;
    setDebugString(String.format("LIST_ADD on '%s'.'%s' at %s", node, propertyName, index));
  }

  @Override
  public void kill(IDEContext ctx)
  {
    if (property != null)
      property.kill(ctx);
  }

  protected void executeWithLockedNode(IDEContext ctx)
  {
    // kill the passed row, it is recreated from its persistent information
    if (property != null)
    {
      property.kill(ctx);
      property = null;
    }
    // insert a new row
    List<ComplexProperty<T>> list = getList(ctx);
    list.add(getIndex(), persistentInformation.createRowObject(ctx));
    setList(ctx, list);
  }

  @Override
  protected void undoWithLockedNode(IDEContext ctx)
  {
    // remove the added row
    List<ComplexProperty<T>> list = getList(ctx);
    // This relies on the row still being at the insert index when undo runs.
    list.remove(getIndex());
    setList(ctx, list);
  }
}
