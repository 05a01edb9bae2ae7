/*
 * Immutable, serializable record of one reconciliation chat message: the sending reporting unit's
 * OID, the UTC time, the user name, the message body as a MediaDocument and a masterFormatting
 * flag.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.lisa.doc.html.MediaDocument;

import java.io.Serializable;

import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;

public class ReconciliationChatMessageEntryContainer implements Serializable {

    private final long senderReportingUnitOID;
    private final UTC utc;
    private final Name username;
    private final MediaDocument message;
    /**
     * Stored as given; nothing in this class interprets it.
     */
    private final boolean masterFormatting;

    /**
     * Keeps the given references as they are. Nothing here checks the annotated parameters for
     * null, so callers must not pass null.
     */
    public ReconciliationChatMessageEntryContainer(final long senderReportingUnitOID, @NotNull final UTC utc,

                                                   @NotNull final Name username, @NotNull final MediaDocument message,
                                                   final boolean masterFormatting) {
        this.senderReportingUnitOID = senderReportingUnitOID;
        this.utc = utc;
        this.username = username;
        this.message = message;
        this.masterFormatting = masterFormatting;
    }

    public long getSenderReportingUnitOID() {
        return senderReportingUnitOID;
    }

    public UTC getUtc() {
        return utc;
    }

    public Name getUsername() {
        return username;
    }

    public MediaDocument getMessage() {
        return message;
    }

    public boolean isMasterFormatting() {
        return masterFormatting;
    }
}
