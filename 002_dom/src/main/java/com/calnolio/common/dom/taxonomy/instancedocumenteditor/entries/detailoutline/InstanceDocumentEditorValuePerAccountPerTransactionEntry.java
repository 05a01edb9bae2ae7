/*
 * Holds one account's values for a detail-outline entry by pairing an account key (code plus name)
 * with the per-transaction amounts and currencies kept by the superclass. Every constructor leaves
 * a non-null key, so the account getters can dereference it without checks. The account setters
 * never change the key in place; each builds a new AccountChildKey that keeps the other half.
 * Equality and hashing add the key to the superclass state. Debit/credit and the calculation value
 * always use the local-currency amount.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstanceDocumentEditorValuePerAccountPerTransactionEntry
        extends
        InstanceDocumentEditorValuePerTransactionEntry<InstanceDocumentEditorValuePerAccountPerTransactionEntry>
        implements
        InstanceDocumentEditorAccountEntry<InstanceDocumentEditorValuePerAccountPerTransactionEntry> {
    /**
     * Serialization id; keep it unchanged while the serialized form stays compatible.
     */
    private static final long serialVersionUID = -2682052876980229390L;

    /**
     * Never null after construction: the null case at the second constructor is replaced by a key
     * of two nulls, and the setters assign new keys.
     */
    @NotNull
    private AccountChildKey accountKey;

    public InstanceDocumentEditorValuePerAccountPerTransactionEntry(
            String accountCode, String accountName,
            @NotNull InstanceDocumentCurrency currency) {
        // Delegates with no transaction currency, no turnovers and PLUS aggregation, so only the
        // account and local currency are set.
        this(accountCode, accountName, currency, null, null,
                null, AggregationType.PLUS);
    }

    public InstanceDocumentEditorValuePerAccountPerTransactionEntry(
            InstanceDocumentCurrency entryCurrency,
            @Nullable AccountChildKey accountKey) {
        super(entryCurrency);
        // A null key becomes a key with null code and name, which lets getAccountCode and
        // getAccountName run without a null check.
        this.accountKey = (accountKey == null ? new AccountChildKey((String) null, (String) null) :
                accountKey);
    }

    public InstanceDocumentEditorValuePerAccountPerTransactionEntry(
            InstanceDocumentCurrency entryCurrency,
            @Nullable String accountcode) {
        // Builds a key with only the code; the name stays null until setAccountName is called.
        this(entryCurrency, new AccountChildKey(accountcode, null));
    }

    public InstanceDocumentEditorValuePerAccountPerTransactionEntry(
            FieldKey fieldKey,
            InstanceDocumentEditorValuePerAccountPerTransactionEntry copy) {
        super(fieldKey, copy);
        // The copy gets its own key instance rebuilt from the source's code and name instead of
        // sharing the source's key reference.
        this.accountKey = new AccountChildKey(copy.getAccountCode(),
                copy.getAccountName());
    }

    public InstanceDocumentEditorValuePerAccountPerTransactionEntry(
            String accountcode, String accountName,
            @NotNull InstanceDocumentCurrency localCurrency,
            @Nullable InstanceDocumentCurrency transactionCurrency,
            @Nullable FormattedNumber turnoverLocalCurrency,
            @Nullable FormattedNumber turnoverTransactionCurrency,
            AggregationType aggregationType) {
        super(localCurrency, transactionCurrency, turnoverLocalCurrency,
                turnoverTransactionCurrency, aggregationType);
        this.accountKey = new AccountChildKey(accountcode, accountName);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InstanceDocumentEditorValuePerAccountPerTransactionEntry)) {
            return false;
        }
        // Inherited values must match first; only then is the account key compared, so two entries
        // with the same amounts but different accounts are unequal.
        if (!super.equals(obj)) {
            return false;
        }
        InstanceDocumentEditorValuePerAccountPerTransactionEntry other = (InstanceDocumentEditorValuePerAccountPerTransactionEntry) obj;
        return Objects.equals(accountKey, other.accountKey);
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the key, matching the fields that equals compares.
        return Objects.hash(super.hashCode(), accountKey);
    }

    @Override
    @Nullable
    public AccountChildKey getAccountChildKey() {
        return accountKey;
    }

    @Override
    public void setAccountCode(String accountCode) {
        // Keeps the current name; for example, code "4400" with name "Sales" followed by
        // setAccountCode("4410") gives key ("4410", "Sales").
        this.accountKey = new AccountChildKey(accountCode,
                this.accountKey.getAccountName());
    }

    @Override
    public String getAccountCode() {
        return this.accountKey.getAccountCode();
    }

    @Override
    public void setAccountName(String accountName) {
        this.accountKey = new AccountChildKey(this.accountKey.getAccountCode(),
                accountName);
    }

    @Override
    public String getAccountName() {
        return this.accountKey.getAccountName();
    }

    @Override
    public boolean isMasterColumnEmpty() {
        // Empty means a null or zero-length code; a name alone does not fill the master column.
        return getAccountCode() == null || getAccountCode().isEmpty();
    }

    @Override
    public String getDebitCredit(
            InstanceDocumentValueManager instanceDocumentValueManager,
            ValueEntryElement element) {
        // The result depends only on the local-currency calculation value and the element; the
        // value manager argument plays no part here.
        return calculateDebitCredit(getCalculationValue(), element);
    }

    @Override
    public FormattedNumber getCalculationValue() {
        // The transaction-currency amount is not used for calculations.
        return getLocalCurrencyCalculationValue();
    }
}
