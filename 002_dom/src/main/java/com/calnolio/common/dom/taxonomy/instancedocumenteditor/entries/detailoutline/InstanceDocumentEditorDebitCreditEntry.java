package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DebitCreditValueEntry;
import com.calnolio.lisa.util.FormattedNumber;

/**
 * A detail outline entry whose calculation value is always a FormattedNumber and can also be
 * edited through a debit/credit string.
 */
public interface InstanceDocumentEditorDebitCreditEntry<T extends InstanceDocumentEditorDebitCreditEntry> extends InstanceDocumentEditorDetailOutlineEntry<FormattedNumber, T>, DebitCreditValueEntry {

    /**
     * Returns calculationValue with debit/credit representation taking the ValueEntryElemenent into account
     *
     * @param manager           the manager that contais this valueEntryElement
     * @param valueEntryElement the valueEntryElement of this value entry
     * @return a non-null string that represents the kind of debit/crediting if necessary
     * returns an empty string if no debit or credit is applied.
     */
    @Override
    String getDebitCredit(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement);

    /**
     * Sets caluclation value with debit or credit representation taking the ValueEntryElemenent into account

     * @param debitCredit the plain string provided by the user. could be invalid and wrong format.
     * @param manager the manager that contains this valueEntryElement
     * @param valueEntryElement the valueEntryElement of this value entry
     * @return true if the calculationValue has changed
     */
    @Override
    boolean setDebitCredit(String debitCredit, InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement);
}
