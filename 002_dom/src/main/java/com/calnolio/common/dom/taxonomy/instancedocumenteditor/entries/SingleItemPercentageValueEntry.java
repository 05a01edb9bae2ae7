/*
 * Holds the sub-entries of a percentage input item, each a signed percentage with its own
 * aggregation type, and derives a single total from them rather than storing one. Both the display
 * value and the calculation value are computed on every call by computeTotal, and their setters
 * refuse writes by returning false. combine copies entries from another container of the same type
 * or recurses through a multi-dimensional container. On the way, prepareForCombine rescales each
 * copied value to this container's decimals, a setting fixed at construction that also takes part
 * in equality.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.SingleItemPercentageValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemPercentageEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;
import com.calnolio.lisa.util.PercentageNumber;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * container for the values of a percentage input item
 */
public class SingleItemPercentageValueEntry implements InstanceDocumentDecimalValueEntry, InstanceDocumentValueEntry<FormattedNumber, FormattedNumber, FormattedNumber>, DetailOutlineValueEntry<InstanceDocumentEditorSingleItemPercentageEntry, InstanceDocumentEditorSingleItemPercentageEntry>, InstanceDocumentEntry<FormattedNumber, FormattedNumber, FormattedNumber>  {

   private static final long serialVersionUID = 269000405935388872L;

   private final List<InstanceDocumentEditorSingleItemPercentageEntry> entries = new ArrayList<InstanceDocumentEditorSingleItemPercentageEntry>();

   /**
    * Scale that prepareForCombine applies to copied values. computeTotal uses the decimals looked
    * up for the element instead. The field is always set from an int, so it is never null.
    */
   private final Integer decimals;

   public SingleItemPercentageValueEntry(final int decimals) {
      this.decimals = decimals;
   }

   /**
    * Copies the given entries into this container's own list, so later changes to the passed list
    * do not reach it.
    */
   public SingleItemPercentageValueEntry(final List<InstanceDocumentEditorSingleItemPercentageEntry> entryList, final int decimals) {
      this.entries.addAll(entryList);
      this.decimals = decimals;
   }

   @Override
   public Integer getDecimals() {
      return decimals;
   }

   @Override
   public FormattedNumber getDisplayValue(final InstanceDocumentValueManager targetManager, final ValueEntryElement valueEntryElement) {
      return getCalculationValue(targetManager, valueEntryElement);
   }

   /**
    * Values are derived, never stored: the argument is ignored, and false reports that nothing was
    * set.
    */
   @Override
   public boolean setDisplayValue(final FormattedNumber value, final ValueEntryElement valueEntryElement) {
      return false;
   }

   @Override
   public FormattedNumber getCalculationValue(final InstanceDocumentValueManager targetManager, final ValueEntryElement valueEntryElement) {
      return computeTotal(targetManager, valueEntryElement);
   }

   @Override
   public boolean setCalculationValue(final FormattedNumber value) {
      return false;
   }

   @Override
   @NotNull
   public List<InstanceDocumentEditorSingleItemPercentageEntry> getValueEntryList() {
      return entries;
   }

   /**
    * Replaces the contents in place, keeping the same list object that getValueEntryList hands
    * out, and always returns true.
    */
   public boolean setValueEntryList(final List<InstanceDocumentEditorSingleItemPercentageEntry> newEntries) {
      entries.clear();
      entries.addAll(newEntries);
      return true;
   }

   @Override
   public InstanceDocumentValueEditor createValueEditor(final InstanceDocumentValueManager instanceDocumentValueManager, final FieldKey key, final CubeContext context) {
      return SingleItemPercentageValueEditor.create(instanceDocumentValueManager, key, context);
   }

   @Override
   public boolean isEmpty() {
      return entries.isEmpty();
   }

   @Override
   public String getStringCalculationValue(final InstanceDocumentValueManager instanceDocumentValueManager, final ValueEntryElement element) {
      FormattedNumber value = getDisplayValue(instanceDocumentValueManager, element);
      return value  == null ? "" : value.toString();
   }

   @NotNull
   public Data getTypeData() {
      return DetailOutlineEnum.SINGLE_ITEM.getNameData();
   }

   @Override
   public InstanceDocumentEditorSingleItemPercentageEntry prepareForCombine(final InstanceDocumentEditorSingleItemPercentageEntry subEntry,
                                                            final InstanceDocumentValueManager targetManager, final FieldKey targetKey,
                                                            final FieldKey copyEntryKey, final AggregationType aggregationType) {
      // A present value is converted with MathUtil.convert from its own decimals to this
      // container's decimals. A null value is carried over as null.
      PercentageNumber value = subEntry.getCalculationValue();
      if (value != null && decimals != null) {
         value = new PercentageNumber(MathUtil.convert(value.longValue(), value.getDecimals(), decimals), decimals, false, false);
      }
      // Keyed by the sub-entry's original key if present, else by the copy key. A key with an
      // account child filter is rejected with an IllegalStateException.
      final FieldKey key = subEntry.getOriginalKey() == null ? copyEntryKey : subEntry.getOriginalKey();
      if (key.getAccountChildFilter() != null) {
         throw new IllegalStateException("snh - original has Accountcode");
      }
      InstanceDocumentEditorSingleItemPercentageEntry newEntry = new InstanceDocumentEditorSingleItemPercentageEntry(key, subEntry.getText(), value, subEntry.getAggregationType());
      // The requested aggregation type overrides the one copied from the sub-entry in the
      // constructor call just above.
      newEntry.setAggregationType(aggregationType);
      return newEntry;
   }

   @Override
   public boolean combine(final InstanceDocumentValueManager targetManager, final TaxonomyDependencyCache targetTaxonomyDependencyCache, final FieldKey targetKey,
            final TaxonomyDependencyCache copyEntryTaxonomyDependencyCache, final InstanceDocumentValueEntry copyValueEntry, final FieldKey copyEntryKey, final AggregationType aggregationType) {
      // Each source entry gets a copy key carrying its position in the source list, so a source of
      // two entries passes indexes 0 and 1. The index returned for each entry is not checked, and
      // the branch reports true.
      if (copyValueEntry instanceof SingleItemPercentageValueEntry) {
         SingleItemPercentageValueEntry newSingleItemValue = (SingleItemPercentageValueEntry) copyValueEntry;
         final List<InstanceDocumentEditorSingleItemPercentageEntry> copyEntryList = newSingleItemValue.getValueEntryList();
         for (int i = 0; i < copyEntryList.size(); i++) {
            InstanceDocumentEditorSingleItemPercentageEntry copyEntry = copyEntryList.get(i);
            final FieldKey newCopyEntryKey = InstanceDocumentValueManager.createFieldKey(copyEntryKey.getConceptElementUUID(), copyEntryKey.getAccountChildFilter(), copyEntryKey.getDimensionKey(), i);
            addOrCombineSubEntry(copyEntry, targetManager, targetKey, newCopyEntryKey, aggregationType);
         }
         return true;
      } else if (copyValueEntry instanceof MultiDimensionalValueEntry) {
         final MultiDimensionalValueEntry multiDimensionalValueEntry = (MultiDimensionalValueEntry)copyValueEntry;
         for (final Object multiDimSubValueEntry : multiDimensionalValueEntry.getValueEntryList()) {
            final InstanceDocumentValueEntry subValueEntry = ((InstanceDocumentEditorMultiDimEntry) multiDimSubValueEntry).getValueEntry();
            if (subValueEntry != null) {
               final List dimensionKey = ((InstanceDocumentEditorMultiDimEntry) multiDimSubValueEntry).getDimensionKey();
               if (!combine(targetManager, targetTaxonomyDependencyCache, targetKey, copyEntryTaxonomyDependencyCache, subValueEntry, InstanceDocumentValueManager.createFieldKey(copyEntryKey.getConceptElementUUID(), copyEntryKey.getAccountChildFilter(), dimensionKey), aggregationType)) {
                  return false;
               }
            }
         }
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      SingleItemPercentageValueEntry that = (SingleItemPercentageValueEntry) o;
      // The decimals field is always set from an int, so calling equals on it cannot meet null.
      if (!decimals.equals(that.decimals)) return false;
      if (!entries.equals(that.entries)) return false;
      return true;
   }

   @Override
   public int hashCode() {
      int result = entries.hashCode();
      // The decimals field is auto-unboxed into the hash, matching its role in equals.
      result = 31 * result + decimals;
      return result;
   }

   /**
    * Sums the unscaled long values, with no rescaling to a common scale: PLUS adds and MINUS
    * subtracts. Entries with a null value or any other aggregation type are ignored. Example:
    * +1250 and -250 with element decimals 2 give 1000 at scale 4, and an empty list gives 0 at
    * that scale.
    */
   FormattedNumber computeTotal(final InstanceDocumentValueManager targetManager, final ValueEntryElement element) {
      long res = 0l;
      // This local shadows the field, so the result's scale, two above this value, follows the
      // element's setting and not the container's.
      int decimals = InstanceDocumentEditorUtil.getDecimals(targetManager, element);
      for (final InstanceDocumentEditorSingleItemPercentageEntry entry : entries) {
         if (entry.getCalculationValue() != null) {
            PercentageNumber value = entry.getCalculationValue();
            if (entry.getAggregationType() == AggregationType.PLUS) {
               res += value.longValue();
            } else if (entry.getAggregationType() == AggregationType.MINUS) {
               res -= value.longValue();
            }
         }
      }
      return new PercentageNumber(res, decimals + 2, false, false);
   }

}
