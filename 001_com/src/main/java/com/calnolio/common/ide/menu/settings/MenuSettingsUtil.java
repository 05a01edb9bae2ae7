/*
 * Provides file choosers limited to one settings extension, a recheck of the chosen file's
 * extension, and the test that any entry in an import/export tree is selected.
 */
package com.calnolio.common.ide.menu.settings;

import com.calnolio.common.ide.menu.settings.menuentry.AbstractMenuEntry;
import com.calnolio.common.ide.util.IDEFileUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.io.File;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MenuSettingsUtil {

    /**
     * Extensions for general settings files and template settings files, passed as the
     * importExportExtension argument.
     */
    public static final String EXTENSION_GENERAL_SETTINGS = "idesett";
    public static final String EXTENSION_TEMPLATE_SETTINGS = "idetemplate";

    @Nullable
    public static File openFileChooser(@NotNull Data title, XComponent parentComponent, String importExportExtension) {
        return LisaFileSupport.displayOpenFileChooser(
                new String[]{importExportExtension},
                0, title,
                parentComponent.getXWindow());
    }

    @Nullable
    public static File openFileForImport(@NotNull Data title, XComponent parentComponent, String importExportExtension) {
        File file = openFileChooser(title, parentComponent, importExportExtension);
        // The chosen name is checked again against the extension. On a mismatch an error is shown
        // and null is returned, so callers handle it like a cancelled chooser.
        if (file != null && !IDEFileUtil.isExtension(file.getName(), importExportExtension)) {
            LNOptionPane.showErrorMessage(
                    parentComponent.getXWindowOrNull(),
                    (Data) UIName.DE("Fehler"),
                    (Data) UIText.DE("Die gew\u00e4hlte Datei entspricht nicht dem ben\u00f6tigten Dateiformat!"));
            return null;
        }
        return file;
    }

    static <T> boolean hasSelectedEntry(AbstractMenuEntry<T> menuRoot) {
        // Walks the whole tree in pre-order and stops at the first selected entry. A null root
        // counts as nothing selected.
        return menuRoot != null
                && AbstractMenuEntry.<T>traverse().preOrderStream(menuRoot).anyMatch(AbstractMenuEntry::isSelectedBoolean);

    }
}
