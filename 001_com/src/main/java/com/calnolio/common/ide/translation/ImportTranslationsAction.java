/*
 * IDE action that asks for a spreadsheet file in an OK/Cancel dialog and, once a file is accepted,
 * hands IDETranslationUtil.updateTranslations a supplier that reads an IDETranslationImportObject
 * from it. The file is read only inside that supplier, so reading runs under the same please-wait
 * call and error handling as the node updates.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.event.ActionEvent;
import java.io.File;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import calnolio.service.excel.ExcelException;

public class ImportTranslationsAction extends GeneralIDEAction
{
  public final static String ACTION_KEY = "IMPORT_TRANSLATIONS";

  public ImportTranslationsAction(IDEContext ideContext)
  {
    super(ideContext, ACTION_KEY, UIText.DE("\u00dcbersetzungen importieren"), Symbol.DOCUMENT_INTO_16);
  }

  /**
   * Holds the form and the file accepted on commit, from showing the dialog until the result is
   * read.
   */
  private static class FileSelectionDialog
  {
    static File chooseFile(final UIContext uiContext)
    {
      final FileSelectionDialog fileSelectionDialog = new FileSelectionDialog();
      final XOKCancelDialog xDialog = DialogBuilder.forOKCancel(uiContext)
          .owner(uiContext)
          .content(fileSelectionDialog.formPanel)
          .title(UIText.DE("\u00dcbersetzungen importieren"))
          .onCommit(fileSelectionDialog::validateAndCommit)
          .create();

      xDialog.show();

      // Cancel yields null, and execute then does nothing.
      if (xDialog.isCanceled())
      {
        return null;
      }
      else
      {
        return fileSelectionDialog.selectedFile;
      }
    }

    /**
     * Embedded open-file editor limited to the Excel file filter.
     */
    private final LNFileNameEditor fileNameEditor =
        LNFileNameEditor.createOpenFileNameEditorEmbedded(UIText.DE("\u00dcbersetzungen importieren"),
                                                          UIText.DE("Datei w\u00e4hlen"),
                                                          LisaFileSupport.EXCEL_FILE_FILTER);
    /**
     * Overwritten on every commit attempt; read only when the dialog was not cancelled.
     */
    private File selectedFile;
    private FormPanel formPanel = new FormPanel(true);

    private FileSelectionDialog()
    {
      // Field initializers have already created fileNameEditor and formPanel before this body
      // runs, so the form can be filled here.
      buildForm();
    }

    /**
     * commitHandler runs only for an existing regular file; with no choice, a missing path or a
     * directory an error message is shown and the handler is not run.
     */
    private void validateAndCommit(final Runnable commitHandler)
    {
      selectedFile = fileNameEditor.getFile();

      if (selectedFile == null)
      {
        LNOptionPane.showErrorMessage(formPanel, UIText.DE("\u00dcbersetzungen importieren"),
                                      UIText.DE("Bitte w\u00e4hlen Sie eine Quelldatei!"));
      }
      else if (!selectedFile.exists() || !selectedFile.isFile())
      {
        LNOptionPane.showErrorMessage(formPanel, UIText.DE("\u00dcbersetzungen importieren"),
                                      UITextBlock.textDE("Die Datei '%1' existiert nicht.\nBitte w\u00e4hlen Sie eine Quelldatei!")
                                          .param("%1", Text.safeValueOf(selectedFile.getName()))
                                          .build());
      }
      else
      {
        commitHandler.run();
      }
    }

    private void buildForm()
    {

      // first row: File
      formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Dateiname:")));
      // Row 0: caption in column 0, file editor in column 1 stretched horizontally.
      formPanel.add(1, 0, fileNameEditor, FormAlignment.HORIZONTAL_FILL);
    }
  }

  @Override
  public UIText getLongDescription()
  {
    return UIText.DE("\u00d6ffnet den Dialog '\u00dcbersetzungen importieren'.");
  }

  @Override
  protected void execute(final ActionEvent e)
  {
    final File selectedFile = FileSelectionDialog.chooseFile(getIDEContext());

    if (selectedFile != null)
    {
      IDETranslationUtil.updateTranslations(getIDEContext(), () ->
      {
        try
        {
          // A Supplier cannot throw checked exceptions, so ExcelException is wrapped in
          // IllegalStateException with the original kept as cause.
          return IDETranslationImportObject.createFromExcelFile(getIDEContext(), selectedFile);
        }
        catch (ExcelException ex)
        {
          throw new IllegalStateException(ex);
        }
      });
    }
  }
}
