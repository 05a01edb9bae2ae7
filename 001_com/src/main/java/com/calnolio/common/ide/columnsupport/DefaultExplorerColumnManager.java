/*
 * Keeps the ordered list of handlers for the explorer's additional columns. It persists that list
 * as their ColumnKeys names plus a format version. Settings arrive through IDE user settings or a
 * property XML element, and both paths lead to loadSettings(VarChar, ReadableDataList). That
 * method restores the defaults, rebuilds the list from the stored names, or rejects an unknown
 * version. Every change to the list ends by refreshing the explorer perspective of the context's
 * IDE panel, and handlers come from ColumnKeys, where each constant creates one handler on first
 * use and reuses it.
 */
package com.calnolio.common.ide.columnsupport;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENodeMarkerColumnDataHandler;
import com.calnolio.common.ide.util.PropertyXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.VarChar;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of the explorer column manager.
 *
 */
public class DefaultExplorerColumnManager implements ExplorerColumnManager {
    /**
     * The format version written on save and accepted on load; its String twin is what
     * getSettingsVersion reports.
     */
    private final static VarChar versionValue = VarChar.valueOf("1.0");
    private final static String versionString = "1.0";
    /**
     * Order here is the column order: position i holds the handler of additional column i + 1.
     */
    private final List<ColumnDataHandler> columnDataHandlers = new ArrayList<>();
    private final IDEContext ideContext;

    public final static String LIST_KEY = "ExplorerColumnManager.visibleColumnsSettingsList";
    public final static String VERSION_KEY = "ExplorerColumnManager.version";

    public DefaultExplorerColumnManager(final IDEContext ideContext) {
        this.ideContext = ideContext;
    }

    /**
     * Goes through the map form of saveSettings so the XML gets exactly the same two entries as
     * the user settings.
     */
    @Override
    public void exportPropertySettings(final LNElement propertyElement) {
        final Map<String, Object> settingsMap = new HashMap<>();
        saveSettings(settingsMap);
        PropertyXML.setData(propertyElement, LIST_KEY, (Data) settingsMap.get(LIST_KEY));
        PropertyXML.setData(propertyElement, VERSION_KEY, (Data) settingsMap.get(VERSION_KEY));
    }

    @Override
    public String getSettingsVersion() {
        return versionString;
    }

    @Override
    public void importPropertySettings(final LNElement propertyElement, final String version) throws IOException {
        // Both entries are read back under the keys exportPropertySettings wrote and handed to the
        // map form of loadSettings.
        final ReadableDataList<VarChar> list = PropertyXML.getData(ReadableDataList.TYPE, propertyElement, LIST_KEY);
        final VarChar formatVersion = PropertyXML.getData(VarChar.TYPE, propertyElement, VERSION_KEY);
        final Map<String, Object> settingsMap = new HashMap<>();
        settingsMap.put(LIST_KEY, list);
        settingsMap.put(VERSION_KEY, formatVersion);
        loadSettings(settingsMap);
    }

    public List<ColumnDataHandler> getVisibleColumnDataHandlers() {
        // Returns the backing list, not a copy.
        return columnDataHandlers;
    }

    @Override
    public int getAdditionalColumnCount() {
        return columnDataHandlers.size();
    }

    @Override
    public ColumnDataHandler getColumnDataHandler(final int index) {
        // Indexes are one-based: index 1 gives the first handler and index 0 throws
        // IndexOutOfBoundsException, so valid values run from 1 to getAdditionalColumnCount().
        return columnDataHandlers.get(index - 1);
    }

    @Override
    public void loadSettings(@NotNull final IDEUserSettings settings) {
        // The version is read first because it decides whether the list is used at all.
        final VarChar visibleColumnsVersion = settings.getValue(VERSION_KEY, VarChar.TYPE);
        final ReadableDataList visibleColumnsList = settings.getValue(LIST_KEY, ReadableDataList.TYPE);
        loadSettings(visibleColumnsVersion, visibleColumnsList);
    }

    public void loadSettings(final VarChar visibleColumnsVersion, final ReadableDataList visibleColumnList) {
        // A NIL version means no stored choice and restores the defaults, and "1.0" rebuilds from
        // the list. Any other version throws IllegalStateException and leaves the current columns
        // unchanged.
        if (visibleColumnsVersion.isNIL()) {
            resetToDefaultColumns();
        } else if (visibleColumnsVersion.equals(versionValue)) {
            loadVisibleColumns(visibleColumnList);
        } else {
            throw new IllegalStateException("Unhandled version " + visibleColumnsVersion.stringValue());
        }
    }

    public void loadSettings(final Map<String, Object> settings) {
        // These are unchecked casts: the map must hold a ReadableDataList of VarChar under
        // LIST_KEY and a VarChar under VERSION_KEY.
        final ReadableDataList<VarChar> visibleColumnsList = (ReadableDataList<VarChar>) settings.get(LIST_KEY);
        loadSettings((VarChar) settings.get(VERSION_KEY), visibleColumnsList);
    }

    @Override
    public void saveSettings(@NotNull final IDEUserSettings settings) {
        // create a list with the names of the column keys of the handlers
        final IList<VarChar> keyListBuilder = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(
                columnDataHandlers).map(it -> VarChar.valueOf(it.getColumnKey().name())));
        // Each handler is stored by its enum constant name, for example VISIBILITY, which
        // loadVisibleColumns turns back into a key with ColumnKeys.valueOf.
        final ReadableDataList<VarChar> keyList = ReadableDataList.valueOf(keyListBuilder);
        settings.putValue(LIST_KEY, keyList);
        settings.putValue(VERSION_KEY, versionValue);
    }

    public void saveSettings(final Map<String, Object> settings) {
        // Builds the same list and version as the IDEUserSettings form, written into a plain map
        // for exportPropertySettings.
        final IList<VarChar> keyListBuilder = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(
                columnDataHandlers).map(it -> VarChar.valueOf(it.getColumnKey().name())));
        final ReadableDataList<VarChar> keyList = ReadableDataList.valueOf(keyListBuilder);
        settings.put(LIST_KEY, keyList);
        settings.put(VERSION_KEY, versionValue);
    }

    /**
     * Changes the corresponding visible columns according to the given List and
     * refreshes the explorer.
     *
     * @param newColumnKeys the column keys that represent the new visible columns
     */
    public void setVisibleColumnKeys(final List<ColumnKeys> newColumnKeys) {
        // Replaces all handlers in the given order. Because handlers are cached per key, passing a
        // key twice puts the same handler in two columns.
        columnDataHandlers.clear();
        columnDataHandlers.addAll(newColumnKeys.stream()
                                               .map(ColumnKeys::getColumnDataHandler)
                                               .collect(Collectors.toList()));
        refreshExplorer();
    }

    /**
     * Supplier of the default column keys.
     *
     * @return the visible columns according to the default settings
     */
    public static List<ColumnKeys> getDefaultColumnKeys() {
        // Returns a new list on each call; NAVIGATION_MARKER and FILE_SYNCABLE_MARKER are off by
        // default.
        return Arrays.asList(ColumnKeys.VISIBILITY, ColumnKeys.DATA_TYPE, ColumnKeys.DESCRIPTION, ColumnKeys.DEBUG_MODE);
    }

    /**
     * Resets the visible columns to the default settings and refreshes the explorer.
     */
    private void resetToDefaultColumns() {
        columnDataHandlers.clear();
        getDefaultColumnKeys().forEach(this::addColumnHandler);
        refreshExplorer();
    }

    /**
     * Loads the settings by adding the ColumnDataHandler for each key in List.
     *
     * @param visibleColumnsList the list with the ColumnKeys names as Strings corresponding to specified explorer columns
     */
    private void loadVisibleColumns(final ReadableDataList<VarChar> visibleColumnsList) {
        columnDataHandlers.clear();
        // Stored names are applied in order, so the saved column order is restored.
        for (final VarChar item : visibleColumnsList) {
            try {
                // valueOf throws IllegalArgumentException for a name that matches no constant, so
                // such entries are dropped and the rest still load.
                final ColumnKeys key = ColumnKeys.valueOf(item.stringValue());
                columnDataHandlers.add(key.getColumnDataHandler());
            } catch (final IllegalArgumentException exc) {
                // we do not add the columns we do not know
            }
        }
        refreshExplorer();
    }

    private void addColumnHandler(final ColumnKeys columnKey) {
        columnDataHandlers.add(columnKey.getColumnDataHandler());
    }

    private void refreshExplorer() {
        // Needs the context's IDE panel and explorer perspective to exist, since every load or
        // change of the columns ends here.
        ideContext.getIDEPanel().getExplorerPerspective().refresh();
    }

    /**
     * Each constant carries its German label and supplies the handler for its column.
     */
    public enum ColumnKeys {
        VISIBILITY(UIText.DE("Sichtbarkeit")) {
            private VisibilityColumnDataHandler visibilityHandler;

            @Override
            public ColumnDataHandler getColumnDataHandler() {
                // The handler is created on first request and reused afterwards; being a field of
                // the enum constant, it is shared by all managers using this enum.
                if (visibilityHandler == null) {
                    visibilityHandler = new VisibilityColumnDataHandler(VISIBILITY);
                }
                return visibilityHandler;
            }
        },
        DATA_TYPE(UIText.DE("Datentyp")) {
            private DataTypeColumnDataHandler dataTypeHandler;

            @Override
            public ColumnDataHandler getColumnDataHandler() {
                if (dataTypeHandler == null) {
                    dataTypeHandler = new DataTypeColumnDataHandler(DATA_TYPE);
                }
                return dataTypeHandler;
            }
        },
        DESCRIPTION(UIText.DE("Beschreibung")) {
            private DescriptionColumnDataHandler descriptionHandler;

            @Override
            public ColumnDataHandler getColumnDataHandler() {
                if (descriptionHandler == null) {
                    descriptionHandler = new DescriptionColumnDataHandler(DESCRIPTION);
                }
                return descriptionHandler;
            }
        },
        NAVIGATION_MARKER(UIText.DE("Schnellzugriff")) {
            private NavigationMarkerColumnHandler navigationMarkerHandler;

            @Override
            public ColumnDataHandler getColumnDataHandler() {
                if (navigationMarkerHandler == null) {
                    navigationMarkerHandler = new NavigationMarkerColumnHandler(NAVIGATION_MARKER);
                }
                return navigationMarkerHandler;
            }
        },
        FILE_SYNCABLE_MARKER(UIText.DE("Dateisystemsynchronisation")) {
            private FileSyncableIDENodeMarkerColumnDataHandler fileSyncableHandler;

            @Override
            public ColumnDataHandler getColumnDataHandler() {
                if (fileSyncableHandler == null) {
                    fileSyncableHandler = new FileSyncableIDENodeMarkerColumnDataHandler(FILE_SYNCABLE_MARKER);
                }
                return fileSyncableHandler;
            }
        },
        DEBUG_MODE(UIText.DE("Debug-Modus")) {
            private DebugModeColumnDataHandler debugModeHandler;

            @Override
            public ColumnDataHandler getColumnDataHandler() {
                if (debugModeHandler == null) {
                    debugModeHandler = new DebugModeColumnDataHandler(DEBUG_MODE);
                }
                return debugModeHandler;
            }
        },
        ;

        private final UIText label;

        ColumnKeys(@NotNull final UIText label) {
            this.label = label;
        }

        /**
         * Each constant overrides this with the same lazy pattern, passing itself as the handler's
         * column key.
         */
        public abstract ColumnDataHandler getColumnDataHandler();

        @Override
        public String toString() {
            // Shows the localized label, not the constant name, wherever the key is rendered as
            // text; persistence uses name() instead.
            return DisplayDataFormatContextManager.toDisplayString((Data) label);
        }
    }
}
