/*
 * Holds the action-history settings, namely whether the number of kept actions is limited and the
 * limit, defaulting to true and 50, plus a description of the history's starting point. The two
 * settings travel by two paths with the same keys and defaults: an XML property element through
 * export and import, and a plain map through save and load. The description is written by neither
 * path.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.util.PropertyXML;

import java.io.IOException;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The default IDE history manager.
 */
public class DefaultIDEHistoryManager implements IDEHistoryManager {

    public static final String PROPERTY_IS_ACTION_NUMBER_LIMITED = "isActionNumberLimited";
    public static final String PROPERTY_ACTION_NUMBER_LIMITATION = "actionNumberLimitation";
    private boolean actionNumberLimited = true;
    private int actionNumberLimit = 50;
    /**
     * Transient and outside both persistence paths; null selects the default text in
     * getHistoryOriginDescription.
     */
    private transient String historyOriginDescription = null;
    /**
     * Returned by getSettingsVersion for the settings written by exportPropertySettings.
     */
    private static final String SETTINGS_VERSION = "1.0";

    @Override
    public void exportPropertySettings(LNElement property) {
        PropertyXML.setBoolean(property, PROPERTY_IS_ACTION_NUMBER_LIMITED, actionNumberLimited);
        PropertyXML.setInteger(property, PROPERTY_ACTION_NUMBER_LIMITATION, actionNumberLimit);
    }

    @Override
    public String getSettingsVersion() {
        return SETTINGS_VERSION;
    }

    @Override
    public void importPropertySettings(LNElement property, String settingsVersion) throws IOException {
        // The defaults passed here match the field initializers.
        actionNumberLimited = XMLUtil.getBoolean(property, PROPERTY_IS_ACTION_NUMBER_LIMITED, true);
        actionNumberLimit = XMLUtil.getInteger(property, PROPERTY_ACTION_NUMBER_LIMITATION, 50);
    }

    @Override
    public void loadHistorySettings(Map<String, Object> propertySet) {
        // getOrDefault applies the defaults only for absent keys; the casts unbox, so a value of
        // another type throws ClassCastException and a key mapped to null throws
        // NullPointerException.
        actionNumberLimited = (boolean) propertySet.getOrDefault(PROPERTY_IS_ACTION_NUMBER_LIMITED, true);
        actionNumberLimit = (int) propertySet.getOrDefault(PROPERTY_ACTION_NUMBER_LIMITATION, 50);
    }

    @Override
    public void saveHistorySettings(Map<String, Object> propertySet) {
        // Stored as boxed Boolean and Integer, the types loadHistorySettings casts back.
        propertySet.put(PROPERTY_IS_ACTION_NUMBER_LIMITED, actionNumberLimited);
        propertySet.put(PROPERTY_ACTION_NUMBER_LIMITATION, actionNumberLimit);
    }

    @Override
    public void setActionNumberLimitationSetting(boolean actionNumberLimited, int actionNumberLimit) {
        this.actionNumberLimited = actionNumberLimited;
        this.actionNumberLimit = actionNumberLimit;
    }

    @Override
    public boolean isActionNumberLimited() {
        return actionNumberLimited;
    }

    @Override
    public int getActionNumberLimit() {
        return actionNumberLimit;
    }

    @Override
    public String getHistoryOriginDescription() {
        // With no description set, a fixed UI text rendered through the display format context is
        // returned; setting null restores this fallback.
        return historyOriginDescription == null ?
                DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Ausgangszustand")) :
                historyOriginDescription;
    }

    @Override
    public void setHistoryOriginDescription(String description) {
        this.historyOriginDescription = description;
    }
}
