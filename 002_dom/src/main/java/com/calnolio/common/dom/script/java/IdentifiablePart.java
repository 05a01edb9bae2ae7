/*
 * Base for parts that compare by a random per-instance UUID on top of Part equality. Both
 * constructors, including the import one, draw a fresh UUID, so two separately built parts with
 * identical content are never equal, and hashCode mixes the same UUID in.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;

import java.util.UUID;

import ln.xml.LNElement;

/**
 * Abstract class that ensures each part is easily identifiable by a random id.
 */
public abstract class IdentifiablePart extends Part {
    private final UUID uuid;

    public IdentifiablePart(Part.Editability editability, String name) {
        super(editability, name);
        this.uuid = UUID.randomUUID();
    }

    public IdentifiablePart(DOMImportExportHandler importAgent, LNElement partNode) {
        super(importAgent, partNode);
        this.uuid = UUID.randomUUID();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IdentifiablePart that = (IdentifiablePart) o;

        // For example, two ImportParts both named java.util.List but built separately differ here,
        // because each drew its own UUID.
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + uuid.hashCode();
        return result;
    }
}
