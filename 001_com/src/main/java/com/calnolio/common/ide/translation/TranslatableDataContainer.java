/*
 * Contract for data that adds its texts to an export and reads them back from an import on behalf
 * of its owning node.
 */
package com.calnolio.common.ide.translation;

public interface TranslatableDataContainer
{
  void updateTranslations(TranslatableIDENode owner,
                          IDETranslationImportObject importObject);

  void fillTranslationExportObject(TranslatableIDENode owner,
                                   IDETranslationExportObject exportObject);
}
