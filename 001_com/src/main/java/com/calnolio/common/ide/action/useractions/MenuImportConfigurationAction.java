/*
 * Imports IDE settings from a file into menu configuration nodes. The action first lets the
 * importer pick a file, then loads and validates it, and only after that opens the import/export
 * dialog; an IOException from either of these steps is shown as an error. The nested import
 * handler reads the file through a private XML reader, which resolves entries by section ID
 * against a fresh menu configuration handler. It builds the selectable tree from those entries
 * and, on commit, applies each selected entry's stored property element to its node. loadFile,
 * onCreateMenu and onCommit share that one reader, so the file has to be loaded first.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.menu.MenuConfigurationHandler;
import com.calnolio.common.ide.menu.MenuConfigurationNode;
import com.calnolio.common.ide.menu.settings.ImportExportConfigurationDialogCreator;
import com.calnolio.common.ide.menu.settings.ImportExportHandler;
import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;
import com.calnolio.common.ide.menu.settings.MenuSettingsUtil;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractGroupMenuEntry;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractMenuEntry;
import com.calnolio.common.ide.menu.settings.menuentry.MenuConfigurationEntry;
import com.calnolio.common.ide.menu.settings.menuentry.MenuConfigurationGroupEntry;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.util.Pair;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.ui_x.XComponent;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class MenuImportConfigurationAction extends AbstractIDEActionListener {

    public static final String ACTION_KEY = "ACTION_IMPORT_CONFIGURE_MENU";

    /**
     * The context is kept so execute can pass it to loadFile and use its IDE panel for the error
     * message.
     */
    private final IDEContext context;
    private final ImportExportHandler.Import<?> importer;

    public MenuImportConfigurationAction(IDEContext context, ImportExportHandler.Import<?> importer) {
        super(context, ACTION_KEY, Symbol.TOOLBOX_16);
        this.context = context;
        this.importer = importer;
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Einstellungen importieren");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Import von IDE Einstellungen.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.emptyList();
    }

    @Override
    protected void execute(ActionEvent event) {
        // A null file ends the action without loading anything or showing a dialog.
        File file = importer.openFile(getIDEContext().getIDEPanel());

        if (file != null) {
            try {
                // loadFile must run before showDialog, because the dialog's menu is built from
                // what the reader has loaded.
                importer.loadFile(context, file);
                ImportExportConfigurationDialogCreator.showDialog(getIDEContext(), importer);
            } catch (IOException e) {
                // When validation fails, loadFile has already shown its own message before
                // throwing, so the user sees that message and then this one.
                LNOptionPane.showErrorMessage(context.getIDEPanel(), UIName.DE("Fehler"), UIText.DE("Es sind keine Einstellungen für einen Import vorhanden!"));
            }
        }
    }

    public static class MenuConfigurationImportHandler extends ImportExportHandler.Import<MenuConfigurationNode> {

        /**
         * A single reader holds the loaded file's content between loadFile, onCreateMenu and
         * onCommit.
         */
        private final ImportExportHandler.MenuSettingsXMLReader<MenuConfigurationNode> reader;

        public MenuConfigurationImportHandler(IDEContext context) {
            reader = new MenuConfigurationXmlReader(context);
        }

        @Override
        public File openFile(XComponent xComponent) {
            return MenuSettingsUtil.openFileForImport(UIText.DE("Einstellungen importieren"), xComponent, "idesett");
        }

        @Override
        public void loadFile(IDEContext context, File file) throws IOException {
            reader.loadFile(file);
            // A failed validation shows a message and ends with an IOException, so the dialog is
            // not opened afterwards.
            boolean valid = reader.validate(ImportExportHandler.SettingsLevel.GENERAL);
            if (!valid) {
                LNOptionPane.showErrorMessage(context.getIDEPanel(), UIName.DE("Fehler"), UIText.DE("Die Datei kann nicht in die Allgemeinen Einstellungen importiert werden!"));
                throw new IOException("Settings file is not valid for the general settings level");
            }
        }

        @Override
        public void onCommit(XComponent parentComponent, @NotNull AbstractGroupMenuEntry<MenuConfigurationNode> root) {
            boolean error = false;
            // Each selected child is imported on its own. A failure is only recorded and the loop
            // goes on, so the remaining entries are still imported and at most one message is
            // shown at the end.
            for (AbstractMenuEntry<MenuConfigurationNode> entry : root.getChildren()) {
                if (entry == null || !entry.isSelectedBoolean()) {
                    continue;
                }

                MenuConfigurationNode node = entry.getValue();
                // Entries made by this class's reader always wrap a node that was found, so a
                // value is expected here. The assert checks this only when assertions are enabled.
                assert node != null;
                ImportExportSettingsSupport importExportSettingsSupport = node.getImportExportSupport();
                // The reader looks up the stored data for this entry, and both parts of the pair
                // are passed unchanged to importPropertySettings.
                Pair<LNElement, String> propertySettings = reader.getPropertyElement(entry);
                try {
                    importExportSettingsSupport.importPropertySettings(propertySettings.getFirst(), propertySettings.getSecond());
                } catch (IllegalArgumentException | IOException e) {
                    error = true;
                }

            }

            if (error) {
                // The message is parented to the component's window, or to null when it has none.
                LNOptionPane.showErrorMessage(parentComponent.getXWindowOrNull(), UIName.DE("Fehler"), UIText.DE("Fehler beim Importieren der Einstellungen!"));
            }
        }

        @NotNull
        @Override
        public UIText getTitle() {
            return UIText.DE("Einstellungen importieren");
        }

        @NotNull
        @Override
        public AbstractGroupMenuEntry<MenuConfigurationNode> onCreateMenu(IDEContext context) throws IOException {
            MenuConfigurationGroupEntry root = new MenuConfigurationGroupEntry();
            // The tree holds exactly the entries the reader built from the last loaded file.
            root.addChildren(reader.loadMenuEntries());
            return root;
        }
    }

    /**
     * Each section ID read from the file is matched to a node of a fresh menu configuration
     * handler. An ID with no matching node gives null instead of an entry.
     */
    private static class MenuConfigurationXmlReader extends ImportExportHandler.MenuSettingsXMLReader<MenuConfigurationNode> {

        private final MenuConfigurationHandler handler;

        MenuConfigurationXmlReader(IDEContext context) {
            handler = new MenuConfigurationHandler(context, W_ObservableBoolean.of(false));
        }

        @Override
        protected AbstractMenuEntry<MenuConfigurationNode> getMenuEntry(String id, LNElement idElement, String title) {
            MenuConfigurationNode dpSectionNode = handler.getDPSectionNode(id);
            return dpSectionNode != null ? new MenuConfigurationEntry(dpSectionNode) : null;
        }
    }
}
