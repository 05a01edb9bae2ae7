/*
 * Provides a ValueKey that is bound directly to an existing value entry and its taxonomy element,
 * so reads and writes go to that object rather than through a lookup by concept and dimensions.
 * The data type is worked out from the concrete class of the entry; a multi-dimensional entry is
 * judged by its first child. Equality and hashing use the entry and the element together, so two
 * such keys match only when both are equal.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.BooleanValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DetailOutlineValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemPercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.TimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class EmptyEntryKey extends ValueKey {


    /**
     * The entry this key stands for; the manager argument of the read and write accessors is
     * ignored, and this object is always returned.
     */
    private InstanceDocumentValueEntry valueEntry;
    private ValueEntryElement valueEntryElement;

    public EmptyEntryKey(InstanceDocumentValueEntry valueEntry, ValueEntryElement valueEntryElement) {
        this.valueEntry = valueEntry;
        this.valueEntryElement = valueEntryElement;
    }

    @Override
    protected InstanceDocumentEntry getValueEntryToRead(InstanceDocumentValueManager manager) {
        return this.valueEntry;
    }

    @Override
    protected InstanceDocumentEntry getValueEntryToWrite(InstanceDocumentValueManager manager) {
        return this.valueEntry;
    }

    @Override
    public ValueEntryElement getValueEntryElement(TaxonomyDependencyCache cache) {
        return valueEntryElement;
    }

    @Nullable
    @Override
    public DataType getDataType(TaxonomyDependencyCache cache) {
        InstanceDocumentValueEntry entry = this.valueEntry;
        // Unwraps a multi-dimensional entry to the value entry of its first child; the child list
        // must not be empty, since get(0) is called on it.
        if (this.valueEntry instanceof MultiDimensionalValueEntry) {
             InstanceDocumentEditorMultiDimEntry multiDimFirstValueEntry = ((MultiDimensionalValueEntry) this.valueEntry).getValueEntryList().get(0);
             entry = multiDimFirstValueEntry != null ? multiDimFirstValueEntry.getValueEntry() : null;
        }

        // Null when the first child holds no value entry, or when the key was built with a null
        // entry.
        if (entry == null)
        {
            return null;
        }

        // Tested in order and the first match wins, so an entry class that extends more than one
        // of these types gets the type tested first.
        if (entry instanceof DecimalValueEntry) {
            return DataType.DECIMAL_NUMBER;
        }
        if (entry instanceof LocalCurrencyValueEntry) {
            return DataType.VALUE_IN_LOCAL_CURRENCY;
        }
        // The single-item percentage test looks at the outer entry, not the unwrapped first child,
        // so it also matches a wrapped multi-dimensional entry of that class.
        if (entry instanceof PercentageValueEntry || this.valueEntry instanceof SingleItemPercentageValueEntry) {
            return DataType.PERCENT;
        }
        if (entry instanceof SingleLineTextValueEntry) {
            return DataType.SINGLE_LINE_TEXT;
        }
        if (entry instanceof MultiLineTextValueEntry) {
            return DataType.MULTI_LINE_TEXT;
        }
        if (entry instanceof SingleChoiceValueEntry) {
            return DataType.SINGLE_CHOICE;
        }
        if (entry instanceof MultipleChoiceValueEntry) {
            return DataType.MULTIPLE_CHOICE;
        }
        if (entry instanceof BooleanValueEntry) {
            return DataType.TRUE_FALSE;
        }
        if (entry instanceof DateValueEntry) {
            return DataType.DATE;
        }
        if (entry instanceof DateTimeValueEntry) {
            return DataType.DATE_TIME;
        }
        if (entry instanceof TimeValueEntry) {
            return DataType.TIME;
        }
        // A detail-outline entry is reported as a local-currency value.
        if (entry instanceof DetailOutlineValueEntry) {
            return DataType.VALUE_IN_LOCAL_CURRENCY;
        }

        return null;
    }

    @Nullable
    @Override
    public DetailOutlineEnum getDetailoutline(TaxonomyDependencyCache cache) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmptyEntryKey)) {
            return false;
        }
        EmptyEntryKey that = (EmptyEntryKey) o;
        return Objects.equals(valueEntry, that.valueEntry) && Objects.equals(valueEntryElement, that.valueEntryElement);
    }

    /**
     * Combines the same two fields that equals compares, for example element hashes 7 and 3 give
     * 31 × 7 + 3 = 220, so equal keys hash alike; both fields must be non-null here.
     */
    @Override
    public int hashCode() {
        return 31 * valueEntry.hashCode() + valueEntryElement.hashCode();
    }
}
