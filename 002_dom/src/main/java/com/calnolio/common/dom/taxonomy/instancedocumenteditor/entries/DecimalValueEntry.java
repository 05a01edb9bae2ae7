/*
 * Stores a fixed-point number for an instance-document field together with its number of decimals.
 * It picks between a plain decimal editor and a debit/credit editor, and their matching cell
 * formats, from the element's debit/credit configuration. combine adds or subtracts another
 * entry's value after rescaling it to this entry's decimals, then writes the result back.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DecimalDebitCreditValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DecimalValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

public class DecimalValueEntry extends AbstractNumberValueEntry implements InstanceDocumentDecimalValueEntry {

    private static final long serialVersionUID = 2946438964283156898L;

    /**
     * Precision fixed at construction. It is null when built from a null number, so callers
     * resolve the actual scale through InstanceDocumentEditorUtil.getDecimals rather than reading
     * this field directly.
     */
    private final Integer decimals;

    public DecimalValueEntry(Integer decimals) {
        this.decimals = decimals;
    }

    public DecimalValueEntry(FormattedNumber value) {
        super(value);
        decimals = value != null ? value.getDecimals() : null;
    }

    @Override
    public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey key) {
        final ValueEntryElement element = key.getValueEntryElement(valueManager.getTaxonomyCache());
        // Resolves the element through the manager's taxonomy cache. Elements configured with the
        // debit/credit look and feel get the editor that shows sign as a debit/credit code.
        if (element.getDebitCreditConf().isDebitCreditLookAndFeel()) {
            return DecimalDebitCreditValueEditor.create(valueManager, key);
        } else {
            return DecimalValueEditor.create(valueManager, key);
        }
    }

    @Override
    public Integer getDecimals() {
        return decimals;
    }


    @Override
    public List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager valueManager, ValueEntryElement element, boolean readOnly) {
        if (element.getDebitCreditConf().isDebitCreditLookAndFeel()) {
            // The decimals passed on come from InstanceDocumentEditorUtil for this element, not
            // from the decimals field of this entry.
            return DecimalDebitCreditValueEditor.getCellFormatList(InstanceDocumentEditorUtil.getDecimals(valueManager, element));
        }
        return DecimalValueEditor.getCellFormatList(InstanceDocumentEditorUtil.getDecimals(valueManager, element));
    }

    @Override
    public boolean combine(InstanceDocumentValueManager valueManager,
                           TaxonomyDependencyCache thisTaxonomyCache,
                           FieldKey thisKey,
                           TaxonomyDependencyCache otherTaxonomyCache,
                           InstanceDocumentValueEntry otherValueEntry,
                           FieldKey otherKey,
                           AggregationType aggregationType) {
        // Both scales are resolved before the values are read. The other value is rescaled from
        // otherDecimals to targetDecimals before it is added or subtracted, so that the two longs
        // share one scale.
        int targetDecimals = InstanceDocumentEditorUtil.getDecimals(valueManager, this);

        long value = getLongValue(valueManager, thisKey.getValueEntryElement(thisTaxonomyCache));
        int otherDecimals = InstanceDocumentEditorUtil.getDecimals(valueManager, otherValueEntry);
        long otherValue = otherValueEntry.getLongValue(valueManager, otherKey.getValueEntryElement(otherTaxonomyCache));
        // Only PLUS and MINUS change the sum. Any other aggregation type keeps this entry's value,
        // but the value is still rewritten at targetDecimals.
        if (aggregationType == AggregationType.PLUS) {
            value += MathUtil.convert(otherValue, otherDecimals, targetDecimals);
        } else if (aggregationType == AggregationType.MINUS) {
            value -= MathUtil.convert(otherValue, otherDecimals, targetDecimals);
        }
        // Always rewritten and reported as changed, even when otherValue is zero.
        setValue(new FormattedNumber(value, targetDecimals, false));
        return true;
    }

}
