/*
 * One column of the translation table: label, editability and cell read and write per collector;
 * the translated label defaults to the plain label.
 */
package com.calnolio.common.ide.translation;

import org.jetbrains.annotations.Nullable;

interface TranslationColumn
{
  boolean isEditable();

  Object getColumnLabel();

  default Object getTranslatedColumnLabel()
  {
    return getColumnLabel();
  }

  boolean setDataItem(TranslationCollector collector, @Nullable Object value);

  Object getDataItem(TranslationCollector collector);
}
