/*
 * Defines what the configuration dialog needs from an import or export action: a title, the entry
 * tree, file selection, commit handling and an empty-selection message. Export fixes the commit
 * order: choose a file, build XML from the selected entries, then write it. MenuSettingsXMLBuilder
 * produces a document whose "xml" root holds a Meta element followed by one Configuration element
 * per section. MenuSettingsXMLReader reads that same layout back: it maps each section to an entry
 * through a subclass and remembers each entry's Property element and version for later lookup.
 */
package com.calnolio.common.ide.menu.settings;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractGroupMenuEntry;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractMenuEntry;
import com.calnolio.common.ide.util.Pair;
import com.calnolio.common.ide.util.PropertyXML;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.ui_x.XComponent;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImportExportHandler<T> {

    /**
     * These attribute names are shared by the builder and the reader, so changing one changes both
     * the written and the expected file layout.
     */
    static String FILE_VERSION = "1.0";
    static String ATTRIBUTE_VERSION = "version";
    static String ATTRIBUTE_SECTION_ID = "sectionID";

    /**
     * Returns null when no usable file was chosen; Export.onCommit then does nothing.
     */
    @Nullable
    File openFile(XComponent parentComponent);

    void onCommit(XComponent parentComponent,  @NotNull AbstractGroupMenuEntry<T> menuRoot);

    AbstractGroupMenuEntry<T> onCreateMenu(IDEContext ideContext) throws IOException;

    @NotNull
    Data getTitle();

    void onEmptySelection(XComponent parentComponent);

    enum SettingsLevel {
        NONE,
        GENERAL,
        DETAIL
    }

    /**
     * Leaves onCommit to subclasses and adds only loadFile and the import wording for the
     * empty-selection message.
     */
    abstract class Import<T> implements ImportExportHandler<T> {

        public abstract void loadFile(IDEContext ideContext, File file) throws IOException;

        @Override
        public void onEmptySelection(XComponent parentComponent) {
            LNOptionPane.showErrorMessage(
                    parentComponent.getXWindowOrNull(),
                    (Data) UIName.DE("Fehler"),
                    (Data) UIText.DE("Bitte w\u00e4hlen Sie mindestens eine Einstellung f\u00fcr den Import!"));
        }
    }

    abstract class Export<T> implements ImportExportHandler<T> {

        @Override
        public final void onCommit(XComponent parentComponent, @NotNull AbstractGroupMenuEntry<T> menuRoot) {
            File file = openFile(parentComponent);
            if (file != null) {
                writeToFile(file, executeOnCommit(parentComponent, menuRoot));
            }
        }

        protected abstract LNElement executeOnCommit(XComponent parentComponent,
                                                     @NotNull AbstractGroupMenuEntry<T> menuRoot);

        @Override
        public void onEmptySelection(XComponent parentComponent) {
            LNOptionPane.showErrorMessage(
                    parentComponent.getXWindowOrNull(),
                    (Data) UIName.DE("Fehler"),
                    (Data) UIText.DE("Bitte w\u00e4hlen Sie mindestens eine Einstellung f\u00fcr den Export!"));
        }

        /**
         * Write failures are logged and reported to the user in an error dialog. The bytes use the
         * platform default charset.
         */
        private void writeToFile(File file, LNElement rootElement) {
            try {
                String xml = XMLUtil.transformXMLElementToString(rootElement);
                Files.write(file.toPath(), xml.getBytes());
            } catch (IOException e) {
                // The error dialog is shown with no parent window.
                Logger.fatal((Data) Text.safeValueOf("Could not export preferences: " + e));
                LNOptionPane.showErrorMessage(
                        null,
                        UIName.DE("Fehler"),
                        UIText.DE("Die Einstellungen konnten nicht exportiert werden!"));
            }
        }
    }

    abstract class MenuSettingsXMLReader<T> {

        /**
         * A LinkedHashMap keeps entries in document order. It maps each entry to its Property
         * element and the version read from its Configuration.
         */
        private final Map<AbstractMenuEntry<T>, Pair<LNElement, String>> entriesByMenuEntry = new LinkedHashMap<>();
        /**
         * Both fields stay null until loadURL or loadFile has run, so validate and loadMenuEntries
         * need one of those called first.
         */
        private List<LNElement> configurations;
        private LNElement meta;

        public void loadURL(@NotNull URL url) throws IOException {
            readDocument(XMLUtil.createXMLDocumentGetRoot(url.openStream(), true));
        }

        public void loadFile(File file) throws IOException {
            readDocument(XMLUtil.transformByteArrayToXMLElement(Files.readAllBytes(file.toPath())));
        }

        public boolean validate(SettingsLevel level) {
            // Compares the value attribute of Meta's Level child, with SettingsLevel.NONE as the
            // default. For example, a file built with DETAIL passes only validate(DETAIL).
            return (SettingsLevel) PropertyXML.getEnumOrDefault(meta.getChild("Level"), "value", SettingsLevel.NONE)
                    == level;
        }

        public List<AbstractMenuEntry<T>> loadMenuEntries() throws IOException {
            // Cleared first so repeated calls do not keep entries from an earlier load.
            entriesByMenuEntry.clear();
            List<AbstractMenuEntry<T>> menuEntries = new ArrayList<>(configurations.size());
            for (LNElement configuration : configurations) {
                String sectionID = configuration.getAttribute(ATTRIBUTE_SECTION_ID);
                String version = configuration.getAttribute(ATTRIBUTE_VERSION);
                LNElement propertyElement = configuration.getChild("Property");
                AbstractMenuEntry<T> menuEntry = getMenuEntry(sectionID, propertyElement, version);
                // A subclass returns null to skip a section. Skipped sections appear neither in
                // the result nor in the lookup map.
                if (menuEntry != null) {
                    menuEntries.add(menuEntry);
                    entriesByMenuEntry.put(menuEntry, Pair.create(propertyElement, version));
                }
            }
            return menuEntries;
        }

        protected abstract AbstractMenuEntry<T> getMenuEntry(String sectionID, LNElement propertyElement,
                                                             String version) throws IOException;

        public Pair<LNElement, String> getPropertyElement(AbstractMenuEntry<T> menuEntry) {
            // Returns null for any entry not produced by the latest loadMenuEntries call.
            return entriesByMenuEntry.get(menuEntry);
        }

        private void readDocument(LNElement root) {
            this.meta = root.getChild("Meta");
            this.configurations = root.getChildren("Configuration");
        }
    }

    /**
     * Meta is attached in the constructor, so it always comes before every Configuration element
     * in the document.
     */
    class MenuSettingsXMLBuilder {

        private final LNElement root = new LNElement("xml");
        private final LNElement meta = new LNElement("Meta");
        private final String fileVersion = FILE_VERSION;
        /**
         * Stays null unless addSettingsLevel is called before build.
         */
        private SettingsLevel level;

        public MenuSettingsXMLBuilder() {
            root.addChild(meta);
        }

        public MenuSettingsXMLBuilder addSettingsLevel(SettingsLevel level) {
            this.level = level;
            return this;
        }

        /**
         * Each call appends one Configuration element carrying the attributes that
         * MenuSettingsXMLReader.loadMenuEntries reads back.
         */
        public MenuSettingsXMLBuilder addConfiguration(String sectionId, String version, LNElement propertyElement) {
            LNElement config = new LNElement("Configuration");
            PropertyXML.setString(config, ATTRIBUTE_SECTION_ID, sectionId);
            PropertyXML.setString(config, ATTRIBUTE_VERSION, version);
            config.addChild(propertyElement);
            root.addChild(config);
            return this;
        }

        /**
         * Each call appends another set of IDEVersion, Level and FileVersion elements to Meta and
         * returns the same root object.
         */
        public LNElement build() {
            LNElement ideVersion = new LNElement("IDEVersion");
            PropertyXML.setEnum(ideVersion, "value", IDEVersion.getCurrentVersion());
            meta.addChild(ideVersion);
            LNElement node = new LNElement("Level");
            PropertyXML.setEnum(node, "value", this.level);
            meta.addChild(node);
            LNElement fileV = new LNElement("FileVersion");
            PropertyXML.setString(fileV, "value", this.fileVersion);
            meta.addChild(fileV);
            return root;
        }
    }
}
