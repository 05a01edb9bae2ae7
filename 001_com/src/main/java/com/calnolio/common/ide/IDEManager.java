/*
 * Declares the loading and saving of IDEUserSettings on top of the settings import and export
 * contract it extends.
 */
package com.calnolio.common.ide;

import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;

import org.jetbrains.annotations.NotNull;

public interface IDEManager extends ImportExportSettingsSupport {

	void loadSettings(@NotNull IDEUserSettings ideUserSettings);

	void saveSettings(@NotNull IDEUserSettings ideUserSettings);

}
