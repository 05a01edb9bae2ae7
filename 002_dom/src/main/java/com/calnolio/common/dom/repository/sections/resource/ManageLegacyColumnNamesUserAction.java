/*
 * Popup action for a list editor that lets the user edit the legacy names of the selected
 * data-structure entry in an OK/Cancel dialog. The entries are read from the section model under
 * the given property key. execute copies the entry's legacy-name list and hands the list itself to
 * a nested dialog whose list editor works on it. On cancel it puts the copied contents back into
 * the same list; on confirm it fires a property change for the key.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNDialogPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.ui_data.ColorStore;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;

public final class ManageLegacyColumnNamesUserAction extends ListEditorUserAction {
    private static final Data title = UIText.DE("Legacy-Namen verwalten");
    /**
     * The legacy-name cell format is taken via cloneFormat and given a string editor in the static
     * block below. One instance is shared by every dialog this action opens.
     */
    private static final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    static {
        cellFormat.setCellEditor(new StringField());
    }

    private final DOMDPSectionModel sectionModel;
    private final String propertyKey;

    public ManageLegacyColumnNamesUserAction(ListEditor aParent,
                                             DOMDPSectionModel sectionModel,
                                             String propertyKey) {
        super(aParent, title, Symbol.NIL, null);
        this.sectionModel = sectionModel;
        this.propertyKey = propertyKey;
    }

    @Override
    public boolean isEnabled() {
        // Disabled when the entry list is empty, because execute indexes that list by the first
        // selected row.
        return super.isEnabled() && !getEntries().isEmpty();
    }

    @Override
    public Location getLocation() {
        return Location.POPUP;
    }

    @Override
    protected void execute(ListEditorSelection aSelection) {
        // Only the first selected row is used. The copy is taken before the dialog opens so that a
        // cancel can restore it.
        List<String> legacyNames = getEntries().get(aSelection.getFirstSelectedRow()).getLegacyNames();
        List<String> originalLegacyNames = new ArrayList<>(legacyNames);

        final DialogResult dialogResult = LegacyNamesDialog.showDialog(getUIContext(), legacyNames);
        if (dialogResult.wasDialogCanceled()) {
            // clear followed by addAll restores the old contents in the same list object the entry
            // returned, rather than swapping in the copy.
            legacyNames.clear();
            legacyNames.addAll(originalLegacyNames);
        } else {
            // Only a confirmed dialog notifies listeners of propertyKey, so views that depend on
            // the entries re-read them.
            sectionModel.firePropertyChange(propertyKey);
        }
    }

    @Override
    protected boolean isUsable(ListEditorSelection aSelection) {
        return true;
    }

    private List<DOMDataStructureEntry> getEntries() {
        // Unchecked cast: the value under propertyKey is taken to be the list of entries shown in
        // the parent editor.
        return (List<DOMDataStructureEntry>) sectionModel.get(propertyKey);
    }

    /**
     * Holds the dialog content. An instance builds its panel once in the constructor, and
     * showDialog wraps that panel in an OK/Cancel dialog.
     */
    private static final class LegacyNamesDialog {
        private final LNPanel panel = LNDialogPanel.create();

        private static DialogResult showDialog(@NotNull final UIContext uiContext, @NotNull final List<String> legacyNames) {
            // The owner window may be null when the context's container has none; it is passed to
            // the builder unchanged.
            XWindow parentWindow = uiContext.getUiContainer().getXWindowOrNull();
            final LegacyNamesDialog tab = new LegacyNamesDialog(legacyNames);

            final XOKCancelDialog dialog = DialogBuilder
                .forOKCancel(uiContext)
                .owner(parentWindow)
                .title(title)
                .content(tab.panel)
                .create();
            dialog.show();
            // The cancel flag is read after show and wrapped in a DialogResult for execute.
            return new DialogResult(dialog.isCanceled());
        }

        private LegacyNamesDialog(@NotNull List<String> legacyNames) {
            buildContent(legacyNames);
        }

        private void buildContent(List<String> legacyNames) {
            this.panel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));

            final FormPanel contentPanel = new FormPanel(true);
            final FormLayout contentPanelLayout = FormLayout.createDefault(contentPanel);
            // The list editor is built on the caller's list, with one string column titled
            // Legacy-Name that uses the shared cell format.
            contentPanelLayout.add(0, 0, new ListEditor(new SimpleListEditorModel<String>(legacyNames, UIText.DE("Legacy-Name"), cellFormat, LNTableCellType.STRING_CELL_TYPE) {
                @Override
                public void insertRow(int anIndex, Object aUsedImpliedColumnValue) {
                    super.insertRow(anIndex, aUsedImpliedColumnValue);
                    // After each inserted row, the dialog that encloses the panel is re-packed, if
                    // there is one, so the window can grow to fit the new row.
                    Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(LegacyNamesDialog.this.panel)).ifPresent(XWindow::pack);
                }
            }), FormAlignment.BOTH_FILL);
            // The single cell takes any spare width and height, in both the inner and the outer
            // layout, so the editor stretches with the dialog.
            contentPanelLayout.addColumnToFillIfSpaceAvailable(0);
            contentPanelLayout.addRowToFillIfSpaceAvailable(0);

            final FormLayout panelLayout = FormLayout.createDefault(this.panel);
            panelLayout.add(0, 0, contentPanel, FormAlignment.BOTH_FILL);
            panelLayout.addColumnToFillIfSpaceAvailable(0);
            panelLayout.addRowToFillIfSpaceAvailable(0);
        }
    }
}
