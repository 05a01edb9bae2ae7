/*
 * Shows a modal OK/Cancel dialog for picking the external editor and base directory, using its own
 * ExternalEditorConfiguration loaded from the IDE user settings. On OK, commitChanges checks the
 * directory, may offer to create it and may warn when it already holds files; only when it passes
 * are the settings saved and the dialog closed. showDialog then returns a result map holding the
 * configuration, directory and editor, or only the cancel state.
 */
package com.calnolio.common.ide.externaleditor.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.io.File;

import javax.swing.border.EmptyBorder;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog for configure external Editor. 
 * 
 */
public class ExternalEditorConfigurationDialogCreator {


    private IDEContext context;
    private final LNPanel contentPanel = new LNPanel();
    private final ExternalEditorConfiguration configuration;
    /**
     * Used both as the dialog title and as the title of every message box raised during commit.
     */
    private final Data title = UIText.DE("Quellcode synchronisieren");
    
    
    private ExternalEditorConfigurationDialogCreator(IDEContext context) {
        this.context = context;
        // A fresh instance, so edits made in the dialog reach the user settings only through
        // commitChanges.
        this.configuration = new ExternalEditorConfiguration(context.getIdeUserSettings());
        
        FormLayout fl = FormLayout.createEmbeddedDefault(contentPanel);
        
        FormPanel formPanel = new FormPanel(true);
        fl.add(0, 0, formPanel, FormLayout.BOTH_FILL);
        fl.addColumnToFillIfSpaceAvailable(0);
        fl.addRowToFillIfSpaceAvailable(0);
        
        formPanel.add(0, 0, new ExternalEditorConfigurationPanel(configuration), FormAlignment.BOTH_FILL);
    }
    
    /**
     * 
     * @param context the context
     * @return the generation result.
     */
    @NotNull
    public static ResultMap<String> showDialog(final IDEContext context) {
        ExternalEditorConfigurationDialogCreator creator = new ExternalEditorConfigurationDialogCreator(context);

        XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
                .owner(context)
                .content(creator.contentPanel)
                .title(creator.title)
                .onCommit(creator::commitChanges)
                .create();

        dialog.show();

        
        
        // Entries are set only on OK; a cancelled result carries no configuration, directory or
        // editor.
        ResultMap<String> generationResult = new ResultMap<>(dialog.isCanceled());
        if (!generationResult.wasDialogCanceled()) {
            generationResult.set("externalEditorConfiguration", creator.configuration);
            generationResult.set("baseDirectory", creator.configuration.getBaseDirectory());
            generationResult.set("externalEditor", creator.configuration.getExternalEditor());
        }

        return generationResult;
    }

    /**
     * Receives the dialog's close action and runs it only when saving succeeded, so returning
     * early keeps the dialog open for further edits.
     */
    private void commitChanges(Runnable closeDialog) {
        
        File baseDirectory = configuration.getBaseDirectory();
        
        if (baseDirectory != null && !baseDirectory.exists()) {
            if (!LNOptionPane.showYesNoDialog(contentPanel, title, UIText.DE(
                    "Das gewählte Basisverzeichnis existiert nicht. Wollen Sie das Verzeichnis jetzt anlegen?"))) {
                // Answering No keeps the dialog open without saving.
                return;
            }
            // The outcome is not checked here; if no directory results, the isDirectory test below
            // shows the error message instead.
            baseDirectory.mkdirs();
        }
        // Also covers a null directory and a path naming a plain file, both leading to the error
        // message.
        if (baseDirectory != null && baseDirectory.isDirectory()) {
            boolean commitAllowed = true;
            if (configuration.isShowWarnings() && directoryHasFiles(baseDirectory)) {
                LNCheckBox dontShowAgainCheckBox = new LNCheckBox(UIText.DE("Sicherheitsabfrage nicht erneut anzeigen"));
                dontShowAgainCheckBox.setBorder(new EmptyBorder(8, 0, 0, 0));
                commitAllowed = LNOptionPane.showYesNoDialog(
                        contentPanel.getXWindow(),
                        title,
                        UITextBlock.DE(
                                "Das gewählte Verzeichnis enthält bereits Dateien. Durch die Synchronisation werden"
                                        + " diese Dateien gelöscht!\nSind Sie sicher, dass Sie dieses Verzeichnis für"
                                        + " die Synchronisation verwenden möchten?"),
                        new XComponent[]{dontShowAgainCheckBox});
                
                // Checking the box turns warnings off; this lands in the user settings only if the
                // commit goes on to save.
                configuration.setShowWarnings(!dontShowAgainCheckBox.isSelected());
            }
            // Answering No to the overwrite warning leaves the dialog open.
            if (commitAllowed) {
                configuration.saveSettings(context.getIdeUserSettings());
                closeDialog.run();
            }
        } else {
            LNOptionPane.showErrorMessage(contentPanel, title, UIText.DE("Bitte wählen Sie ein Basisverzeichnis!"));
        }
    }
    
    private boolean directoryHasFiles(File directory) {
        File[] files = directory.listFiles();
        // listFiles gives null when the path cannot be listed, which counts as having no files.
        return files != null && files.length > 0;
    }


}
