/*
 * IDE action that builds a text-type keyed export of the translatable nodes under the current root
 * node and opens the translation dialog on it.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.IDEContext;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public class TranslateElementsAction extends GeneralIDEAction
{
  public final static String ACTION_KEY = "TRANSLATE_ELEMENTS";

  public TranslateElementsAction(IDEContext ideContext)
  {
    super(ideContext, ACTION_KEY, UIText.DE("Elemente \u00fcbersetzen"),
          Symbol.DOCUMENT_16);
  }

  @Override
  public UIText getLongDescription()
  {
    return UIText.DE("\u00d6ffnet den Dialog zum \u00dcbersetzen von Elementen.");
  }

  @Override
  protected void execute(final ActionEvent e)
  {
    // The export is rebuilt on every run, so the dialog reflects the tree at that moment, resolved
    // through the external access manager's node resolver.
    IDETranslationExportObject translateExportObject = IDETranslationUtil
        .createTextTypeKeyExportObject(getIDEContext().getExternalAccessManager().getNodeResolver(),
                                       getIDEContext().getIDEPanel().propRootNode().get());
    TranslationExportDialog.show(getIDEContext(), translateExportObject);
  }
}
