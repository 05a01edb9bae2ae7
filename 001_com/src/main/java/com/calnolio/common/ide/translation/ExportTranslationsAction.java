/*
 * IDE action that exports translations to an Excel file. A modal dialog first collects a primary
 * language, a target file and an Excel version. The action then fills an export object from the
 * IDE's root node tree, writes it with an ExcelExporter behind a please-wait indicator, and
 * finally asks the platform shell to open the written file. The dialog class passes its results
 * back through a ResultMap under string keys that execute reads with the same names.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.excel.export.ExcelExporter;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNDialogPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.CountryCode;
import ln.base_data.other.LanguageCode;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import calnolio.service.excel.ExcelVersion;

public class ExportTranslationsAction extends GeneralIDEAction {

    /**
     * The action key used for actions of this type.
     */
    public static final String ACTION_KEY = "EXPORT_TRANSLATIONS";

    /**
     * Standard constructor.
     *
     * @param context the IDE context
     */
    public ExportTranslationsAction(IDEContext context) {
        super(context, ACTION_KEY, UIText.DE("Übersetzungen exportieren"), Symbol.DOCUMENT_OUT_16);
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Öffnet den Dialog 'Übersetzungen exportieren'.");
    }

    @Override
    protected void execute(ActionEvent actionEvent) {
        // Blocks until the dialog is closed; the three result keys are present only when it was
        // not cancelled.
        ResultMap<String> dialogResult = ExportTranslationsDialog.showDialog(this.getIDEContext());

        if (!dialogResult.wasDialogCanceled()) {
            File targetFile = (File) dialogResult.get("targetFile");
            IDETranslationExportObject exportObject = (IDETranslationExportObject) dialogResult.get("exportObject");

            // Both the filling of the export object and the file write run inside this callable,
            // so both happen under the please-wait indicator and both report failures as an
            // ExecutionException.
            Callable exportCallable = () -> {
                IDETranslationUtil.fillTranslationExportObject(getIDEContext().getExternalAccessManager().getNodeResolver(), (IDENode) getIDEContext().getIDEPanel().propRootNode().get(), exportObject);
                ExcelExporter.createExporter((ExcelVersion) dialogResult.get("excelVersion")).execute(exportObject, targetFile, false, false);
                return null;
            };

            // An export failure is shown in an error dialog; execution then goes on to the open
            // step below either way.
            try {
                PleaseWaitFactory.showIfNecessary(this.getIDEContext(), UIText.DE("Übersetzungen werden exportiert..."), exportCallable);
            } catch (ExecutionException e) {
                LNExceptionDialogCreator.newDialog(this.getIDEContext()).withTitle(UIText.DE("Übersetzungen exportieren")).withMessage(LNException.getMessageDataFrom(e)).withThrowable(e).show();
            }

            try {
                // Opens the file with whatever the operating system associates with it; a failure
                // here is reported with a message saying the file was created but could not be
                // opened.
                PlatformUtil.getInstance().execViaShell(targetFile);
            } catch (NotSupportedException | FileExecutionException e) {
                LNExceptionDialogCreator.newDialog(this.getIDEContext()).withTitle(UIText.DE("Übersetzungen exportieren")).withMessage(UITextBlock.textDE("Die Datei '%1' wurde erfolgreich erstellt.\nBeim Öffnen der Datei ist ein Fehler aufgetreten!").param("%1", Text.safeValueOf(targetFile.getName())).build()).withThrowable(e).show();
            }
        }

    }

    /**
     * Dialog content and state for choosing the export's primary language and target file; it is
     * used only through showDialog.
     */
    private static final class ExportTranslationsDialog {

        private final LNFileNameEditor fileNameEditor;
        /**
         * A special language tag that createExportObject compares against to choose the text-type
         * keyed export over a language keyed one.
         */
        private final LanguageTag textTypeTag;
        private final ListSelectionField languageField;
        /**
         * Set only in onCommit, after the file has passed checkFileForWriting.
         */
        private File targetFile;
        /**
         * Set in onCommit from the selected locale node; null when nothing is selected.
         */
        private LanguageTag primaryLanguage;
        private final LNPanel contentPanel;
        private final FormPanel formPanel;
        private final UIContext uiContext;
        private final Data title;

        /**
         * The result map is filled only when the dialog was not canceled, so createExportObject
         * runs with primaryLanguage set.
         */
        static ResultMap<String> showDialog(IDEContext context) {
            ExportTranslationsDialog content = new ExportTranslationsDialog(context);
            // Wires the content panel into an OK/Cancel dialog with commit, show and close hooks:
            // onCommit validates and decides whether to close, onShow activates the language
            // field, and onClose deactivates it.
            XOKCancelDialog dialog = ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) DialogBuilder.forOKCancel(context).owner(content.uiContext)).content(content.contentPanel)).title(content.title)).onCommit(content::onCommit)).onShow(content::onShow)).onClose(content::onClose)).create();
            dialog.show();
            ResultMap<String> result = new ResultMap(dialog.isCanceled());
            if (!dialog.isCanceled()) {
                result.set("targetFile", content.targetFile);
                result.set("exportObject", content.createExportObject());
                // The Excel version is read from the file name editor at this point, not stored
                // during commit.
                result.set("excelVersion", content.excelVersion());
            }
            return result;
        }

        private ExportTranslationsDialog(IDEContext context) {
            this.fileNameEditor = LNFileNameEditor.createSaveFileNameEditorForExcelEmbedded(UIText.DE("Übersetzungen exportieren"), UIText.DE("Speicherort wählen"));
            // Built from fixed placeholder codes, so it never matches an entry of
            // LocaleNode.AVAILABLE_LOCALE_NODES by accident, only the extra entry added in
            // loadLocaleNodes.
            this.textTypeTag = LanguageTag.valueOf(LanguageCode.valueOf("xx"), CountryCode.valueOf("XX"), Name.valueOf("text type"));
            this.contentPanel = LNDialogPanel.create();
            this.formPanel = new FormPanel(true);
            this.title = UIText.DE("Übersetzungen exportieren");
            this.uiContext = context;
            this.languageField = new ListSelectionField(this.loadLocaleNodes(context));
            this.buildForm();
        }

        /**
         * Validation order is language first, then file; each failure shows an error and leaves
         * the dialog open. The dialog closes only when checkFileForWriting returns a non-null
         * file, checked against the extension of the selected Excel version.
         */
        public void onCommit(Runnable closeDialog) {
            LocaleNode selectedLocaleNode = (LocaleNode)this.languageField.getSelectedItem();
            this.primaryLanguage = selectedLocaleNode == null ? null : selectedLocaleNode.getLanguageTag();
            if (this.primaryLanguage == null) {
                LNOptionPane.showErrorMessage(this.contentPanel, UIText.DE("Übersetzungen exportieren"), UIText.DE("Bitte wählen Sie die Primärsprache!"));
            } else if (this.fileNameEditor.getFile() == null) {
                LNOptionPane.showErrorMessage(this.contentPanel, UIText.DE("Übersetzungen exportieren"), UIText.DE("Bitte wählen Sie eine Zieldatei!"));
            } else {
                this.targetFile = LisaFileSupport.checkFileForWriting(this.fileNameEditor.getFile(), this.fileNameEditor.getSelectedExcelVersion().getFileExtension(), this.contentPanel.getXWindow());
                if (this.targetFile != null) {
                    closeDialog.run();
                }

            }
        }

        private void onShow(Runnable showDialog) {
            // The language field is activated before the dialog becomes visible; onClose
            // deactivates it through deregisterListeners.
            this.languageField.activate();
            showDialog.run();
        }

        private void onClose() {
            this.deregisterListeners();
        }

        protected void registerListeners() {
        }

        protected void deregisterListeners() {
            this.languageField.deactivate();
        }

        private ExcelVersion excelVersion() {
            return this.fileNameEditor.getSelectedExcelVersion();
        }

        private void buildForm() {
            // The form panel fills the whole content panel.
            FormLayout flowLayout = FormLayout.createEmbeddedDefault(this.contentPanel);
            flowLayout.add(0, 0, this.formPanel, FormLayout.BOTH_FILL);
            flowLayout.addColumnToFillIfSpaceAvailable(0);
            flowLayout.addRowToFillIfSpaceAvailable(0);
            // Grid layout: row 0 holds a caption spanning both columns, row 1 the language label
            // and field, and row 2 the file label and name editor, which fills horizontally.
            this.formPanel.add(0, 0, 2, 1, LNLabel.createCaption(UIText.DE("Mithilfe der Auswahl legen Sie die Primärsprache des Exports fest.")));
            this.formPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Sprache:")));
            this.formPanel.add(1, 1, this.languageField);
            this.formPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Dateiname:")), FormAlignment.LABEL_WEST);
            this.formPanel.add(1, 2, this.fileNameEditor, FormAlignment.HORIZONTAL_FILL);
        }

        private IDETranslationExportObject createExportObject() {
            // Needs a non-null primaryLanguage, which onCommit guarantees before the dialog can
            // close without being cancelled. The text-type tag gives an export keyed by text type;
            // any other tag gives one keyed by that language.
            return this.primaryLanguage.equals(this.textTypeTag) ? IDETranslationExportObject.createTextTypeKeyExportObject() : IDETranslationExportObject.createLanguageKeyExportObject(this.primaryLanguage);
        }

        private List<LocaleNode> loadLocaleNodes(IDEContext context) {
            List<LocaleNode> localeNodes = new ArrayList();
            // The text-type pseudo-language is offered, as the first entry, to every user mode
            // except BEGINNER; the standard locales follow in their existing order.
            if (context.getUserDefinedConfigurationManager().getUserMode() != UserMode.BEGINNER) {
                localeNodes.add(new LocaleNode(this.textTypeTag, UIName.DE("Bezeichner.Text.TextTyp"), Symbol.NIL));
            }

            localeNodes.addAll(LocaleNode.AVAILABLE_LOCALE_NODES);
            return localeNodes;
        }
    }

}
