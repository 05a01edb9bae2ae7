package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountWithShareholderIDChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * See documentation of {@link InstanceDocumentEditorAccountEntry}
 */

public class InstanceDocumentEditorAccountWithShareholderIDEntry implements InstanceDocumentEditorAccountEntry<InstanceDocumentEditorAccountWithShareholderIDEntry> {

    private static final long serialVersionUID = -5937120457851711515L;

    private AccountWithShareholderIDChildKey childKey;

    /**
     * Zero is never stored: constructors and setCalculationValue turn a null or zero amount into
     * null, so null means "no value". setValue is the exception and stores its argument unchanged.
     */
    @Nullable
    private FormattedNumber calculationValue;

    /**
     * The copy constructor sets this to the key of the field the entry was copied from. It takes
     * no part in equals or hashCode.
     */
    @Nullable private FieldKey originalKey;

    private AggregationType aggregationType = AggregationType.PLUS;

    /**
     * Creates a new empty value Entry
     *
     * @param accountCode the accountCode of the entry
     */
    public InstanceDocumentEditorAccountWithShareholderIDEntry(String accountCode) {
        this(null, accountCode, null, null,
                null, AggregationType.PLUS);
    }

    /**
     * Creates a new empty value Entry
     *
     * @param childKey the accountChildKey of the entry
     */
    public InstanceDocumentEditorAccountWithShareholderIDEntry(@NotNull AccountWithShareholderIDChildKey childKey) {
        // The key is taken apart and rebuilt by the main constructor, so the entry never shares
        // the caller's key instance.
        this(null, childKey.getAccountCode(), childKey.getAccountName(), childKey.getShareholderID(), null, AggregationType.PLUS);
    }

    /**
     * Creates a copy of the given entry and adds the originalKey
     *
     * @param originalKey the originalKey
     * @param entry       the entry to copy
     */
    public InstanceDocumentEditorAccountWithShareholderIDEntry(FieldKey originalKey, InstanceDocumentEditorAccountWithShareholderIDEntry entry) {
        // The raw field is copied, not getCalculationValue(), so no clone is made and the copy
        // holds the same number instance as the source.
        this(originalKey, entry.getAccountCode(), entry.getAccountName(), entry.getShareholderID(),
                entry.calculationValue, entry.aggregationType);
    }

    /**
     * Creates a new value Entry without originalKey
     *
     * @param accountCode      the accountCode of the entry
     * @param accountName      the name of the entry
     * @param shareholderID    the shareholderID of the entry
     * @param calculationValue the calculation Value of the entry
     */
    public InstanceDocumentEditorAccountWithShareholderIDEntry(String accountCode, String accountName, String shareholderID, @Nullable FormattedNumber calculationValue) {
        this(null, accountCode, accountName, shareholderID, calculationValue, AggregationType.PLUS);
    }

    /**
     * Creates a new value Entry
     *
     * @param originalKey      the original key of the entry
     * @param accountCode      the accountCode of the entry
     * @param accountName      the name of the entry
     * @param shareholderID    the shareholderID of the entry
     * @param calculationValue the calculation Value of the entry
     */
    public InstanceDocumentEditorAccountWithShareholderIDEntry(@Nullable FieldKey originalKey, String accountCode, String accountName, String shareholderID, @Nullable FormattedNumber calculationValue, AggregationType aggregationType) {
        this.originalKey = originalKey;
        this.childKey = new AccountWithShareholderIDChildKey(accountCode, accountName, shareholderID);
        // A zero amount is normalised to null, so an entry built with 0 counts as empty and equals
        // one built with no value.
        this.calculationValue = calculationValue == null || calculationValue.longValue() == 0 ? null : calculationValue;
        this.aggregationType = aggregationType;
    }

    @Override
    public String getAccountCode() {
        return childKey.getAccountCode();
    }

    @Override
    public AggregationType getAggregationType() {
        return aggregationType;
    }

    @Override
    public String getAccountName() {
        return childKey.getAccountName();
    }

    @Override
    public String getShareholderID() {
        return getAccountChildKey().getShareholderID();
    }

    @Override
    @Nullable
    public FormattedNumber getCalculationValue() {
        // A clone is returned, so callers changing the result cannot alter the stored amount. The
        // zero check also covers values stored through setValue.
        return calculationValue == null || calculationValue.longValue() == 0 ? null : calculationValue.createClone(calculationValue.longValue());
    }

    @Override
    public String getDebitCredit(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
        // The raw field is passed directly; null stands for "no amount".
        return calculateDebitCredit(calculationValue, valueEntryElement);
    }

    @Override
    public boolean setCalculationValue(@Nullable FormattedNumber calculationValue) {
        // The result is always true, even when the value stays the same. Callers that need real
        // change detection compare before calling, as setDebitCredit does.
        if (calculationValue == null || calculationValue.longValue() == 0) {
            this.calculationValue = null;
        } else {
            this.calculationValue = calculationValue;
        }
        return true;
    }

    @Override
    public void setAccountCode(String accountCode) {
        AccountWithShareholderIDChildKey oldChildKey = this.childKey;
        // The child key is replaced rather than changed, so a key handed out earlier by
        // getAccountChildKey keeps its old code.
        this.childKey = new AccountWithShareholderIDChildKey(accountCode, childKey.getAccountName(), childKey.getShareholderID());
    }

    @Override
    public void setAccountName(String accountName) {
        AccountWithShareholderIDChildKey oldChildKey = this.childKey;
        this.childKey = new AccountWithShareholderIDChildKey(childKey.getAccountCode(), accountName, childKey.getShareholderID());
    }

    /**
     * Unlike setCalculationValue, zero is not normalised here, so equals may then tell a stored 0
     * apart from null.
     */
    public void setValue(FormattedNumber value) {
        this.calculationValue = value;
    }

    @Override
    public AccountWithShareholderIDChildKey getAccountChildKey() {
        return childKey;
    }

    @Override
    public void setShareholderID(String shareholderID) {
        AccountWithShareholderIDChildKey oldChildKey = this.getAccountChildKey();
        this.childKey = new AccountWithShareholderIDChildKey(childKey.getAccountCode(), this.childKey.getAccountName(), shareholderID);
    }

    @Override
    public FieldKey getOriginalKey() {
        return originalKey;
    }

    @Override
    public boolean isMasterColumnEmpty() {
        // An entry without an account code counts as having an empty master column, whatever its
        // amount is.
        return getAccountCode() == null || getAccountCode().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstanceDocumentEditorAccountWithShareholderIDEntry that = (InstanceDocumentEditorAccountWithShareholderIDEntry) o;
        // Only the key and the amount decide equality; originalKey and aggregationType are
        // ignored. hashCode uses the same fields so the two stay consistent.
        return Objects.equals(childKey, that.childKey)
                && Objects.equals(calculationValue, that.calculationValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(childKey, calculationValue);
    }

}
