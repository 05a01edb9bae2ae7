/*
 * Popup action that renames the first selected entry of a list property and keeps its old name as
 * a legacy name. The action is placed after a separator. The user types the new name into a
 * one-input dialog. If the user cancels, enters an empty string, or enters a string that converts
 * to a NIL name, the action stops and nothing changes. Otherwise the rename is applied through a
 * ChangeComplexListRowAction on the current node and key.
 */
package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;

/**
 * Renames an entry and keeps its previous name as a legacy name.
 */
public class RenameColumnUserAction extends ListEditorUserAction {

  private static final Data TITLE = UIText.DE("Umbenennen");
  private final IDEContext context;
  private final IDEDPSectionModel model;
  private final String key;

  public RenameColumnUserAction(ListEditor listEditor, IDEContext context, IDEDPSectionModel model,
                                String propertyKey) {
    super(listEditor, TITLE, Symbol.NIL, null);
    this.context = context;
    this.model = model;
    this.key = propertyKey;
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled() && !getEntries().isEmpty();
  }

  public Location getLocation() {
    return Location.POPUP;
  }

  protected SeparatorPosition getSeparatorPosition() {
    return SeparatorPosition.BEFORE;
  }

  protected void execute(ListEditorSelection listEditorSelection) {
    IDEDataStructureEntry listRow = getEntries().get(listEditorSelection.getFirstSelectedRow());
    // The name is captured before the dialog opens, so the modifier records the name the entry had
    // when the action started.
    Name name = listRow.getName();

    // get user input
    LNOneInputDialogCreator.Result inputResult = LNOneInputDialogCreator.showDialog(context, TITLE,
        UIText.DE("Bitte geben Sie einen neuen Namen an:"), Text.NIL, -1, -1);
    // A cancel is mapped to null, so the single isEmpty check below covers both a cancel and an
    // empty input.
    String newNameString = !inputResult.wasDialogCanceled() ? inputResult.getString() : null;
    if (StringUtil.isEmpty(newNameString)) {
      return;
    }

    // create and set new name
    Name newName = (Name) Name.TYPE.convert(VarChar.valueOf(newNameString));
    // Input that converts to a NIL name is dropped, just like empty input.
    if (newName.isNIL()) {
      return;
    }

    ComplexProperty.ObjectModifier<IDEDataStructureEntry<?>> modifyObject = (cntx, oldObject) -> {
      List<Name> legacyNames = oldObject.getLegacyNameList();
      oldObject.setName(newName);
      // The old name is added only if it is not already listed. For example, renaming a to b, then
      // to a, then to b again leaves the name b with legacy names [a, b].
      if (!legacyNames.contains(name)) {
        legacyNames.add(name);
      }
      return oldObject;
    };

    context.getActionHandler().executeAction(context,
        new ChangeComplexListRowAction<>(model.getCurrentNode(), key, listRow, modifyObject));
  }

  /**
   * The empty insert row has no entry to rename.
   */
  protected boolean isUsable(ListEditorSelection selection) {
    return !selection.isEmptyRowSelected();
  }

  private List<IDEDataStructureEntry<?>> getEntries() {
    return (List<IDEDataStructureEntry<?>>) model.get(key);
  }
}
