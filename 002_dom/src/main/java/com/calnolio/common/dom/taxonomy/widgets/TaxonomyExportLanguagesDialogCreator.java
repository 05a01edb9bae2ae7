/*
 * Builds an OK/Cancel dialog in which the user ticks languages (captioned as attributes) and picks
 * a target Excel file, then hands those choices back. The static showDialog creates an instance,
 * whose constructor lays out a two-row form: a list editor backed by LanguageSelectionModel, and a
 * save-file editor. On commit, runIfValid checks that a file is set and at least one language is
 * ticked before it runs the dialog's commit action. After show returns, showDialog reads the file,
 * Excel version and ticked languages from the instance into a Result, together with the canceled
 * flag.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.LanguagesListEditorModel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import calnolio.service.excel.ExcelVersion;

import org.jetbrains.annotations.NotNull;

public final class TaxonomyExportLanguagesDialogCreator {
    
    /**
     * Holds one checkbox flag per language; getSelectedLanguages reads it after the dialog closes.
     */
    private final LanguageSelectionModel languageModel;

    private final LNFileNameEditor fileNameEditor;
    private final FormPanel formPanel = new FormPanel(true);
    private final DOMUIContext uiContext;

    /**
     * The Result is built whether or not the user canceled, so its file can be null and its
     * languages can be any partial choice; callers should check the canceled flag first.
     */
    public static Result showDialog(@NotNull final XComponent parent, final DOMUIContext context, final DOMDPSectionModel model) {
        final TaxonomyExportLanguagesDialogCreator instance = new TaxonomyExportLanguagesDialogCreator(context, model);

        final XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
            .owner(parent.getXWindow())
            .content(instance.formPanel)
            .title(UIText.DE("Attribute exportieren"))
            .onCommit(instance::runIfValid)
            .create();

        dialog.show();

        // Values are read only after show returns, so they reflect the editors' final state; on
        // cancel they are still collected as the user left them.
        return new Result(dialog.isCanceled(), instance.getSelectedExcelVersion(), instance.getSelectedFile(), instance.getSelectedLanguages());
    }

    private TaxonomyExportLanguagesDialogCreator(final DOMUIContext uiContext, final DOMDPSectionModel model) {
        this.uiContext = uiContext;
        languageModel = new LanguageSelectionModel(model, uiContext);
        ListEditor editor = new ListEditor(languageModel);
        // Moving, adding and removing rows are turned off, which keeps each checkbox flag at the
        // same index as its language in the model's list.
        editor.setMoveAvailable(false);
        editor.setAddAndRemoveAvailable(false);
        editor.setUsable(true);
        fileNameEditor = LNFileNameEditor.createSaveFileNameEditorForExcelEmbedded(UIText.DE("Ziel"), Text.NIL);
        // Keeps the editor's own preferred height but widens it to 400 pixels.
        fileNameEditor.setPreferredSize(new Dimension(400, fileNameEditor.getPreferredSize().height));
        // Grid cells are given as column, row: captions go in column 0 and editors in column 1,
        // with languages on row 0 and the file name on row 1.
        formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Attribute:")), FormPanel.LABEL_WEST);
        formPanel.add(1, 0, editor, FormAlignment.HORIZONTAL_FILL);
        formPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Dateiname:")), FormPanel.LABEL_WEST);
        formPanel.add(1, 1, fileNameEditor, FormPanel.HORIZONTAL_FILL);
    }

    private File getSelectedFile() {
        return fileNameEditor.getFile();
    }

    private ExcelVersion getSelectedExcelVersion() {
        return fileNameEditor.getSelectedExcelVersion();
    }

    /**
     * The dialog hands over its commit action as the runnable, which runs only when both checks
     * pass; on either failure an error message is shown and the action is skipped. The file is
     * checked first, so with no file and no languages only the file message appears.
     */
    private void runIfValid(final Runnable runnable) {
        if(fileNameEditor.getFile() == null) {
            LNOptionPane.showErrorMessage(uiContext.getUiContainer(), Text.NIL, UIText.DE("Bitte wählen Sie eine Datei!"));
            return;
        }

        if (getSelectedLanguages().isEmpty()) {
            LNOptionPane.showErrorMessage(uiContext.getUiContainer(), Text.NIL, UIText.DE("Bitte wählen Sie mindestens ein Attribut!"));
            return;
        }

        runnable.run();
    }

    private List<DOMLanguage> getSelectedLanguages() {
        return languageModel.getCheckedLanguages();
    }

    private static class LanguageSelectionModel extends LanguagesListEditorModel {

        /**
         * Parallel to getList(): selectedFlags.get(i) is the checked state of getList().get(i).
         */
        private final List<Boolean> selectedFlags;

        private final LNCellFormat traversableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        private final LNCellFormat checkboxFormat = LNCellFormatFactory.createFormatCheckboxCenter();

        LanguageSelectionModel(final DOMDPSectionModel model, final DOMUIContext context) {
            super(model, context);
            traversableFormat.setCellContentFormatter(getIconCellContentFormatter());
            selectedFlags = new ArrayList<>(getList().size());

            // Every language starts checked, so if the user changes nothing the whole list is
            // exported.
            getList().forEach(language -> selectedFlags.add(Boolean.TRUE));
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object addedLanguageModel) {
            return true;
        }

        public boolean isEmptyRowAddableAfter(int index) {
            return false;
        }

        /**
         * Column 0 is the added checkbox column; every other column is shifted by one for the base
         * model, e.g. row 3, column 2 reads super.getValue(3, 1).
         */
        @Override
        public Object getValue(final int row, int column) {

            if(column == 0) {
                return selectedFlags.get(row);
            } else {
                return super.getValue(row, column - 1);
            }
        }

        @Override
        public void setValue(int row, int column, Object value) {

            // Only checkbox edits are stored; writes to other columns change nothing but still
            // fire a model change.
            if(column == 0) {
                selectedFlags.set(row, (boolean) value);
            }

            fireModelChanged();
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column) {
            // Columns 1 and 3 return null rather than a format of their own; any index outside 0
            // to 3 throws.
            switch(column) {
                case 0: return checkboxFormat;
                case 1: return null;
                case 2: return traversableFormat;
                case 3: return null;
                default: throw new RuntimeException("ColumnIndex out of bounds: "+column);
            }
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return checkboxFormat;
        }

        @Override
        public LNTableCellType getCellType(int row, int column) {
            if(column == 0) {
                return LNTableCellType.BOOLEAN_CELL_TYPE;
            } else {
                return super.getCellType(row, column-1);
            }
        }


        @Override
        public int getColumnCount() {
            // One checkbox column plus three shifted columns, so the base model is only asked for
            // its columns 0 to 2.
            return 4;
        }

        @Override
        public @NotNull Data getColumnLabel(final int column, final int length) {
            if(column == 0) {
                return Text.NIL;
            } else {
                return super.getColumnLabel(column - 1, length);
            }
        }

        /**
         * Walks flags and languages by index, keeping list order; returns an empty list when
         * nothing is ticked, which runIfValid rejects.
         */
        List<DOMLanguage> getCheckedLanguages() {

            List<DOMLanguage> languages = getList();
            List<DOMLanguage> selectedLangList = new ArrayList<>();

            for (int i = 0; i < languages.size(); i++) {

                if (selectedFlags.get(i)) {
                    selectedLangList.add(languages.get(i));
                }
            }

            return selectedLangList;
        }
    }

    /**
     * Carries the dialog's choices; its getters are package-private.
     */
    public static class Result extends DialogResult {

        ExcelVersion excelVersion;
        File file;
        List<DOMLanguage> languages;

        public Result(boolean canceled, ExcelVersion excelVersion, File file, List<DOMLanguage> languages) {
            super(canceled);
            this.excelVersion = excelVersion;
            this.file = file;
            this.languages = languages;
        }

        ExcelVersion getExcelVersion() {
            return excelVersion;
        }

        File getFile() {
            return file;
        }

        List<DOMLanguage> getLanguages() {
            return languages;
        }
    }
}
