package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

/**
 * Utility class for data structure-related list editors
 */
public final class DataStructureListEditorUtil {

  private DataStructureListEditorUtil() {
    // Static helpers only; instantiation is refused.
    throw new AssertionError();
  }

  /**
   * Adds legacy name support to the provided list editor
   *
   * @param listEditor the list editor to add this support to
   * @param context the active context
   * @param model the section model with the complex lists
   * @param legacyNamesPropertyKey the key in the model for the complex list whose legacy names should be managed
   */
  public static void addLegacyNameSupport(ListEditor listEditor, IDEContext context, IDEDPSectionModel model,
                                          String legacyNamesPropertyKey) {
    // Both user actions and the comment handler must share the same property key, otherwise
    // renaming writes legacy names to a different list than the one shown in comments.
    listEditor
        .addListEditorUserAction(new RenameColumnUserAction(listEditor, context, model, legacyNamesPropertyKey));
    listEditor.addListEditorUserAction(
        new ManageLegacyColumnNamesUserAction(listEditor, context, model, legacyNamesPropertyKey));
    listEditor.setCommentHandler(new LegacyColumnNamesCommentHandler(model, legacyNamesPropertyKey));
  }
}
