/*
 * Holds a revision ID and a serialized tree in two final fields, as one serializable value that
 * the getters hand back together.
 */
package com.calnolio.common.ide.io;

import com.calnolio.common.ide.RevisionID;

import java.io.Serializable;

public class IDECheckout implements Serializable {
    private final RevisionID revision;
    private final IDESerializedTree serializedTree;

    public IDECheckout(RevisionID revision, IDESerializedTree serializedTree) {
        this.revision = revision;
        this.serializedTree = serializedTree;
    }

    public RevisionID getRevision() {
        return revision;
    }

    public IDESerializedTree getSerializedTree() {
        return serializedTree;
    }
}
