/*
 * Popup action of a list editor that opens an OK/Cancel dialog to edit the legacy names of the
 * first selected entry. The dialog works on a copy of the entry's legacy names. On OK, that copy
 * is written back through a ChangeComplexListRowAction run by the context's action handler; on
 * cancel, nothing is changed. The action is enabled only while the list property holds entries,
 * and usable only when a real row is selected rather than the empty insert row.
 */
package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNDialogPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

public class ManageLegacyColumnNamesUserAction extends ListEditorUserAction {

    /**
     * Serves both as the action's label and as the dialog's title.
     */
    private static final UIText TITLE = UIText.DE("Legacy-Namen verwalten");
    private final IDEContext context;
    private final IDEDPSectionModel model;
    private final String key;

    ManageLegacyColumnNamesUserAction(ListEditor listEditor, IDEContext context, IDEDPSectionModel model,
                                      String propertyKey) {
        super(listEditor, TITLE, Symbol.NIL, null);
        this.context = context;
        this.model = model;
        this.key = propertyKey;
    }

    @Override
    public boolean isEnabled() {
        // The live list is checked on each call, so the action becomes disabled once the list is
        // empty.
        return super.isEnabled() && !getEntries().isEmpty();
    }

    public Location getLocation() {
        return Location.POPUP;
    }

    protected void execute(ListEditorSelection listEditorSelection) {
        // Only the first selected row is handled, even when several rows are selected.
        IDEDataStructureEntry listRow = getEntries().get(listEditorSelection.getFirstSelectedRow());
        // Copying the list keeps the entry itself unchanged while the dialog runs; if the dialog
        // is canceled, the copy is simply dropped.
        List<Name> names = new ArrayList<>(listRow.getLegacyNameList());

        // The canceled flag is read right after show returns. names then holds whatever the
        // dialog's editor left in it.
        if (LegacyNamesDialog.show(context.getXWindow(), context, names).wasDialogCanceled()) {
            return;
        }

        // The modifier puts the edited names on the row object it receives and returns that same
        // object as the new row value.
        ComplexProperty.ObjectModifier<IDEDataStructureEntry<?>> modifyObject = (cntx, oldObject) -> {
            oldObject.setLegacyNames(names);
            return oldObject;
        };

        context.getActionHandler().executeAction(context,
            new ChangeComplexListRowAction<>(model.getCurrentNode(), key, listRow, modifyObject));
    }

    protected boolean isUsable(ListEditorSelection selection) {
        return !selection.isEmptyRowSelected();
    }

    private List<IDEDataStructureEntry<?>> getEntries() {
        return (List<IDEDataStructureEntry<?>>) model.get(key);
    }

    private static final class LegacyNamesDialog {

        /**
         * Assigned in show only after dialog.show() returns. Until then it is null, and insertRow
         * skips packing.
         */
        private XOKCancelDialog dialog;
        /**
         * Name-typed cell format, used for the dialog's single list column.
         */
        private final LNCellFormat cellFormat;
        private final LNPanel panel = LNDialogPanel.create();

        /**
         * If no owner window is given, the dialog falls back to the context's own window.
         */
        static LegacyNamesDialogResult show(XWindow window,
                                            UIContext context,
                                            List<Name> legacyNames) {
            LegacyNamesDialog object = new LegacyNamesDialog(context, legacyNames);
            XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
                .owner(window == null ? context.getXWindow() : window)
                .title(TITLE)
                .content(object.panel)
                .create();
            dialog.show();
            object.dialog = dialog;
            return new LegacyNamesDialogResult(dialog.isCanceled());
        }

        private LegacyNamesDialog(UIContext context, List<Name> legacyNames) {
            cellFormat = DataFieldCellFormatFactory.getCellFormat(context, Name.TYPE);
            buildLayout(legacyNames);
        }

        private void buildLayout(List<Name> legacyNames) {
            FormPanel formPanel = new FormPanel(true);
            FormLayout formLayout = FormLayout.createDefault(formPanel);
            ListEditor listEditor =
                new ListEditor(
                    new SimpleListEditorModel<Name>(legacyNames, UIText.DE("Legacy-Name"), cellFormat,
                        LNTableCellType.STRING_CELL_TYPE) {
                        @Override
                        public void insertRow(int index, Object masterColumnValue) {
                            super.insertRow(index, masterColumnValue);
                            // Packs the dialog again after each inserted row; the Optional guards
                            // against the dialog field not being set yet.
                            Optional.ofNullable(LegacyNamesDialog.this.dialog)
                                    .ifPresent(XWindow::pack);
                        }
                    });
            // The editor sits in cell 0,0 of the inner form panel, and that cell takes the spare
            // width and height. The same is then done for the outer panel that holds the form
            // panel, so extra dialog space goes to the list.
            formLayout.add(0, 0, listEditor, FormAlignment.BOTH_FILL);
            formLayout.addColumnToFillIfSpaceAvailable(0);
            formLayout.addRowToFillIfSpaceAvailable(0);
            formLayout = FormLayout.createDefault(panel);
            formLayout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
            formLayout.addColumnToFillIfSpaceAvailable(0);
            formLayout.addRowToFillIfSpaceAvailable(0);
        }

        /**
         * Carries only the canceled flag of the closed dialog.
         */
        static class LegacyNamesDialogResult extends DialogResult {
            LegacyNamesDialogResult(boolean canceled) {
                super(canceled);
            }
        }
    }
}
