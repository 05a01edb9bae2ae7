/*
 * Builds the list-row actions (add, change, replace and remove) used to edit the data structure
 * entries of resource nodes. Each action first lets the generic complex-list action change the
 * list. It then looks up the owning node again by its key and reports the change through
 * dataStructureEntriesChanged, with an ADDED, CHANGED or REMOVED type, the affected UUID and the
 * new entry. The object-based remove action and the change action find their row by the entry's
 * UUID through UUID_EQUALITY_CHECK.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ReplaceComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;

import java.util.function.BiFunction;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

public class IDEResourceDataStructureEntryActionFactory {

  /**
   * Matches a list element to a serialized row by comparing the element's UUID with the value
   * under the "uuid" key, so a row is found by identity even after its other fields have changed.
   */
  public static BiFunction<ComplexProperty<ReadableDataMap<Text, Data>>, ReadableDataMap<Text, Data>, Boolean> UUID_EQUALITY_CHECK =
      (property, map) -> ((IDEDataStructureEntry<?>) property)
          .getUUID()
          .equals(map.get(Text.valueOf("uuid")));

  /**
   * The factory is used only through its static methods.
   */
  private IDEResourceDataStructureEntryActionFactory() {
  }

  /*
   * ==================================================================================================================
   * Factory methods
   * ==================================================================================================================
   */

  public static <T extends AbstractIDENode & ResourceNode> IDEAction createChangeComplexListRowAction(T node, String propName, IDEResourceDataStructureEntry bo, ComplexProperty.ObjectModifier<IDEResourceDataStructureEntry> modifier) {
    // The returned action's constructor installs the UUID equality check, so the row is found by
    // UUID before the modifier is applied.
    return new IDEResourceDataStructureEntryChangeListRowAction(node, propName, bo, modifier);
  }

  public static <T extends AbstractIDENode & ResourceNode> IDEAction createReplaceComplexListRowAction(T node, String propName, int idx, IDEResourceDataStructureEntry bo) {
    return new ReplaceComplexListRowAction(node, propName, idx, bo) {
      @Override
      public void execute(IDEContext context) {
        // The old UUID is read before super.execute replaces the row, because afterwards the index
        // points at the new entry.
        final UUID uuid = ((IDEResourceDataStructureEntry) getList(context).get(getIndex())).getUUID();
        // The owning node recalculates the customized flag, which is stored on the incoming entry
        // before the entry goes into the list.
        bo.setCustomized(node.calculateIfDataStructureEntryIsCustomized(context, bo) ? Bool.TRUE : Bool.FALSE);
        super.execute(context);
        final IDEResourceDataStructureEntry newBo = (IDEResourceDataStructureEntry) getList(context).get(getIndex());

        // The node is looked up again by key instead of using the captured node, and the
        // notification carries the old UUID together with the new entry.
        final AbstractIDENode ideNode = findIDENode(context, getNodeKey());
        assert ideNode != null;
        ((ResourceNode) ideNode).dataStructureEntriesChanged(context, ResourceNode.ActionType.CHANGED, uuid, newBo);
      }
    };
  }

  public static <T extends AbstractIDENode & ResourceNode> IDEAction createRemoveComplexListRowAction(T parent, String propName, int idx) {
    // Index-based removal keeps the base class's default row matching; only the object-based
    // variant switches to UUID matching.
    return new RemoveEntryListRowAction(parent, propName, idx);
  }

  public static <T extends AbstractIDENode & ResourceNode>
    IDEAction createRemoveComplexListRowAction(T parent, String propName, IDEResourceDataStructureEntry object) {
    return new RemoveEntryListRowAction(parent, propName, object);
  }

  public static <T extends AbstractIDENode & ResourceNode>
    IDEAction createAddComplexListRowAction(T node, String propName, IDEResourceDataStructureEntry object, int idx) {
    return new AddComplexListRowAction<ReadableDataMap<Text, Data>>(node, propName, object, idx) {
      @Override
      public void executeWithLockedNode(IDEContext context) {
        // The notification is sent once the row is in place; an addition has no previous UUID, so
        // null is passed.
        super.executeWithLockedNode(context);
        final IDEResourceDataStructureEntry newBo = (IDEResourceDataStructureEntry) getList(context).get(getIndex());

        final AbstractIDENode ideNode = findIDENode(context, getNodeKey());
        assert ideNode != null;
        ((ResourceNode) ideNode).dataStructureEntriesChanged(context, ResourceNode.ActionType.ADDED, null, newBo);
      }
    };
  }

  /*
   * ==================================================================================================================
   * Action / Helper Classes
   * ==================================================================================================================
   */

  private static class RemoveEntryListRowAction extends RemoveComplexListRowAction<ReadableDataMap<Text, Data>> {

    /**
     * Set by removedElementHook when the base action removes the row; until then it holds NIL.
     */
    private UUID removedUuid = UUID.NIL;

    public RemoveEntryListRowAction(IDENode node, String propName, int idx) {
      super(node, propName, idx);
    }

    public RemoveEntryListRowAction(IDENode node, String propName, ComplexProperty<ReadableDataMap<Text, Data>> bo) {
      super(node, propName, bo);
      useEqualityCheck(UUID_EQUALITY_CHECK);
    }

    @Override
    protected void removedElementHook(ComplexProperty<ReadableDataMap<Text, Data>> oldBo) {
      removedUuid = ((IDEResourceDataStructureEntry) oldBo).getUUID();
    }

    @Override
    protected void executeWithLockedNode(IDEContext context) {
      // The base removal runs first so that removedElementHook has recorded the UUID before the
      // node is notified; a removal has no new entry, so null is passed.
      super.executeWithLockedNode(context);

      final AbstractIDENode ideNode = findIDENode(context, getNodeKey());
      assert ideNode != null;
      ((ResourceNode) ideNode).dataStructureEntriesChanged(context, ResourceNode.ActionType.REMOVED, removedUuid, null);
    }

  }

  public static class IDEResourceDataStructureEntryChangeListRowAction extends ChangeComplexListRowAction<ReadableDataMap<Text, Data>> {

    public <E extends ComplexProperty<ReadableDataMap<Text, Data>>> IDEResourceDataStructureEntryChangeListRowAction(IDENode node, String propName, E bo, ComplexProperty.ObjectModifier<E> modifier) {
      super(node, propName, bo, modifier);
      useEqualityCheck(UUID_EQUALITY_CHECK);
    }

    @Override
    protected void executeWithLockedNode(IDEContext context) {
      super.executeWithLockedNode(context);

      final AbstractIDENode ideNode = findIDENode(context, getNodeKey());
      assert ideNode != null;
      // The entry is read back at getIndex after the change, and its UUID is reported as the UUID
      // of the changed row.
      final IDEResourceDataStructureEntry newBo = (IDEResourceDataStructureEntry) getList(context).get(getIndex());
      ((ResourceNode) ideNode).dataStructureEntriesChanged(context, ResourceNode.ActionType.CHANGED, newBo.getUUID(), newBo);
    }
  }
}
