/*
 * Keeps action-history settings, reading and writing them through string-keyed maps, along with
 * the action-count limit and a text describing the history's origin.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;

import java.util.Map;

public interface IDEHistoryManager extends ImportExportSettingsSupport {
    void loadHistorySettings(Map<String, Object> settings);

    void saveHistorySettings(Map<String, Object> settings);

    void setActionNumberLimitationSetting(boolean enabled, int numberOfActions);

    boolean isActionNumberLimited();

    int getActionNumberLimit();

    String getHistoryOriginDescription();

    void setHistoryOriginDescription(String description);
}
