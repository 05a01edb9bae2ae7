/*
 * Holds the editable settings of a value-list constraint for a user-defined data type: an ordered
 * list of value and display-name pairs plus a flag for showing display names. Instances start
 * empty, are read from a restriction map under the keys "valueList" and "showDisplayNames", or
 * come from get, which carries entries over from an earlier configuration after converting them to
 * a new data type. fillPropertyMap writes the same two keys, and createDataConstraint turns the
 * list into a ValueListDataConstraint. Turning the flag off rewrites the list through undoable
 * remove-row and add-row actions on the owning node.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.SelfRepresentativeComplexProperty;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.ValueListDataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class ValueListConstraintConfiguration implements UserDefinedDataTypeConstraintConfiguration {

  /**
   * One row of the value list: a permitted value and the name shown for it. Both fields are
   * mutable and annotated non-null.
   */
  public static class ValueListEntry extends SelfRepresentativeComplexProperty<ValueListEntry> {

    private Data data;
    private UIName displayName;

    public ValueListEntry(@NotNull Data data, @NotNull UIName displayName) {
      this.data = data;
      this.displayName = displayName;
    }

    @NotNull
    public Data getData() {
      return data;
    }

    public void setData(@NotNull Data data) {
      this.data = data;
    }

    @NotNull
    public UIName getDisplayName() {
      return displayName;
    }

    public void setDisplayName(@NotNull UIName displayName) {
      this.displayName = displayName;
    }

  }

  private final UserDefinedDataIDENode node;
  /**
   * Order is kept: fillPropertyMap and createDataConstraint build linked maps from it in list
   * order.
   */
  private final List<ValueListEntry> entries = new ArrayList<>();

  private Bool showDisplayNames = Bool.FALSE;

  ValueListConstraintConfiguration(UserDefinedDataIDENode node) {
    this.node = node;
  }

  private ValueListConstraintConfiguration(UserDefinedDataIDENode node, List<ValueListEntry> entries) {
    this.node = node;
    this.entries.addAll(entries);
  }

  ValueListConstraintConfiguration(UserDefinedDataIDENode node, @NotNull Map<String, Data> restrictions) {
    this.node = node;
    // Expects "valueList" to hold a ReadableDataMap whose entries have Data keys and either Name
    // or UIName values.
    Iterator<?> iterator = ((ReadableDataMap)restrictions.get("valueList")).iterator();
    while (iterator.hasNext()) {
      RMap.Entry entry = (RMap.Entry)iterator.next();
      Data value = (Data)entry.value();
      UIName displayName;

      // A plain Name is wrapped as a global UI name; any other value is taken to be a UIName
      // already.
      if (value instanceof Name) {
        displayName = UIName.GLOBAL(((Name)value).stringValue());
      } else {
        displayName = (UIName)value;
      }

      entries.add(new ValueListEntry((Data)entry.key(), displayName));
    }
    showDisplayNames = (Bool)restrictions.get("showDisplayNames");
  }

  /**
   * Converts each old value to the new type and drops values that convert to NIL or repeat an
   * earlier converted value. Example: for old entries A, B, C where B converts to NIL and C to the
   * same value as A, only A's converted value and A's display name remain.
   */
  public static ValueListConstraintConfiguration get(UserDefinedDataIDENode node, DataType dataType,
      UserDefinedDataTypeConstraintConfiguration oldConstraint) {
    if (oldConstraint instanceof ValueListConstraintConfiguration) {
      List<ValueListEntry> dataList = ((ValueListConstraintConfiguration)oldConstraint).entries;
      Set<Data> alreadyCovered = new HashSet<>();
      List<ValueListEntry> newData = new ArrayList<>();
      for (ValueListEntry entry : dataList) {
        Data data = dataType.convert(entry.getData());
        if (!data.isNIL() && !alreadyCovered.contains(data)) {
          newData.add(new ValueListEntry(data, entry.getDisplayName()));
          alreadyCovered.add(data);
        }
      }

      ValueListConstraintConfiguration result = new ValueListConstraintConfiguration(node, newData);
      // The private constructor leaves the flag at FALSE, so it is copied over explicitly.
      result.showDisplayNames = ((ValueListConstraintConfiguration)oldConstraint).showDisplayNames;
      return result;
    } else {
      return new ValueListConstraintConfiguration(node);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
    propertyMap.put("valueList", ReadableDataMap.valueOf(
        ILinkedMap.ofAll(JdkCollectionBridge.asYdkObjectIterable(entries).map(e -> RMap.Entry.of(e.getData(), e.getDisplayName())))));
    propertyMap.put("showDisplayNames", showDisplayNames);
  }

  /**
   * No checks are made for this constraint kind.
   */
  @Override
  public void validate(ValidationResult validationResult, NodeResolver resolver) {}

  @Override
  public DataConstraint createDataConstraint() {
    // An empty list means no restriction at all, not that every value is rejected.
    if (entries.isEmpty()) {
      return DataConstraint.unrestricted();
    }

    ISet<Data> validValues = ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(entries).map(ValueListEntry::getData));
    // The display-name map goes to the constraint only when the flag is on.
    if (showDisplayNames.isTrue()) {
      return new ValueListDataConstraint(validValues, ILinkedMap.ofAll(JdkCollectionBridge.asYdkObjectIterable(entries).map(
          e -> RMap.Entry.of(e.getData(), e.getDisplayName()))));
    } else {
      return new ValueListDataConstraint(validValues);
    }
  }

  @Override
  public ConstraintConfigurationType getConstraintType() {
    return ConstraintConfigurationType.VALUE_LIST;
  }

  /**
   * Returns the live list, so changes made through it alter the configuration directly.
   */
  public List<ValueListEntry> getDataList() {
    return entries;
  }

  public Bool getShowDisplayNames() {
    return showDisplayNames;
  }

  public void setShowDisplayNames(IDEContext context, Bool showDisplayNames) {
    // Setting the current value again does nothing and records no action.
    if (!this.showDisplayNames.equals(showDisplayNames)) {
      this.showDisplayNames = showDisplayNames;
      // Only switching off rewrites the rows; switching on just stores the flag.
      if (showDisplayNames.isFalse()) {
        // Backup values
        List<ValueListEntry> data = new ArrayList<>(entries.size());
        for (ValueListEntry mapEntry : entries) {
          data.add(new ValueListEntry(mapEntry.getData(), UIName.NIL));
        }

        // Remove old values and add again
        IDEAction[] actions = new IDEAction[entries.size() * 2];
        // Rows are removed from the last index down so earlier indices stay valid. Example with n
        // = 3: actions[0] removes row 2, actions[1] row 1, actions[2] row 0.
        for (int i = entries.size() - 1; i >= 0; i--) {
          actions[entries.size() - i - 1] =
              new RemoveComplexListRowAction<>(node, "valueList", i);
        }
        // entries.size() is still n while the array is filled, because no action has run yet.
        // Example with n = 3: the row added at index 0 goes into actions[3].
        for (int i = 0; i < data.size(); i++) {
          ValueListEntry newEntry = data.get(i);
          actions[i + entries.size()] =
              new AddComplexListRowAction<>(node, "valueList", newEntry, i);
        }
        // Wrapping everything in one CompoundAction lets the removals and additions be undone as a
        // single step.
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, new CompoundAction(actions));
      }
    }
  }

  @Override
  public void fireNodeChanged(IDEContext context, AbstractIDENode node) {
    // Passing null as the old value makes each listener see the property as changed.
    node.firePropertyChangeEvent(context, "valueList", null, getDataList());
    node.firePropertyChangeEvent(context, "showDisplayNames", null, getShowDisplayNames());
  }

}
