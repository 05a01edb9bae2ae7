/*
 * Holds translation information for one translatable IDE node: the owner and identifier are fixed
 * at construction, and the node type is derived from the owner.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import org.jetbrains.annotations.NotNull;

public final class DefaultTranslationInformationHolder implements TranslationInformationHolder {

    private final TranslatableIDENode owner;
    private final String identifier;

    public DefaultTranslationInformationHolder(TranslatableIDENode owner, String identifier) {
        this.owner = owner;
        this.identifier = identifier;
    }

    @NotNull
    @Override
    public TranslatableIDENode getOwner() {
        return this.owner;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @NotNull
    @Override
    public String getNodeType() {
        // Computed on every call from the owner's node meta info rather than stored.
        return IDENodeMetaInfo.getNodeMetaInfo(this.owner).getFormattedNodeTypeName();
    }

}
