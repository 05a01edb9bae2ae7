package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Edit action for replacing a ComplexProperty
 */
public class ChangeComplexListRowAction<T> extends AbstractComplexListRowAction<T>
{
  private final ComplexProperty.ObjectModifier<ComplexProperty<T>> modifier;

  public <E extends ComplexProperty<T>> ChangeComplexListRowAction(IDENode node,
      String propertyName, E property, ComplexProperty.ObjectModifier<? extends E> modifier)
  {
    super(node, propertyName);
    persistentInformation.extractRowObjectInformation(property);
    this.modifier = (ComplexProperty.ObjectModifier<ComplexProperty<T>>) (ComplexProperty.ObjectModifier) modifier;
    setDebugString(String.format("LIST_CHANGE on '%s'.'%s' of %s", node, propertyName, property));
  }

  /**
   * Creates a {@link ChangeComplexListRowAction} for every entry of {@code list} whose modifier is not a no-op.
   * @param equalityCheck a function used for testing equality of a {@link ComplexProperty}.
   * @return a {@link CompoundAction} containing the modifications of {@code modifier} applied to entries of {@code list}.
   */
  public static <X, E extends ComplexProperty<X>> CompoundAction modifyComplexList(IDENode node,
      String propertyName, List<E> list, Function<E, ComplexProperty.ObjectModifier<E>> modifier,
      BiFunction<ComplexProperty<X>, X, Boolean> equalityCheck)
  {
    CompoundAction result = new CompoundAction();
    for (E property : list)
    {
      ComplexProperty.ObjectModifier<E> propertyModifier = modifier.apply(property);
      if (!propertyModifier.isNoOp())
      {
        ChangeComplexListRowAction<X> changeAction = new ChangeComplexListRowAction<X>(node,
            propertyName, property, propertyModifier);
        changeAction.useEqualityCheck(equalityCheck);
        result.addAction(changeAction);
      }
    }
    return result;
  }

  /**
   * Creates a {@link ChangeComplexListRowAction} for every entry of {@code list} whose modifier is not a no-op,
   * comparing rows by their persistent representation.
   *
   * @return a {@link CompoundAction} containing the modifications of {@code modifier} applied to entries of {@code list}.
   */
  public static <X, E extends ComplexProperty<X>> CompoundAction modifyComplexList(IDENode node,
      String propertyName, List<E> list, Function<E, ComplexProperty.ObjectModifier<E>> modifier)
  {
    return modifyComplexList(node, propertyName, list, modifier,
        (property, object) -> property.getPersistentRepresentation().equals(object));
  }

  @Override
  protected void executeWithLockedNode(IDEContext ctx)
  {
    // The row is located by equality on first execute. Later runs reuse that index.
    calculateIndexIfNecessary(ctx);
    // calculate the replacement
    ComplexProperty<T> oldProperty = persistentInformation.createRowObject(ctx);
    ComplexProperty<T> newProperty = modifier.modifyObject(ctx, oldProperty);
    // The modifier must return a new instance exactly when the row object differs from its
    // persistent representation.
    assert persistentInformation.isRepresentationDifferent() ^ newProperty != oldProperty;
    // The old row is killed only when it is replaced. An in-place modification keeps it alive in
    // the list.
    if (newProperty != oldProperty)
    {
      // kill the old row
      oldProperty.kill(ctx);
    }
    // replace it with a new row
    List<ComplexProperty<T>> list = getList(ctx);
    list.set(getIndex(), newProperty);
    setList(ctx, list);
  }

  @Override
  protected void undoWithLockedNode(IDEContext ctx)
  {
    // replace the new row with the old row
    List<ComplexProperty<T>> list = getList(ctx);
    // Undo recreates the old row from the persistent representation captured at construction.
    list.set(getIndex(), persistentInformation.createRowObject(ctx));
    setList(ctx, list);
  }
}
