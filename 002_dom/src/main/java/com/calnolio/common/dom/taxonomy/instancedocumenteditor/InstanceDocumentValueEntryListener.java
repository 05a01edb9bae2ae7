package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import ln.base_data.other.UUID;

/**
 * Receives value changes of instance document entries.
 */
public interface InstanceDocumentValueEntryListener {

    /**
     * Called when the value of an entry has changed.
     */
    void valueChanged(final String key, final UUID tuple);
}
