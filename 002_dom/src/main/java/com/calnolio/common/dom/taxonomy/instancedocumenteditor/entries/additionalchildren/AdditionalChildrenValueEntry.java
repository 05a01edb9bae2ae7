package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.additionalchildren;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DebitCreditValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A value entry that wraps additional children definitions with generic return calculationValue.
 * @param <T> the type of the calculationValue of the entry
 * @param <U> the class of the value entries that represent the additional children
 */
public interface AdditionalChildrenValueEntry<T, S, R, U> extends InstanceDocumentValueEntry<T, S, R>, DebitCreditValueEntry {

    /**
     * Get the participating account children defintions
     *
     * @return a list of participating account children definitions
     */
    List<AccountChildKey> getAccountChildrenKeys();

    /**
     * Creates a value entry for a given AccountChildKey
     *
     * @param key the account child definition
     */
    void createEntry(AccountChildKey key);

    /**
     *
     * @return a List of the value entries that represent the additional children
     */
    @NotNull
    List<U> getValueEntryList();

}
