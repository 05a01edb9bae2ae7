/*
 * Exports IDE settings to a file. The outer action opens the import/export dialog for the exporter
 * it was given. The nested handler supplies that dialog with menu configuration entries and turns
 * the selected ones into an XML settings element. onCreateMenu builds a group entry from the menu
 * configuration nodes under a fresh handler's root. openFile asks for a writable "idesett" file,
 * and executeOnCommit collects each selected node's exported property settings into a builder at
 * the general settings level.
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
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.ui_x.XComponent;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class MenuExportConfigurationAction extends AbstractIDEActionListener {

    public static final String ACTION_KEY = "ACTION_EXPORT_CONFIGURE_MENU";

    /**
     * The type parameter is left open, so any export handler can be passed to the dialog,
     * including the menu configuration handler below.
     */
    private final ImportExportHandler.Export<?> exporter;

    public MenuExportConfigurationAction(IDEContext context, ImportExportHandler.Export<?> exporter) {
        super(context, ACTION_KEY, Symbol.TOOLBOX_16);
        this.exporter = exporter;
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Einstellungen exportieren");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Export von IDE Einstellungen.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.emptyList();
    }

    @Override
    protected void execute(ActionEvent event) {
        try {
            // showDialog declares IOException, and here it is taken to mean there is nothing to
            // export. It is turned into an error message on the IDE panel instead of being passed
            // on.
            ImportExportConfigurationDialogCreator.showDialog(getIDEContext(), exporter);
        } catch (IOException e) {
            LNOptionPane.showErrorMessage(getIDEContext().getIDEPanel(), UIName.DE("Fehler"), UIText.DE("Es sind keine Einstellungen für einen Export vorhanden!"));
        }
    }

    /**
     * The entries of this handler wrap menu configuration nodes: onCreateMenu produces the tree
     * the user selects from, and executeOnCommit reads the selection back from a tree of the same
     * type.
     */
    public static class MenuConfigurationExportHandler extends ImportExportHandler.Export<MenuConfigurationNode> {

        @NotNull
        @Override
        public AbstractGroupMenuEntry<MenuConfigurationNode> onCreateMenu(IDEContext context) {
            // A new handler is created on every call, so the entries reflect the menu
            // configuration as it is when the menu is built.
            MenuConfigurationHandler menuConfigurationHandler = new MenuConfigurationHandler(context, W_ObservableBoolean.of(false));
            MenuConfigurationGroupEntry menuConfigurationGroupEntry = new MenuConfigurationGroupEntry();
            // Only direct children of the root that are MenuConfigurationNode instances are kept,
            // and other child types are dropped without notice. Each kept node is wrapped in a
            // MenuConfigurationEntry and added in stream order; deeper levels are not walked here.
            menuConfigurationHandler.getRoot().getChildren().stream()
                    .filter(MenuConfigurationNode.class::isInstance)
                    .map(MenuConfigurationNode.class::cast)
                    .map(MenuConfigurationEntry::new)
                    .forEach(menuConfigurationGroupEntry::addChild);
            return menuConfigurationGroupEntry;
        }

        @Override
        public File openFile(@NotNull XComponent parentComponent) {
            File file = MenuSettingsUtil.openFileChooser(UIText.DE("Einstellungen exportieren"), parentComponent, "idesett");
            // The chooser's result goes through checkFileForWriting with the same "idesett"
            // extension and the component's window, so the caller gets whatever that check returns
            // rather than the raw chooser result.
            return LisaFileSupport.checkFileForWriting(file, "idesett", parentComponent.getXWindow(), false);
        }

        @Override
        public UIText getTitle() {
            return UIText.DE("Einstellungen exportieren");
        }

        @Override
        protected LNElement executeOnCommit(XComponent parentComponent, @NotNull AbstractGroupMenuEntry<MenuConfigurationNode> root) {
            ImportExportHandler.MenuSettingsXMLBuilder builder = new ImportExportHandler.MenuSettingsXMLBuilder();
            // The general settings level is recorded before any configuration is added. This is
            // the same level the import handler validates against, which lets a file written here
            // pass that check.
            builder.addSettingsLevel(ImportExportHandler.SettingsLevel.GENERAL);
            // Only direct children of the root are examined. Entries that are not selected, or
            // whose value is null, are skipped, so unchecked entries contribute nothing to the
            // XML.
            root.getChildren().stream()
                    .filter(AbstractMenuEntry::isSelectedBoolean)
                    .map(AbstractMenuEntry::getValue)
                    .filter(Objects::nonNull)
                    .forEach(node -> {
                        ImportExportSettingsSupport importExportSupport = node.getImportExportSupport();
                        // Each node writes into its own new "Property" element. That element is
                        // then stored under the node's DP section ID together with its settings
                        // version.
                        LNElement propertySettings = new LNElement("Property");
                        try {
                            importExportSupport.exportPropertySettings(propertySettings);
                            builder.addConfiguration(node.getDPSectionID(), importExportSupport.getSettingsVersion(), propertySettings);
                        } catch (RuntimeException ex) {
                            Logger.fatal(UIText.textGlobal("Failed to load MenuEntry[name=%1, id=%2, version=%3]")
                                    .param("%1", node.getName())
                                    .param("%2", Text.safeValueOf(node.getDPSectionID()))
                                    .param("%3", Text.safeValueOf(importExportSupport.getSettingsVersion())).build(), ex);
                            throw ex;
                        }
                    });

            return builder.build();
        }
    }
}
