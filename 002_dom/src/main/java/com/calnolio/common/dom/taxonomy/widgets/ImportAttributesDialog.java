/*
 * Builds a dialog with one file-name editor in which the user picks the Excel file to import
 * attributes from. showDialog creates the content, registers commit as the OK handler, shows the
 * dialog and then returns the cancel flag together with the chosen file. commit calls the dialog's
 * callback only when a file is set; otherwise it shows an error message and does not call it.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;

import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import calnolio.service.excel.ExcelVersion;

/**
 * Definiert den Dialog zum Importieren der Attribute aus einer Excel-Datei.
 */
final class ImportAttributesDialog {

    /**
     * Der Dateiauswahl-Editor zum Auswählen der Excel-Datei.
     */
    private final LNFileNameEditor fileNameEditor;

    /**
     * Outer container used as the dialog content; the constructor places the form panel inside it.
     */
    private final LNPanel panel = new LNPanel();

    public static ComplexDataResult<File> showDialog(final DOMUIContext context) {
        final ImportAttributesDialog content = new ImportAttributesDialog();
        final XOKCancelDialog dialog = OKCancelDialogBuilder.forOKCancel(context)
                .owner(context.getXWindow())
                .title(UIText.DE("Attribute importieren"))
                .content(content.panel)
                .onCommit(content::commit)
                .create();
        dialog.show();
        // The file is read even when the dialog was canceled, so a caller must check the cancel
        // flag before using it.
        return new ComplexDataResult<>(dialog.isCanceled(), content.getFile());
    }

    private ImportAttributesDialog() {
        // indexOf yields -1 when the Excel 2003 extension is not in EXCEL_EXTENSIONS; Math.max
        // clamps that to 0, so the editor then preselects the first extension instead.
        final int excel2003 = Math.max(Arrays.asList(LisaFileSupport.EXCEL_EXTENSIONS).indexOf(ExcelVersion.EXCEL_2003.getFileExtension()), 0);
        fileNameEditor = LNFileNameEditor.createOpenFileNameEditorEmbedded(UIText.DE("Ziel"), UIText.DE("Excel-Datei öffnen"), LisaFileSupport.EXCEL_EXTENSIONS, excel2003);
        // Only the width is fixed at 400; the editor keeps its own preferred height.
        fileNameEditor.setPreferredSize(new Dimension(400, fileNameEditor.getPreferredSize().height));

        // This local panel shadows the field of the same name; the grid is column 0 for the
        // caption and column 1 for the editor, which fills horizontally.
        final FormPanel panel = new FormPanel(true);
        panel.add(0, 0, LNLabel.createCaption(UIText.DE("Dateiname:")));
        panel.add(1, 0, fileNameEditor, FormPanel.HORIZONTAL_FILL);

        this.panel.add(panel);
    }

    public File getFile() {
        return fileNameEditor.getFile();
    }

    /**
     * Receives the dialog's commit callback; skipping it when no file is set keeps the dialog from
     * committing an empty selection.
     */
    public void commit(final Runnable commitCallback) {
        if (fileNameEditor.getFile() == null)
            LNOptionPane.showErrorMessage(panel, Text.NIL, UIText.DE("Bitte geben Sie eine Datei an!"));
        else
            commitCallback.run();
    }
}
