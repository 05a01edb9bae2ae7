/*
 * Holds the single-document sub-entries of one value, each of which can carry its own transaction
 * currency, and merges in sub-entries copied from other value entries. createNewEntry, the
 * constructors and mergeEntriesWithSameID add sub-entries through addAccountEntry. combine walks a
 * copied single-document or multi-dimensional entry and hands each sub-entry to
 * addOrCombineSubEntry. Depending on the target manager, that method adds either a copy built by
 * prepareForCombine or the original object. getAndRemoveValueEntriesByReconciliationID and
 * removeAll take sub-entries back out, and both list getters expose the same live list.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.AbstractDetailOutlineEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.SingleDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * container for value entries that can have multiple per transaction currencies
 */
public class SingleDocumentValueEntry extends AbstractAdditionalChildrenValueEntry<InstanceDocumentEditorSingleDocumentEntry, InstanceDocumentEditorSingleDocumentEntry> implements InstanceDocumentTransactionCurrencyValueEntry {

   private static final long serialVersionUID = 7830728151391597667L;

   /**
    * Live list of sub-entries. Both list getters return this same object, so anything a caller
    * adds to or removes from their result changes this container directly, as the second branch of
    * addOrCombineSubEntry does.
    */
   private final List<InstanceDocumentEditorSingleDocumentEntry> entries = new ArrayList<InstanceDocumentEditorSingleDocumentEntry>();

   /**
    * Currency given to each entry made by createNewEntry. It takes no part in equals or hashCode.
    */
   @NotNull
   private final InstanceDocumentCurrency currency;

   public SingleDocumentValueEntry(@NotNull InstanceDocumentCurrency currency) {
      this(currency, Collections.<InstanceDocumentEditorSingleDocumentEntry>emptyList());
   }

   /**
    * Each given entry goes through addAccountEntry one at a time, in list order, rather than
    * through a bulk add. An empty list leaves the container empty, which the one-argument
    * constructor relies on.
    */
   public SingleDocumentValueEntry(@NotNull InstanceDocumentCurrency currency, final List<InstanceDocumentEditorSingleDocumentEntry> valueEntries) {
      this.currency = currency;
      for (InstanceDocumentEditorSingleDocumentEntry entry : valueEntries) {
         addAccountEntry(entry);
      }
   }

   @NotNull
   public Data getTypeData() {
      return DetailOutlineEnum.SINGLE_DOCUMENT.getNameData();
   }

   @Override
   public AbstractDetailOutlineEditor createValueEditor(final InstanceDocumentValueManager instanceDocumentValueManager, final FieldKey key, final CubeContext context) {
      return SingleDocumentValueEditor.create(instanceDocumentValueManager, key, context);
   }

   @Override
   @NotNull
   public List<InstanceDocumentEditorSingleDocumentEntry> getEntryValuePerTransactionCurrencyContainerList() {
      return entries;
   }

   @Override
   @NotNull
   public List<InstanceDocumentEditorSingleDocumentEntry> getValueEntryList() {
      return entries;
   }

   /**
    * Builds a sub-entry with this container's currency, a NIL name and the given account key, then
    * adds and returns it. A null key adds nothing and returns null, and createEntry discards the
    * result either way.
    */
   public InstanceDocumentEditorSingleDocumentEntry createNewEntry(final AccountChildKey accountChildKey) {
      if (accountChildKey != null) {
         InstanceDocumentEditorSingleDocumentEntry result = new InstanceDocumentEditorSingleDocumentEntry(currency, Name.NIL, accountChildKey);
         addAccountEntry(result);
         return result;
      }
      return null;
   }

   @Override
   public void createEntry(final AccountChildKey accountChildKey) {
      createNewEntry(accountChildKey);
   }

   @Override
   public boolean isEmpty() {
      return entries.isEmpty();
   }

   /**
    * Turns the display value into text, giving an empty string rather than null when there is no
    * value.
    */
   @Override
   public String getStringCalculationValue(final InstanceDocumentValueManager instanceDocumentValueManager, final ValueEntryElement element) {
      FormattedNumber value = getDisplayValue(instanceDocumentValueManager, element);
      return value  == null ? "" : value.toString();
   }

   /**
    * Collects the distinct transaction currencies over all sub-entries. Repeats collapse in the
    * set, and an empty container gives an empty set.
    */
   @Override
   public Set<InstanceDocumentCurrency> getAllUsedTransactionCurrencies() {
      Set<InstanceDocumentCurrency> res = new HashSet<InstanceDocumentCurrency>();
      for (InstanceDocumentEditorValuePerTransactionEntry entry : entries) {
         res.add(entry.getTransactionCurrency());
      }
      return res;
   }

   /**
    * Copies the sub-entry under its original key if it has one, else under the copy key, and
    * stamps the copy with the requested aggregation type in place of its own. A key that carries
    * an account child filter raises an IllegalStateException, so copies made here are only ever
    * keyed without one.
    */
   @Override
   public InstanceDocumentEditorSingleDocumentEntry prepareForCombine(final InstanceDocumentEditorSingleDocumentEntry subEntry,
                                                            final InstanceDocumentValueManager targetManager, final FieldKey targetKey,
                                                            final FieldKey copyEntryKey, final AggregationType aggregationType) {

      final FieldKey key = subEntry.getOriginalKey() == null ? copyEntryKey : subEntry.getOriginalKey();
      if (key.getAccountChildFilter() != null) {
         throw new IllegalStateException("snh - original has Accountcode");
      }
      InstanceDocumentEditorSingleDocumentEntry newEntry = new InstanceDocumentEditorSingleDocumentEntry(key, subEntry);
      newEntry.setAggregationType(aggregationType);
      return newEntry;
   }

   @Override
   public int addOrCombineSubEntry(final InstanceDocumentEditorSingleDocumentEntry subEntry,
                                                            final InstanceDocumentValueManager targetManager, final FieldKey targetKey,
                                                            final FieldKey copyEntryKey, final AggregationType aggregationType) {
      // When the target key carries an account child filter, the sub-entry must match both its
      // account code and its account name. Either mismatch returns -1 and nothing is added.
      // Example: a filter with code 4000 and name Rent against a sub-entry with code 4000 and name
      // Lease gives -1.
      AccountChildKey targetAdditionalAccountChildKey = targetKey.getAccountChildFilter();
      if (targetAdditionalAccountChildKey != null) {
         if (!Util.equals(targetAdditionalAccountChildKey.getAccountCode(), subEntry.getAccountCode())) {
            return -1;
         }
         if (!Util.equals(targetAdditionalAccountChildKey.getAccountName(), subEntry.getAccountName())) {
            return -1;
         }
      }
      // With additional-children updating on, a prepared copy is added through addAccountEntry.
      // Otherwise the caller's own sub-entry object is appended as is, keeping its original key
      // and aggregation type. Both branches return the list size minus one.
      if (targetManager.isUpdateAdditionalChildrenInformation()){
         final InstanceDocumentEditorSingleDocumentEntry newSubEntry = prepareForCombine(subEntry, targetManager, targetKey, copyEntryKey, aggregationType);
         addAccountEntry(newSubEntry);
         return getValueEntryList().size() - 1;
      } else {
         final List<InstanceDocumentEditorSingleDocumentEntry> valueEntryList = getValueEntryList();
         valueEntryList.add(subEntry);
         return valueEntryList.size() - 1;
      }
   }

   @Override
   public boolean combine(final InstanceDocumentValueManager targetManager, final TaxonomyDependencyCache targetTaxonomyDependencyCache, final FieldKey targetKey,
            final TaxonomyDependencyCache copyEntryTaxonomyDependencyCache, final InstanceDocumentValueEntry copyValueEntry, final FieldKey copyEntryKey, final AggregationType aggregationType) {
      // For a single-document source, each sub-entry gets a copy key that keeps the source's
      // concept, filter and dimension key and adds the entry's position. Three source entries are
      // passed with indexes 0, 1 and 2. A -1 from a filter mismatch is ignored, so such entries
      // are skipped and the method still returns true.
      if (copyValueEntry instanceof SingleDocumentValueEntry) {
         SingleDocumentValueEntry newSingleDocumentValue = (SingleDocumentValueEntry) copyValueEntry;
         List<InstanceDocumentEditorSingleDocumentEntry> copySingleDocumentEntryList = newSingleDocumentValue.getValueEntryList();
         for (int i = 0; i < copySingleDocumentEntryList.size(); i++) {
            InstanceDocumentEditorSingleDocumentEntry copySingleDocumentEntry = copySingleDocumentEntryList.get(i);
            final FieldKey newCopyEntryKey = InstanceDocumentValueManager.createFieldKey(copyEntryKey.getConceptElementUUID(),copyEntryKey.getAccountChildFilter(), copyEntryKey.getDimensionKey(), i);
            addOrCombineSubEntry(copySingleDocumentEntry, targetManager, targetKey, newCopyEntryKey, aggregationType);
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

   /**
    * Pulls out every sub-entry whose reconciliation ID and transaction currency both match,
    * rewriting each on the way. The reconciliation ID and local currency are always replaced,
    * while the transaction currency is replaced only when a new one is given. The returned list
    * holds those same, now changed, objects.
    */
   @Override
   public List<InstanceDocumentEditorSingleDocumentEntry> getAndRemoveValueEntriesByReconciliationID(final @NotNull Name reconciliationIDToSearch, @NotNull final Name reconciliationIDToChange, final InstanceDocumentCurrency transactionCurrencyToSearch, final InstanceDocumentCurrency newTransactionCurrency, final InstanceDocumentCurrency newLocalCurrency) {
      final List<InstanceDocumentEditorSingleDocumentEntry> result = new ArrayList<InstanceDocumentEditorSingleDocumentEntry>();
      final Iterator<InstanceDocumentEditorSingleDocumentEntry> it = entries.iterator();
      while (it.hasNext()) {
         final InstanceDocumentEditorSingleDocumentEntry entry = it.next();
         if (entry.getReconciliationID().equals(reconciliationIDToSearch) && Util.equals(entry.getTransactionCurrency(), transactionCurrencyToSearch)) {
            result.add(entry);
            entry.setReconciliationID(reconciliationIDToChange);
            entry.setLocalCurrency(newLocalCurrency);
            if (newTransactionCurrency != null) {
               entry.setTransactionCurrency(newTransactionCurrency);
            }
            // Removing through the iterator lets matched entries leave the list during the loop
            // without a ConcurrentModificationException.
            it.remove();
         }
      }
      return result;
   }
   /**
    * merges all entries that have the same reconciliationID and the same currency
    */
   public void mergeEntriesWithSameID() {
      // Keys each entry by its reconciliation ID text followed by its currency ID, or by the ID
      // alone when it has no currency. The first entry for each key survives, and later ones are
      // added into it with PLUS, while the LinkedHashMap keeps first-seen order. Example: [A(R1,
      // EUR), B(R1, USD), C(R1, EUR)] becomes [A holding C's values too, B].
      Map<String, InstanceDocumentEditorSingleDocumentEntry> idToEntryMap = new LinkedHashMap<String, InstanceDocumentEditorSingleDocumentEntry>();
      for (InstanceDocumentEditorSingleDocumentEntry entry : entries) {
         InstanceDocumentCurrency currency = entry.getTransactionCurrency();
         String id = entry.getReconciliationID().stringValue() + (currency == null ? "" : currency.getCurrencyID());
         InstanceDocumentEditorSingleDocumentEntry mappedEntry = idToEntryMap.get(id);
         if (mappedEntry == null) {
            idToEntryMap.put(id, entry);
         } else {
            mappedEntry.addValues(entry, AggregationType.PLUS);
         }
      }
      // The list is cleared only after the whole pass, so the loop above never walks a list that
      // is being changed. The surviving entries then go back in through addAccountEntry.
      entries.clear();
      for (InstanceDocumentEditorSingleDocumentEntry entry : idToEntryMap.values()) {
         addAccountEntry(entry);
      }
   }

   /** removes the given entries */
   public void removeAll(final List<InstanceDocumentEditorSingleDocumentEntry> entryList) {
      // Removes every sub-entry equal to any member of the given list, relying on the sub-entries'
      // own equals.
      entries.removeAll(entryList);
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final SingleDocumentValueEntry that = (SingleDocumentValueEntry) o;
      // Equality and hashCode depend on the sub-entry list alone. Two containers with different
      // currencies but equal entries therefore compare equal.
      if (!entries.equals(that.entries)) return false;
      return true;
   }

   @Override
   public int hashCode() {
      return entries.hashCode();
   }
}
