/*
 * Defines a number-valued entry whose value comes from a list of detail-outline sub-entries of
 * type T. Each implementation supplies the list, emptiness, the getters and setters, and an editor
 * that takes a cube context. The defaults turn off debit/credit handling, leave validation null,
 * and show the display value in explorer columns. They also route formula values through the
 * calculation value and add sub-entries to the list through prepareForCombine.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorDetailOutlineEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value entry for detail-outline properties.
 *
 */
public interface DetailOutlineValueEntry<T extends S, S extends InstanceDocumentEditorDetailOutlineEntry>
        extends InstanceDocumentValueEntry<FormattedNumber, FormattedNumber, FormattedNumber>, InstanceDocumentEntry<FormattedNumber, FormattedNumber, FormattedNumber> {

    @Override
    boolean isEmpty();

    /**
     * The default returns null for every entry, so implementations must override it to report
     * problems.
     */
    @Override
    default String validate() {
        return null;
    }

    @Override
    String getStringCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement throwIfNull);

    @Override
    @Nullable
    FormattedNumber getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement throwIfNull);

    @Override
    default FormattedNumber getDisplayValueForExplorerColumn(InstanceDocumentValueManager valueManager, ValueEntryElement throwIfNull) {
        return getDisplayValue(valueManager, throwIfNull);
    }

    @Override
    boolean setDisplayValue(FormattedNumber value, ValueEntryElement throwifnull);

    @Override
    default String getDebitCredit(InstanceDocumentValueManager valueManager, ValueEntryElement throwIfNull) {
        return null;
    }

    @Override
    default boolean setDebitCredit(String value, InstanceDocumentValueManager valueManager, ValueEntryElement throwIfNull) {
        return false;
    }

    @Override
    @Nullable
    FormattedNumber getCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement throwIfNull);

    @Override
    boolean setCalculationValue(FormattedNumber value);

    @Nullable
    @Override
    default FormattedNumber getFormulaValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
        // Formula evaluation sees exactly the calculation value, including null when that is null.
        return getCalculationValue(valueManager, element);
    }

    /**
     * Always appends and never merges with an existing element. The entry passes through
     * prepareForCombine first, and the index of the new last element is returned: an empty list
     * gives 0, a list of three gives 3. getValueEntryList must therefore return the live,
     * modifiable list.
     */
    default int addOrCombineSubEntry(S valueEntry, InstanceDocumentValueManager valueManager, FieldKey thisKey, FieldKey otherKey, AggregationType aggregationType) {
        getValueEntryList().add(prepareForCombine(valueEntry, valueManager, thisKey, otherKey, aggregationType));
        return getValueEntryList().size() - 1;
    }

    default T prepareForCombine(S valueEntry, InstanceDocumentValueManager valueManager, FieldKey thisKey, FieldKey otherKey, AggregationType aggregationType) {
        // The default is an unchecked cast from S to T. An S that is not a T only fails later,
        // when it is read from the list as T, so implementations with a distinct T must convert
        // here.
        return (T) valueEntry;
    }

    @NotNull
    List<T> getValueEntryList();

    default boolean removeEntry(T entry, boolean flag) {
        return InstanceDocumentEditorUtil.removeEntry(getValueEntryList(), entry, flag);
    }

    @Override
    default InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey key) {
        // The two-argument form passes a null cube context, so implementations of the
        // three-argument form must accept null.
        return createValueEditor(valueManager, key, null);
    }

    @Override
    default List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager valueManager, ValueEntryElement element, boolean readOnly) {
        // Each call clones fresh formats, one right-aligned and one centered, so callers can
        // change them without touching the shared factory formats.
        return Arrays.asList(
                LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat(),
                LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat());
    }

    InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey key, CubeContext cubeContext);

}
