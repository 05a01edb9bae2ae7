/*
 * Serializable, immutable pair of a project UUID and an element UUID, so the reference carries
 * both keys needed to locate one element within a given project.
 */
package com.calnolio.common.ide;

import java.io.Serializable;

import ln.base_data.other.UUID;

/**
 * Container class holding a reference to an element of a project.
 */
public class NodeReferenceContainer implements Serializable {
    private final UUID referencedProjectID;
    private final UUID referencedElementID;

    public NodeReferenceContainer(UUID projectID, UUID elementID) {
        this.referencedProjectID = projectID;
        this.referencedElementID = elementID;
    }

    public UUID getReferencedProjectID() {
        return referencedProjectID;
    }
    public UUID getReferencedElementID() {
        return referencedElementID;
    }
}
