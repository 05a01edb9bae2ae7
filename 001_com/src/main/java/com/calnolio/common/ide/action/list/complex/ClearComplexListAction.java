package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * deletes all entries in a ComplexList, saves their old values to be able to reassemble them.
 */
public class ClearComplexListAction<T> extends AbstractComplexListRowAction<T>
{
  private final List<PersistentRowObjectInformation> savedRows = new ArrayList<>();

  public ClearComplexListAction(IDENode node, String propertyName)
  {
    super(node, propertyName);
    setDebugString(String.format("LIST_CLEAR on '%s'.'%s'", node, propertyName));
  }

  @Override
  protected void executeWithLockedNode(IDEContext ctx)
  {
    // The rows are snapshotted at execute time, not at construction. Repeated executes
    // replace the previous snapshot.
    savedRows.clear();
    getList(ctx).stream().map(this::snapshotRowObject).forEach(savedRows::add);
    setList(ctx, Collections.emptyList());
  }

  @Override
  protected void undoWithLockedNode(IDEContext ctx)
  {
    // recreate the saved rows
    setList(ctx, savedRows.stream().map(r -> r.createRowObject(ctx)).collect(Collectors.toList()));
  }

  private PersistentRowObjectInformation snapshotRowObject(ComplexProperty<T> rowObject)
  {
    PersistentRowObjectInformation info = new PersistentRowObjectInformation();
    info.extractRowObjectInformation(rowObject);
    return info;
  }
}
