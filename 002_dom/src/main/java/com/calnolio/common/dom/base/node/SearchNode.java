package com.calnolio.common.dom.base.node;

import com.calnolio.lisa.doc.html.MediaDocument;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for a searchable DOM node
 *
 */
public interface SearchNode {
    /**
     * Null at the top of the hierarchy. The description is optional.
     */
    @Nullable SearchNode getParent();
    @Nullable MediaDocument getDescription();
}
