/*
 * Popup action for a list editor that renames the selected data-structure entry and keeps its
 * previous name as a legacy name. execute opens the rename dialog first. Only on confirmation does
 * it read the entry from the section model under the property key, set the new name, append the
 * old name to the entry's legacy-name list and fire a property change for that key.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public final class RenameColumnUserAction extends ListEditorUserAction {
    final static Data title = UIText.DE("Umbenennen");

    private final DOMDPSectionModel sectionModel;
    private final String propertyKey;

    public RenameColumnUserAction(ListEditor aParent,
                                  DOMDPSectionModel sectionModel,
                                  String propertyKey) {
        super(aParent, title, Symbol.NIL, null);
        this.sectionModel = sectionModel;
        this.propertyKey = propertyKey;
    }

    @Override
    public boolean isEnabled() {
        // Disabled for an empty entry list, because execute indexes that list by the first
        // selected row.
        return super.isEnabled() && !getEntries().isEmpty();
    }

    @Override
    public Location getLocation() {
        return Location.POPUP;
    }

    @Override
    protected void execute(ListEditorSelection aSelection) {
        final RenameResourceDialog.RenameResult dialogResult = RenameResourceDialog.show(getOwner(), getUIContext());
        if (!dialogResult.wasDialogCanceled()) {
            // The entry is looked up only after the dialog is confirmed, so a cancel leaves the
            // model untouched.
            final DOMDataStructureEntry selectedEntry = getEntries().get(aSelection.getFirstSelectedRow());
            final String currentName = selectedEntry.getCurrentName();

            // Example: renaming "kunde" to "customer" sets the current name to "customer" and
            // appends "kunde" to the legacy names. A second rename appends "customer" after it.
            selectedEntry.setCurrentName(dialogResult.getNewName());
            final List<String> legacyNames = selectedEntry.getLegacyNames();
            legacyNames.add(currentName);

            sectionModel.firePropertyChange(propertyKey);
        }
    }

    @Override
    protected boolean isUsable(ListEditorSelection aSelection) {
        return true;
    }

    @Override
    protected SeparatorPosition getSeparatorPosition() {
        // Places a separator before this action in the popup menu.
        return SeparatorPosition.BEFORE;
    }

    private List<DOMDataStructureEntry> getEntries() {
        return (List<DOMDataStructureEntry>) sectionModel.get(propertyKey);
    }
}
