/*
 * Keeps the IDE's code template tree and moves it between user settings, exported property DOMs
 * and listeners. getRoot creates the root lazily. importPropertySettings replaces it through
 * setRoot, which notifies the registered root-changed consumers. loadSettings fills it from stored
 * template elements, or, when no settings are stored, from a bundled template file. saveSettings
 * writes the root as a UUID plus an element map, together with the explorer's own properties,
 * under the keys loadSettings reads back.
 */
package com.calnolio.common.ide.template;

import com.calnolio.common.ide.IDEManager;
import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractMenuEntry;
import com.calnolio.common.ide.menu.settings.menuentry.TemplateFolderMenuEntry;
import com.calnolio.common.ide.template.tree.TemplateFolderTreeElement;
import com.calnolio.common.ide.template.tree.TemplateRootTreeElement;
import com.calnolio.common.ide.util.Pair;
import com.calnolio.common.ide.util.PropertyObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.xml.LNElement;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class IDETemplateManager implements IDEManager {

    /**
     * Keys in the template settings map, written by saveSettings and read by loadSettings.
     */
    public static final String PROPERTY_TEMPLATE_ELEMENTS = "propertyTemplateTreeElements";
    public static final String PROPERTY_ROOT_UUID = "propertyRootUUID";

    public static final String VERSION_1_0 = "1.0";

    public static final String VERSION_1_0_1 = "1.0.1";

    public static final String VERSION_1_1 = "1.1";

    /**
     * Null until getRoot, loadSettings or setRoot assigns it, so other code reads it through
     * getRoot.
     */
    private TemplateRootTreeElement root;
    private final TemplateExplorer explorer;
    /**
     * Called in registration order on each setRoot, and a consumer registered twice is called
     * twice.
     */
    private final List<Consumer<TemplateRootTreeElement>> rootChangedConsumers = new ArrayList<>();

    public IDETemplateManager(){
        // The explorer gets this manager at construction and shares the same settings map in load
        // and save.
        explorer = new TemplateExplorer(this);
    }

    @Override
    public void exportPropertySettings(LNElement dom) {
        IDETemplateUtil.exportPropertySettings(getRoot(), dom);
    }

    @Override
    public void importPropertySettings(LNElement dom, String version) throws IOException {
        final TemplateRootTreeElement tree = IDETemplateUtil.importPropertySettings(dom, version);
        // A null import result leaves the current root in place and calls no consumers.
        if (tree != null) {
            setRoot(tree);
        }
    }

    @Override
    public String getSettingsVersion() {
            // Exports are always tagged with version 1.1.
            return VERSION_1_1;
    }

    @NotNull
    public TemplateRootTreeElement getRoot(){
        // Lazy creation gives callers a non-null root even before any settings are loaded, and
        // this new empty root is not announced to consumers.
        if (root == null) {
            root = new TemplateRootTreeElement();
        }
        return root;
    }

    @Override
    @SneakyThrows
    public void loadSettings(@NotNull final IDEUserSettings userSettings) {
        final boolean hasSettings = userSettings.hasSettings("templateSettings");
        final Map<String, Object> propertyData = userSettings.getTemplateSettings();
        if (hasSettings) {
            // Unchecked cast that takes the stored value to be a UUID-keyed map of element
            // property maps, and a missing key yields an empty map.
            final Map<UUID, Map<String, Object>> templateElements = (Map<UUID, Map<String, Object>>) propertyData.getOrDefault(PROPERTY_TEMPLATE_ELEMENTS, new HashMap<>());
            if (!templateElements.isEmpty()) {
                // An empty element map keeps the current root. Assigning the field directly,
                // unlike setRoot, calls no root-changed consumers.
                root = IDETemplateUtil.toTree((UUID) PropertyObject.get(propertyData, PROPERTY_ROOT_UUID), templateElements);
            }
            // Explorer properties load whenever stored settings exist, even when no template
            // elements were stored.
            explorer.loadProperties(propertyData);
        } else {
            // load predefined Templates
            try {
                // The name resolves relative to this class's package, and a missing resource skips
                // loading and leaves root as it was.
                final URL templateURL = IDETemplateManager.class.getResource("templates.idetemplate");
                if (templateURL != null) {
                    final TemplateConfigurationDPSection.TemplateMenuReader reader = new TemplateConfigurationDPSection.TemplateMenuReader();
                    reader.loadURL(templateURL);
                    // get first entry
                    final List<? extends AbstractMenuEntry<?>> entries = reader.loadMenuEntries();
                    // Only the first menu entry is used, and only when it is a folder entry whose
                    // value is a root element; anything else leaves root unchanged.
                    if (!entries.isEmpty()) {
                        AbstractMenuEntry<?> firstEntry = entries.get(0);
                        if (firstEntry instanceof TemplateFolderMenuEntry) {
                            final TemplateFolderTreeElement rootEl = ((TemplateFolderMenuEntry)firstEntry).getValue();
                            if (rootEl instanceof TemplateRootTreeElement) {
                                root = (TemplateRootTreeElement) rootEl;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure is only logged at debug level, and root stays as it was.
                Logger.debug(getClass().getName(), (Data) Text.valueOf("error while loading predefined templates"), e);
            }
        }
    }

    @Override
    public void saveSettings(@NotNull final IDEUserSettings userSettings) {
        final Map<String, Object> data = userSettings.getTemplateSettings();
        // Write template data
        final Pair<?, ?> p = IDETemplateUtil.toProperty(this.getRoot());
        data.put(PROPERTY_ROOT_UUID, p.getFirst());
        data.put(PROPERTY_TEMPLATE_ELEMENTS, p.getSecond());

        // Write explorer properties
        explorer.saveProperties(data);
    }

    public List<CodeTemplate> getCodeTemplates(){
        return getRoot().getCodeTemplates();
    }

    public void addRootChangedConsumer(Consumer<TemplateRootTreeElement> consumer){
        rootChangedConsumers.add(consumer);
    }

    public void removeRootChangedConsumer(Consumer<TemplateRootTreeElement> consumer){
        // List.remove drops only the first matching registration.
        rootChangedConsumers.remove(consumer);
    }

    //****************************************************************************
    // Package Private Methods
    //****************************************************************************
    void setRoot(@NotNull TemplateRootTreeElement root){
        this.root = root;
        // Consumers must not add or remove consumers inside this callback, because
        // ArrayList.forEach throws ConcurrentModificationException after a structural change.
        rootChangedConsumers.forEach(consumer -> consumer.accept(root));
    }

    @NotNull
    TemplateExplorer getExplorer(){
        return explorer;
    }
}
