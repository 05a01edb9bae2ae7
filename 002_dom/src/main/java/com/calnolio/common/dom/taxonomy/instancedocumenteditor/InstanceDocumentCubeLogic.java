/*
 * Computes derived value entries for an instance document: sums across table columns and rows, and
 * the value of a concept field for a given dimension key. For fields, getFieldValueEntry fetches
 * the element's entry from the value manager shared by the instance methods. Untyped and
 * multiple-choice fields only pick a matching multi-dimensional sub-entry from that entry. Other
 * fields get a new entry, built by evaluating a formula, by aggregating child concepts or stored
 * sub-entries, or by following a reference. When the base entry has a known decimal count,
 * aggregation first finds the largest decimal count among its inputs, accumulates at that
 * precision and then adds the result into the base entry. The static table helpers add long cell
 * values and wrap the total in an entry chosen by the column's data type.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.table.SumColumnContainer;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentDecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;
import com.calnolio.lisa.util.PercentageNumber;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

public class InstanceDocumentCubeLogic {
    /**
     * Manager passed in at construction; instance methods read the taxonomy cache and look up or
     * create entries through it.
     */
    private final InstanceDocumentValueManager valueManager;

    InstanceDocumentCubeLogic(InstanceDocumentValueManager valueManager) {
        this.valueManager = valueManager;
    }

    public InstanceDocumentValueEntry generateTableSumColumnValueEntry(TaxonomyTableValueRow tableValueRow,
                                                                       InstanceDocumentValueManager valueManager,
                                                                       final TableColumnElement tableColumnElement) {
        // Sums one row over the sum column's relevant columns that are TableColumnElements with
        // the same data type as this column; the parameter valueManager, not the field, is used,
        // and a missing cell adds 0.
        SumColumnContainer sumColumnContainer = (SumColumnContainer) tableColumnElement.getColumnContainer();
        Iterator<?> relevantColumnsIterator = new IteratorUtil.FilterIterator<AbstractDOMNode>(sumColumnContainer.getRelevantColumns()) {
            @Override
            public boolean accept(AbstractDOMNode columnElement) {
                if (columnElement instanceof TableColumnElement) {
                    return Util.equals(((TableColumnElement) columnElement).getDataType(), tableColumnElement.getDataType());
                }
                return false;
            }
        };
        long sum = 0L;
        DataType dataType = sumColumnContainer.getDataType();
        while (relevantColumnsIterator.hasNext()) {
            TableColumnElement relevantColumnElement = (TableColumnElement) relevantColumnsIterator.next();
            int desiredDecimalDigits = InstanceDocumentEditorUtil.getDecimals(valueManager, tableColumnElement);
            InstanceDocumentValueEntry entry = tableValueRow.getValueEntryToRead(valueManager, relevantColumnElement);
            int entryDecimalDigits = InstanceDocumentEditorUtil.getDecimals(valueManager, entry);
            // For percent sums each entry's decimal count is lowered by two before conversion, so
            // an entry with 4 decimals is converted as if it had 2.
            if (dataType == DataType.PERCENT) {
                entryDecimalDigits -= 2;
            }
            // Each long value is converted from the entry's decimal count to this column's before
            // it is added, so columns with different precisions can be summed.
            sum += MathUtil.convert(entry == null ? 0L :
                            entry.getLongValue(valueManager, tableColumnElement),
                    entryDecimalDigits, desiredDecimalDigits);
        }
        int decimals = InstanceDocumentFormulaUtil.getMinDecimals(valueManager, tableColumnElement);
        // The total is wrapped with the column's minimum decimals; a data type other than percent,
        // local currency or decimal number yields null.
        return createValueEntry(sum, dataType, decimals);
    }

    public static InstanceDocumentValueEntry getValueEntryForTableTotalRow(List<TaxonomyTableValueRow> valueRows,
                                                                           InstanceDocumentValueManager valueManager,
                                                                           final TableColumnElement valueColumnElement) {
        // Adds one column's long values over all given rows, with missing cells counted as 0; an
        // empty row list gives a zero-valued entry for the types createValueEntry handles.
        DataType dataType = valueColumnElement.getDataType();
        int decimalDigits = InstanceDocumentFormulaUtil.getMinDecimals(valueManager, valueColumnElement);
        long value = 0;
        for (TaxonomyTableValueRow valueRow : valueRows) {
            InstanceDocumentValueEntry cellEntry = valueRow.getValueEntryToRead(valueManager, valueColumnElement);
            value += cellEntry == null ? 0 :
                    cellEntry.getLongValue(valueManager, valueColumnElement);
        }
        return createValueEntry(value, dataType, decimalDigits);
    }

    public static InstanceDocumentValueEntry getValueEntryForTableForEachRow(
            TaxonomyTableValueRow valueRow, InstanceDocumentValueManager valueManager,
            final TableColumnElement valueColumnElement) {


        // Number columns get a new entry holding the row's value, which is 0 when the row or the
        // cell is missing; other columns return the stored cell entry itself, or an empty entry
        // built from the column when there is none.
        DataType dataType = valueColumnElement.getDataType();
        if (dataType.getGroup() == DataType.DataTypeGroup.NUMBER) {
            int decimalDigits = InstanceDocumentFormulaUtil.getMinDecimals(valueManager, valueColumnElement);
            long value = 0;
            if (valueRow != null) {
                InstanceDocumentValueEntry cellEntry = valueRow.getValueEntryToRead(valueManager, valueColumnElement);
                value += cellEntry == null ? 0 :
                        cellEntry.getLongValue(valueManager, valueColumnElement);
            }
            return createValueEntry(value, dataType, decimalDigits);
        }
        InstanceDocumentValueEntry entry = null;
        if (valueRow != null) {
            entry = valueRow.getValueEntryToRead(valueManager, valueColumnElement);
        }
        if (entry == null) {
            entry = InstanceDocumentEditorUtil.createValueEntryFromColumn(valueColumnElement);
        }
        return entry;
    }

    private static InstanceDocumentValueEntry createValueEntry(long value, DataType dataType, int decimalDigits) {
        // Maps the three numeric data types to their entry classes, wrapping the long with the
        // given decimals; any other type, including null, returns null.
        InstanceDocumentValueEntry entry = null;
        if (dataType == DataType.PERCENT) {
            entry = new PercentageValueEntry(new PercentageNumber(value, decimalDigits, false, false));
        } else if (dataType == DataType.VALUE_IN_LOCAL_CURRENCY) {
            entry =
                    new LocalCurrencyValueEntry(new FormattedNumber(value, decimalDigits, false));
        } else if (dataType == DataType.DECIMAL_NUMBER) {
            entry = new DecimalValueEntry(new FormattedNumber(value, decimalDigits, false));
        }
        return entry;
    }

    InstanceDocumentValueEntry getFieldValueEntry(FieldDataTypeContainer fdtc, List<UUID> dimensionKey) {
        // Computes a field's value for one dimension key; a null key means the field without
        // dimensions.
        return buildFieldValueEntry(fdtc, dimensionKey);
    }

    <T> InstanceDocumentValueEntry aggregateDecimalEntries(Iterator<T> iter,
                                                           Function<T, InstanceDocumentValueEntry> valueEntryBuilder,
                                                           FieldKey baseEntryKey,
                                                           InstanceDocumentValueEntry baseValueEntry,
                                                           Function<T, FieldKey> entryKeyFunction,
                                                           Function<T, AggregationType> aggregationTypeFunction) {
        // Only a decimal entry with known decimals takes this path: all inputs are built once and
        // cached in a map while the largest decimal count is found, starting from the element's;
        // for element 2 and inputs with 0 and 4 decimals, 4 is used.
        if (baseValueEntry instanceof  InstanceDocumentDecimalValueEntry
                && ((InstanceDocumentDecimalValueEntry) baseValueEntry).getDecimals() != null) {
            TaxonomyDependencyCache dependencyCache = valueManager.getTaxonomyCache();
            ConceptElement element = baseEntryKey.getValueEntryElement(dependencyCache);
            int minDecimals = InstanceDocumentEditorUtil.getDecimals(valueManager, element);
            // A negative decimal count from the element is raised to 0 as the starting value.
            minDecimals = minDecimals >= 0 ? minDecimals : 0;
            Map<T, InstanceDocumentValueEntry> parsedEntries = new HashMap<>();
            while (iter.hasNext()) {
                T entryParam = iter.next();
                InstanceDocumentValueEntry localValueEntry = valueEntryBuilder.apply(entryParam);
                parsedEntries.put(entryParam, localValueEntry);
                int entryDecimals = InstanceDocumentEditorUtil.getDecimals(valueManager, localValueEntry);
                if (minDecimals < entryDecimals) {
                    minDecimals = entryDecimals;
                }
            }
            // A separate accumulator at that precision gets all inputs, and only the finished
            // total is added into the base entry.
            InstanceDocumentValueEntry localBaseValueEntry = createAggregateEntry(
                    baseEntryKey.getValueEntryElement(dependencyCache), baseValueEntry, minDecimals);
            // The map serves as the builder here, so each input is built only once even though it
            // was already needed for the decimal scan.
            localBaseValueEntry = combineEntries(parsedEntries.keySet().iterator(),
                    (Function<T, InstanceDocumentValueEntry>) parsedEntries::get,
                    baseEntryKey, localBaseValueEntry,
                    entryKeyFunction, aggregationTypeFunction);
            // The accumulated total enters the base entry with PLUS under the base key.
            baseValueEntry.combine(valueManager, dependencyCache, baseEntryKey, dependencyCache,
                    localBaseValueEntry, baseEntryKey, AggregationType.PLUS);
        } else {
            // Without known decimals, inputs are combined directly into the base entry at its own
            // precision.
            baseValueEntry = combineEntries(iter, valueEntryBuilder, baseEntryKey, baseValueEntry, entryKeyFunction,
                    aggregationTypeFunction);
        }
        return baseValueEntry;
    }

    private InstanceDocumentValueEntry buildFieldValueEntry(FieldDataTypeContainer fdtc, List<UUID> dimensionKey) {
        ConceptElement element = fdtc.getValueEntryElement(valueManager.getTaxonomyCache());
        // The element's stored entry serves as the base for both selection and aggregation.
        InstanceDocumentValueEntry baseEntry = valueManager.getOrCreateValueEntry(element);
        DataType dataType = element.getDataType();
        if (dataType == null || dataType == DataType.MULTIPLE_CHOICE) {
            // untyped and multiple choice fields are only selected, not aggregated
            return selectRelevantEntry(element, dimensionKey, baseEntry);
        } else {
            return createDimensionalEntry(fdtc, dimensionKey, baseEntry);
        }
    }

    private InstanceDocumentValueEntry createDimensionalEntry(FieldDataTypeContainer fdtc,
                                                              List<UUID> dimensionKey,
                                                              InstanceDocumentValueEntry existingEntry) {
        ConceptElement element = fdtc.getValueEntryElement(valueManager.getTaxonomyCache());
        // Without a dimension key, a new entry for the element is made and the stored entry is
        // added into it with PLUS, so the result is a separate entry from the stored one.
        if (dimensionKey == null) {
            InstanceDocumentValueEntry returnEntry = valueManager.createValueEntry(fdtc.getValueEntryElement(valueManager.getTaxonomyCache()));
            returnEntry.combine(valueManager, valueManager.getTaxonomyCache(),
                    InstanceDocumentValueManager.createFieldKey(fdtc.getConceptElementUUID(), fdtc.getChildKey()),
                    valueManager.getTaxonomyCache(),
                    existingEntry,
                    InstanceDocumentValueManager.createFieldKey(fdtc.getConceptElementUUID()),
                    AggregationType.PLUS);
            return returnEntry;
        }
        // Counts formula dimensions in the key: [f1, d2] gives 1, while [f1, f2] gives 2 and the
        // method returns null.
        byte formulaDimCount = 0;
        for (UUID dimensionUUID : dimensionKey) {
            DimensionElementElementInterface dimension = valueManager.getTaxonomyCache().getDimensionElementForUUID(dimensionUUID);
            if (dimension instanceof FormulaDimensionElementElement) {
                formulaDimCount++;
            }
        }
        if (formulaDimCount > 1) {
            return null;
        }
        InstanceDocumentValueEntry baseEntry;
        if (formulaDimCount == 1) {
            // a formula that is executed within a multi-dim domain
            assert existingEntry instanceof MultiDimensionalValueEntry;
            baseEntry = InstanceDocumentCalculator.createFormulaDimensionValueEntry(valueManager, dimensionKey, fdtc);
        } else {
            // retrieve or calculate the underlying concept/account/dimension entry
            if (element.getFieldType().isFormula()) {
                // Formula concepts are computed from the dimension key rather than read from
                // stored entries.
                baseEntry = InstanceDocumentCalculator.createConceptValueEntryForUUIDs(valueManager, dimensionKey, element);
            } else if (element.getFieldType() == FieldType.POSITION || element.getFieldType() == FieldType.SUM) {
                // Each relevant child concept is evaluated recursively with the same dimension key
                // and combined with that child's aggregation type; every child is keyed with this
                // field's concept, filter and dimension key.
                baseEntry =
                        aggregateEntries(element.getRelevantConceptElementsForCalculation(),
                        element1 -> valueManager.getFieldValueEntry(new FieldDataTypeContainer(element1), dimensionKey),
                        InstanceDocumentValueManager.createFieldKey(fdtc.getConceptElementUUID(), fdtc.getChildKey()),
                        valueManager.createSingleValueEntry(element),
                        element1 -> InstanceDocumentValueManager.createFieldKey(fdtc.getConceptElementUUID(), fdtc.getChildKey(), dimensionKey),
                        ConceptElement::getAggregationType);
            } else if (element.getFieldType() == FieldType.REFERENCE) {
                // References return the adapted referenced value directly, without aggregation.
                return buildReferenceEntry(fdtc, dimensionKey);
            } else {
                // Plain fields start from an empty single entry and add the stored values into it.
                baseEntry = valueManager.createSingleValueEntry(element);
                if (existingEntry instanceof MultiDimensionalValueEntry) {
                    // Every stored sub-entry matching the dimension key is added with PLUS, each
                    // keyed by the concept and that sub-entry's own dimension key.
                    baseEntry = aggregateEntries(((MultiDimensionalValueEntry) existingEntry).retrieveRelevantMultiDimEntries(
                            valueManager.getTaxonomyCache(), dimensionKey).iterator(),
                            InstanceDocumentEditorMultiDimEntry::getValueEntry,
                            InstanceDocumentValueManager.createFieldKey(
                                    fdtc.getConceptElementUUID(), fdtc.getChildKey()
                            ),
                            baseEntry,
                            (InstanceDocumentEditorMultiDimEntry dimEntry) -> InstanceDocumentValueManager.createFieldKey(
                                    fdtc.getConceptElementUUID(), dimEntry.getDimensionKey()
                            ),
                            dimEntry -> AggregationType.PLUS
                    );
                } else {
                    // A stored entry that is not multi-dimensional is added once, keyed by the
                    // concept alone.
                    baseEntry = aggregateEntries(Collections.singletonList(existingEntry).iterator(),
                            Function.identity(),
                            InstanceDocumentValueManager.createFieldKey(
                                    fdtc.getConceptElementUUID(), fdtc.getChildKey()
                            ),
                            baseEntry,
                            dimEntry -> InstanceDocumentValueManager.createFieldKey(fdtc.getConceptElementUUID()),
                            dimEntry -> AggregationType.PLUS
                    );
                }
            }
        }
        return baseEntry;
    }

    private <T> InstanceDocumentValueEntry aggregateEntries(Iterator<T> iter,
                                                            Function<T, InstanceDocumentValueEntry> valueEntryBuilder,
                                                            FieldKey baseEntryKey,
                                                            InstanceDocumentValueEntry baseValueEntry,
                                                            Function<T, FieldKey> entryKeyFunction,
                                                            Function<T, AggregationType> aggregationTypeFunction) {
        // Delegates unchanged, so every aggregation here gets the decimal handling of
        // aggregateDecimalEntries.
        return aggregateDecimalEntries(iter, valueEntryBuilder, baseEntryKey,
                baseValueEntry, entryKeyFunction, aggregationTypeFunction);
    }

    private InstanceDocumentValueEntry selectRelevantEntry(ConceptElement element, Collection<UUID> dimensionKey,
                                                           InstanceDocumentValueEntry entry) {
        // A multi-dimensional entry yields its sub-entry only when exactly one matches; zero or
        // several matches give an empty entry of the element's type, or null when the element has
        // none; other entries are returned unchanged whatever the key.
        if (entry instanceof MultiDimensionalValueEntry) {
            List<InstanceDocumentEditorMultiDimEntry> relevantEntries = ((MultiDimensionalValueEntry) entry).
                    retrieveRelevantMultiDimEntries(valueManager.getTaxonomyCache(), dimensionKey
                    );
            if (relevantEntries.size() == 1) {
                return relevantEntries.get(0).getValueEntry();
            }
            // no single match: create an empty entry of the element's data type
            DataType dataType = element.getDataType();
            if (dataType == null) {
                return null;
            }
            return InstanceDocumentEditorUtil.createValueEntryFromDataType(
                    dataType, InstanceDocumentEditorUtil.getDecimals(valueManager, element));
        } else {
            return entry;
        }
    }


    private InstanceDocumentValueEntry buildReferenceEntry(FieldDataTypeContainer fdtc,
                                                           Collection<UUID> dimensionKey) {
        ConceptElement element = fdtc.getValueEntryElement(valueManager.getTaxonomyCache());
        // Starts from the referenced concept's dimension UUIDs; each key element whose dimension
        // (as the cache reports it) is in that list replaces it, with the dimension removed and
        // the element appended at the end.
        List<UUID> expectedDimensionList = element.getReference().getDimensionList().stream()
                .map(DOMNode::getUUID).collect(Collectors.toList());
        // For expected [D1, D2] and key [e2] with e2 in D2, the list becomes [D1, e2]; key
        // elements whose dimension is not in the list are dropped.
        for (UUID dimensionUUID : dimensionKey) {
            if (expectedDimensionList.remove(valueManager.getTaxonomyCache().getDimensionForElement(dimensionUUID).getUUID())) {
                expectedDimensionList.add(dimensionUUID);
            }
        }
        // The referenced concept is evaluated recursively with the mapped list and the same
        // account filter, then adapted to this element, with a single-dim entry supplied on
        // demand.
        InstanceDocumentValueEntry referencedEntry = valueManager.getFieldValueEntry(new FieldDataTypeContainer(
                element.getReference(), fdtc.getChildKey()), expectedDimensionList);
        return valueManager.adaptReferencedEntry(referencedEntry,
                () -> valueManager.createSingleDimValueEntry(element), element);
    }

    private InstanceDocumentValueEntry createAggregateEntry(ConceptElement element, InstanceDocumentValueEntry baseEntry, int digits) {
        InstanceDocumentValueEntry aggregatedEntry;
        // A multi-dimensional base gets a LocalCurrencyMultiDimValueEntry at the given digits; any
        // other base gets an entry for the element built with those decimals.
        if (baseEntry instanceof MultiDimensionalValueEntry) {
            aggregatedEntry = new LocalCurrencyMultiDimValueEntry(digits);
        } else {
            aggregatedEntry = valueManager.createValueEntryWithDecimals(element, digits);
        }
        return aggregatedEntry;
    }

    private <T> InstanceDocumentValueEntry combineEntries(Iterator<T> iter,
                                                          Function<T, InstanceDocumentValueEntry> valueEntryBuilder,
                                                          FieldKey baseEntryKey,
                                                          InstanceDocumentValueEntry baseValueEntry,
                                                          Function<T, FieldKey> entryKeyFunction,
                                                          Function<T, AggregationType> aggregationTypeFunction) {
        // Builds each input and combines it into the base entry in iterator order, with the key
        // and aggregation type taken from that input; the base entry is changed in place and also
        // returned.
        while (iter.hasNext()) {
            T entryParam = iter.next();
            InstanceDocumentValueEntry localValueEntry = valueEntryBuilder.apply(entryParam);
            baseValueEntry.combine(valueManager, valueManager.getTaxonomyCache(), baseEntryKey, valueManager.getTaxonomyCache(),
                    localValueEntry, entryKeyFunction.apply(entryParam), aggregationTypeFunction.apply(entryParam));
        }
        return baseValueEntry;

    }

    /**
     * Multi-dimensional accumulator whose constructor hands the chosen decimals to the superclass
     * and whose single-dimension sub-entries are created with getLocalCurrencyDecimalDigits(), so
     * sub-entries added while aggregating use that decimal count.
     */
    private static class LocalCurrencyMultiDimValueEntry extends MultiDimensionalValueEntry {

        private LocalCurrencyMultiDimValueEntry(int decimals) {
            super(decimals);
        }

        @Override
        protected InstanceDocumentValueEntry createNewSingleDimEntry(InstanceDocumentValueManager valueManager, ConceptElement element) {
            return valueManager.createValueEntryWithDecimals(element, getLocalCurrencyDecimalDigits());
        }
    }
}
