package com.calnolio.common.ide.usersettings;

import com.calnolio.common.ide.IDEManager;
import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.common.ide.usermode.UserModeChangeListener;
import com.calnolio.common.ide.util.PropertyXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Manages user defined settings of the IDE.
 */
public class UserDefinedConfigurationManager implements IDEManager {

    public static final String PROPERTY_USER_MODE = "propertyUserMode";
    public static final String PROPERTY_FORCE_LIBRARY_IMPORT = "propertyForceLibraryImport";

    private static final String SETTINGS_VERSION = "1.0";

    /**
     * Listeners are called in the order they were added; the same listener added twice is notified
     * twice.
     */
    private final List<UserModeChangeListener> listeners;
    private UserMode userMode;

    private Bool forceLibraryImport;

    /**
     * Constructs a new UserDefinedConfigurationManager.
     */
    public UserDefinedConfigurationManager() {
        listeners = new ArrayList<>();
        // The default applies only until settings are loaded or imported; forceLibraryImport stays
        // null until then.
        userMode = UserMode.BEGINNER; // default settings
    }

    @Override
    public void exportPropertySettings(LNElement data) {
        PropertyXML.setEnum(data, PROPERTY_USER_MODE, userMode);
        PropertyXML.setData(data, PROPERTY_FORCE_LIBRARY_IMPORT, forceLibraryImport);
    }

    @Override
    public String getSettingsVersion() {
        return SETTINGS_VERSION;
    }

    @Override
    public void importPropertySettings(LNElement data, String version) throws IOException {
        // A missing entry falls back to BEGINNER; the version argument is not consulted.
        setUserMode(PropertyXML.getEnumOrDefault(data, PROPERTY_USER_MODE, UserMode.BEGINNER));
        // This assigns the field directly and may leave it null when the entry is absent.
        forceLibraryImport = PropertyXML.getData(Bool.TYPE, data, PROPERTY_FORCE_LIBRARY_IMPORT);
    }

    @Override
    public void loadSettings(@NotNull IDEUserSettings target) {
        Name userModeName = target.getValue(PROPERTY_USER_MODE, Name.TYPE);
        // A stored name that matches no UserMode constant makes valueOf throw
        // IllegalArgumentException.
        setUserMode(userModeName.isNIL() ? UserMode.getDefault() : UserMode.valueOf(userModeName.stringValue()));
        // A missing value becomes FALSE here, so after loading, callers that unbox it with
        // booleanValue get a value.
        forceLibraryImport = target.getValueOrDefault(PROPERTY_FORCE_LIBRARY_IMPORT, Bool.TYPE, Bool.FALSE);
    }

    @Override
    public void saveSettings(@NotNull IDEUserSettings target) {
        target.putValue(PROPERTY_USER_MODE, Name.valueOf(userMode.name()));
        target.putValue(PROPERTY_FORCE_LIBRARY_IMPORT, forceLibraryImport);
    }

    /**
     * @return the user mode of the IDE for the current user.
     */
    public UserMode getUserMode() {
        return userMode;
    }

    /**
     * Sets the user mode of the IDE for the current user to the given mode. The
     * {@link UserModeChangeListener UserModeChangeListeners} are only notified if
     * the new user mode is different to the previous user mode.
     * @param newMode the new user mode
     */
    public void setUserMode(UserMode newMode) {
        UserMode oldMode = this.userMode;
        // Util.equals keeps the comparison working if either mode is null.
        if (!Util.equals(oldMode, newMode)) {
            // The field is updated before notifying, so listeners that read getUserMode see the
            // new mode.
            this.userMode = newMode;
            // notify listeners
            listeners.forEach(l -> l.userModeChanged(oldMode, newMode));
        }
    }

    /**
     * Adds the given {@link UserModeChangeListener} to the list of listens that are
     * notified if the user mode has changed.
     * @param listener the listener that should be notified
     */
    public void addUserModeChangeListener(UserModeChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Adds the given {@link UserModeChangeListener} to the list of listens that are
     * notified if the user mode has changed and notifies it once with the current user mode.
     * @param listener the listener that should be notified
     */
    public void addAndExecuteUserModeChangeListener(UserModeChangeListener listener) {
        listeners.add(listener);
        // Old and new mode are equal here, so a listener must not treat this call as a real
        // change.
        listener.userModeChanged(userMode, userMode);
    }

    /**
     * Removes the given {@link UserModeChangeListener} from the list of listeners of
     * the manager.
     * @param listener the listener that should be removed
     */
    public void removeUserModeChangeListener(UserModeChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets if a library must be forced to be imported from the server or not.
     * @param forceLibraryImport if a library must be forced to be imported from the server or not.
     */
    public void setForceLibraryImport(Bool forceLibraryImport) {
        this.forceLibraryImport = forceLibraryImport;
    }

    /**
     * @return if a library must be forced to be imported from the server or not.
     */
    public Bool isForceLibraryImport() {
        return forceLibraryImport;
    }

}
