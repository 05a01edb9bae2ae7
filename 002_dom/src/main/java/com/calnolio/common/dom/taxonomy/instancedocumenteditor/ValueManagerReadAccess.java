package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DetailOutlineValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.additionalchildren.AdditionalChildrenValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorDetailOutlineEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only view onto an InstanceDocumentValueManager. Each query resolves the key to its entry
 * and answers with a fixed fallback when no entry exists, so callers need not null-check entries
 * themselves.
 */
public class ValueManagerReadAccess {

  private final InstanceDocumentValueManager valueManager;
  private final DetailRowKeyCache rowKeyCache;

  ValueManagerReadAccess(final InstanceDocumentValueManager valueManager) {
    this.valueManager = valueManager;
    rowKeyCache = new DetailRowKeyCache();
  }
  
  /**
   * A key with no entry behind it counts as empty.
   */
  public boolean isEmpty(final ValueKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    return valueEntryToRead == null || valueEntryToRead.isEmpty();
  }

  /**
   * T is chosen by the caller and the cast is unchecked. A wrong type only fails where the result
   * is assigned.
   */
  public <T> T getDisplayValue(final ValueKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    return valueEntryToRead != null ? (T) valueEntryToRead.getDisplayValue(this.valueManager, key.getValueEntryElement(this.valueManager.getTaxonomyCache())) : null;
  }

  public <T> T getDisplayValueForExplorerColumn(final ValueKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    return valueEntryToRead != null ? (T) valueEntryToRead.getDisplayValueForExplorerColumn(this.valueManager, key.getValueEntryElement(this.valueManager.getTaxonomyCache())) : null;
  }

  public String getDebitCredit(final ValueKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    return valueEntryToRead != null ? valueEntryToRead.getDebitCredit(this.valueManager, key.getValueEntryElement(this.valueManager.getTaxonomyCache())) : null;
  }

  public <T> T getCalculationValue(final ValueKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    return valueEntryToRead != null ? (T) valueEntryToRead.getCalculationValue(this.valueManager, key.getValueEntryElement(this.valueManager.getTaxonomyCache())) : null;
  }

  public <T> T getFormulaValue(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    return valueEntryToRead != null ? (T) valueEntryToRead.getFormulaValue(this.valueManager, key.getConceptElement(this.valueManager.getTaxonomyCache())) : null;
  }

  @NotNull
  public String getStringCalculationValue(final ValueKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    // A missing entry gives an empty string, keeping the NotNull contract.
    return valueEntryToRead != null ? valueEntryToRead.getStringCalculationValue(this.valueManager, key.getValueEntryElement(this.valueManager.getTaxonomyCache())) : "";
  }

  @NotNull
  public String getStringDisplayValue(final ValueKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    return valueEntryToRead != null ? valueEntryToRead.getStringDisplayValue(this.valueManager, key.getValueEntryElement(this.valueManager.getTaxonomyCache())) : "";
  }

  public long getLongValue(final ValueKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    // A missing entry reads as 0.
    return valueEntryToRead != null ? valueEntryToRead.getLongValue(this.valueManager, key.getValueEntryElement(this.valueManager.getTaxonomyCache())) : 0L;
  }

  public List<LNCellFormat> getCellFormatList(final FieldKey key, final boolean isCellEditMode) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if(valueEntryToRead instanceof InstanceDocumentValueEntry) {
      return ((InstanceDocumentValueEntry) valueEntryToRead).getCellFormatList(this.valueManager, key.getConceptElement(this.valueManager.getTaxonomyCache()), isCellEditMode);
    }
    // Only value entries carry cell formats. Every other case gets an immutable empty list.
    return Collections.emptyList();
  }

  public InstanceDocumentValueEditor createValueEditor(final FieldKey key) {
    return createValueEditor(key, null);
  }

  public InstanceDocumentValueEditor createValueEditor(final FieldKey key, final CubeContext context) {
    // Editors are built from the write entry, while every other method here reads from the read
    // entry.
    final InstanceDocumentEntry valueEntryToWrite = key.getValueEntryToWrite(this.valueManager);
    if(valueEntryToWrite instanceof DetailOutlineValueEntry) {
      return ((DetailOutlineValueEntry) valueEntryToWrite).createValueEditor(this.valueManager, key, context);
    } else if(valueEntryToWrite instanceof MultiDimensionalValueEntry) {
      return ((MultiDimensionalValueEntry) valueEntryToWrite).createValueEditor(this.valueManager, key, context);
    }
    // Any other entry reaching this point must be an InstanceDocumentValueEntry. A null or
    // differently typed write entry fails here rather than returning null.
    return ((InstanceDocumentValueEntry) valueEntryToWrite).createValueEditor(this.valueManager, key);
  }

  public Iterator<List<UUID>> getMultiDimIterator(final FieldKey key) {
    // A read-only manager yields no dimension keys at all, even when multi-dimensional entries
    // exist.
    if(this.valueManager.isReadonly()) {
      return Collections.emptyIterator();
    }
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if(valueEntryToRead instanceof MultiDimensionalValueEntry) {
      return new DimensionKeyIterator(((MultiDimensionalValueEntry) valueEntryToRead).getValueEntryList());
    }
    return Collections.emptyIterator();
  }

  public boolean getIsSendData(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return false;
    }
    if( valueEntryToRead instanceof ValuePerAccountValueEntry) {
      return ((ValuePerAccountValueEntry) valueEntryToRead).isSendData();
    }
    // A missing entry means false, but an existing entry of another type is rejected with an
    // exception.
    throw new IllegalArgumentException("snh - entry is no value per account entry");
  }

  public List<FieldKey> getMultiDimKeys(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null) {
      return Collections.emptyList();
    }
    if(valueEntryToRead instanceof MultiDimensionalValueEntry) {
      final List<FieldKey> fieldKeyList = new ArrayList<>();
      for (final InstanceDocumentEditorMultiDimEntry dimensionEntry : (List<InstanceDocumentEditorMultiDimEntry>) ((MultiDimensionalValueEntry) valueEntryToRead).getValueEntryList()) {
        final List<UUID> dimensionKey = dimensionEntry.getDimensionKey();
        // Each derived key keeps the parent's concept and child filter and swaps in one dimension
        // key, in the order of the entry list.
        fieldKeyList.add(InstanceDocumentValueManager.createFieldKey(key.getConceptElementUUID(), key.getAccountChildFilter(), dimensionKey));
      }
      return fieldKeyList;
    }
    // A non-null entry that is not multi-dimensional is rejected. Only a missing entry yields the
    // empty list.
    throw new IllegalArgumentException("snh - is not a multi dim entry");
  }

  public int getDetailOutlineRowCount(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null) {
      return 0;
    }
    if(valueEntryToRead instanceof DetailOutlineValueEntry) {
      return ((DetailOutlineValueEntry) valueEntryToRead).getValueEntryList().size();
    }
    else if (valueEntryToRead instanceof MultiDimensionalValueEntry && key.getConceptElement(this.valueManager.getTaxonomyCache()).getDetailOutline() != null) {
      int i = 0;
      for (final InstanceDocumentEditorMultiDimEntry dimensionEntry : (List<InstanceDocumentEditorMultiDimEntry>) ((MultiDimensionalValueEntry) valueEntryToRead).getValueEntryList()) {
        final InstanceDocumentValueEntry valueEntry = dimensionEntry.getValueEntry();
        if( valueEntry != null ) {
          // In a multi-dimensional concept with a detail outline, every non-null dimension value
          // entry is expected to be a DetailOutlineValueEntry, and the cast fails otherwise.
          // Dimensions without a value entry add nothing; three dimensions holding 3 rows, no
          // entry and 2 rows give 5.
          i = i + ((DetailOutlineValueEntry)valueEntry).getValueEntryList().size();
        }
      }
      return i;
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  /**
   * Caching is switched on and off per key. Rows for keys left inactive are handled by the cache's
   * own rules.
   */
  public void activateDetailRowKeyCaching(final FieldKey key) {
    this.rowKeyCache.activate(key);
  }

  public void deactivateDetailRowKeyCaching(final FieldKey key) {
    this.rowKeyCache.deactivate(key);
  }

  /**
   * Drops cached row keys for the whole concept, so they are rebuilt on the next request.
   */
  void clearDetailRowKeys(final UUID conceptUUID) {
    this.rowKeyCache.invalidate(conceptUUID);
  }

  /**
   * Row keys come from the cache, which builds them from the manager when needed.
   */
  public List<FieldKey> getOrCreateDetailRowKeys(final FieldKey parentKey) {
      return this.rowKeyCache.getRowKeys(parentKey, this.valueManager);
  }

  @NotNull
  public List<AccountChildKey> getAccountChildKeys(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead instanceof AdditionalChildrenValueEntry) {
      // Concepts that are not plain fields take their child keys straight from the entry.
      if (key.getConceptElement(this.valueManager.getTaxonomyCache()).getFieldType() != FieldType.FIELD) {
        return ((AdditionalChildrenValueEntry) valueEntryToRead).getAccountChildrenKeys();
      }

      // For plain FIELD concepts the child keys come from the entry cache, not from the entry. On
      // a miss the keys are loaded once and read again. If they are still missing the caller gets
      // an empty list, never null.
      List<AccountChildKey> accountChildKeys = this.valueManager.getEntryCache().getAccountChildKeys(key, this.valueManager.getTaxonomyCache());
      if (accountChildKeys == null) {
        this.valueManager.getEntryCache().loadAccountChildKeys(key);
        accountChildKeys = this.valueManager.getEntryCache().getAccountChildKeys(key, this.valueManager.getTaxonomyCache());
      }
      return accountChildKeys != null ? accountChildKeys : Collections.<AccountChildKey>emptyList();
    }
    return Collections.emptyList();
  }
  
  public String getDetailText(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    // The detail getters below share one contract. A missing entry gives null and any entry that
    // is not a detail outline entry throws.
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getText();
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public InstanceDocumentCurrency getDetailTransactionCurrency(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getTransactionCurrency();
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public FormattedNumber getDetailTransactionCurrencyCalculationValue(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getTransactionCurrencyCalculationValue();
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public FormattedNumber getDetailTransactionCurrencyDisplayValue(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getTransactionCurrencyDisplayValue(key.getConceptElement(this.valueManager.getTaxonomyCache()));
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public String getDetailTransactionCurrencyDebitCredit(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getTransactionCurrencyDebitCredit(key.getConceptElement(this.valueManager.getTaxonomyCache()));
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public String getDetailAccountCode(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getAccountCode();
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public String getDetailAccountName(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getAccountName();
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public String getDetailShareholderID(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getShareholderID();
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public Name getDetailReconciliationID(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      return null;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getReconciliationID();
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }
  
  public Date getDetailDate(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if (valueEntryToRead == null ) {
      // A missing entry gives Date.NIL rather than null, so callers can compare dates without a
      // null check.
      return Date.NIL;
    }
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getDate();
    }
    throw new IllegalArgumentException("snh - entry has no detail outline");
  }

  /**
   * Unlike the other detail getters, a non-detail entry returns null here instead of throwing.
   */
  public Object getDetailAggregationtype(final FieldKey key) {
    final InstanceDocumentEntry valueEntryToRead = key.getValueEntryToRead(this.valueManager);
    if( valueEntryToRead instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) valueEntryToRead).getAggregationType();
    }
    return null;
  }

  public int getIndexOfTransactionCurrency(final FieldKey key, @Nullable final InstanceDocumentCurrency currency) {
    final InstanceDocumentEntry valueEntry = key.getValueEntryToRead(this.valueManager);
    if( valueEntry instanceof ValuePerTransactionValueEntry) {
      final List<InstanceDocumentEditorValuePerTransactionEntry> valueEntryList = ((ValuePerTransactionValueEntry) valueEntry).getValueEntryList();
      final int cnt = valueEntryList.size();
      for(int i = 0; i < cnt; i++) {
        // Objects.equals lets a null currency match an entry whose transaction currency is null.
        // The first match wins, and -1 means no match or no per-transaction entry.
        if( Objects.equals(valueEntryList.get(i).getTransactionCurrency(), currency) ) {
          return i;
        }
      }
    }
    return -1;
  }

  public int getRowCount(final TableElement table) {
    // The row list is created on demand, so counting rows for an unknown table still registers a
    // list for it.
    return this.valueManager.getOrCreateRowList(table.getUUID()).size();
  }

  public boolean isEmptyRow(final UUID tableUUID,final int rowIndex) {
    final List<TaxonomyTableValueRow> rowList = this.valueManager.getOrCreateRowList(tableUUID);
    // An index at or past the end counts as an empty row instead of failing. A negative index
    // still reaches get and throws.
    return rowList == null || rowList.size() <= rowIndex || rowList.get(rowIndex).isEmpty();
  }

  /**
   * Walks the multi-dimensional entries in list order and hands out only their dimension keys.
   */
  public static class DimensionKeyIterator implements Iterator<List<UUID>> {
    private final Iterator<InstanceDocumentEditorMultiDimEntry> entryIterator;

    public DimensionKeyIterator(final List<InstanceDocumentEditorMultiDimEntry> entryList) {
      this.entryIterator = entryList.iterator();
    }

    @Override
    public boolean hasNext() {
      return this.entryIterator.hasNext();
    }

    @Override
    public List<UUID> next() {
      final InstanceDocumentEditorMultiDimEntry nextEntry = this.entryIterator.next();
      return nextEntry.getDimensionKey();
    }

    @Override
    public void remove() {
      // Removal is refused, so iterating never changes the entry list.
      throw new UnsupportedOperationException("snh- dont use remove on this iterator");
    }
  }
}
