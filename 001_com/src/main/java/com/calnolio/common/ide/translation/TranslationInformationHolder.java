package com.calnolio.common.ide.translation;

import org.jetbrains.annotations.NotNull;

/**
 * Describes where translatable texts come from: the owning node, its identifier and its node type.
 */
public interface TranslationInformationHolder
{
  @NotNull TranslatableIDENode getOwner();

  @NotNull String getIdentifier();

  @NotNull String getNodeType();
}
