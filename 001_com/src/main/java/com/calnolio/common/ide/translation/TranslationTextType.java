/*
 * Kinds of translatable text, each carrying a German UI label.
 */
package com.calnolio.common.ide.translation;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum  TranslationTextType
{
  CAPTION(UIText.DE("Beschriftung")),
  TITLE(UIText.DE("Titel")),
  TOOLTIP(UIText.DE("Tooltip")),
  TEXT(UIText.DE("Text")),
  COLUMN_HEADLINE(UIText.DE("Spaltenbeschriftung")),
  DESCRIPTION(UIText.DE("Beschreibung")),
  OTHER(UIText.DE("Sonstiges"));

  private final UIText label;

  TranslationTextType(@NotNull UIText label)
  {
    this.label = label;
  }

  @Override
  public String toString()
  {
    // The label goes through DisplayDataFormatContextManager, so the shown text depends on the
    // display context rather than on the constant's name.
    return DisplayDataFormatContextManager.toDisplayString(label);
  }
}
