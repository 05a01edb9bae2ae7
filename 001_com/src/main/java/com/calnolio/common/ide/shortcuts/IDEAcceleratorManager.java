package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for an accelerator manager that keeps track of the registered
 * accelerator keys.
 */
public interface IDEAcceleratorManager extends ImportExportSettingsSupport {
    /**
     * Binds the action's configured strokes, seeding them from its defaults on first registration.
     */
    void registerKeyAccelerator(IDEActionListener listener);

    void loadAcceleratorMap(Map<String, Object> persistentProperties);

    void saveAcceleratorMap(Map<String, Object> persistentProperties);

    void addPropertyChangeListener(String eventName, PropertyChangeListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    /** Returns the action listener associated with the given action ID or null if no such action listener exists */
    @Nullable
    IDEActionListener getActionListener(String actionID);

    /**
     * Returns null if the action ID is unknown.
     */
    KeyStrokeConfiguration getKeyStrokeConfiguration(String actionID);

    /**
     * Replaces the configuration of the {@link KeyStrokeConfiguration}'s action listeners by the given list.
     */
    void setKeyStrokeConfigurations(List<KeyStrokeConfiguration> configurations);

    /**
     * This is a read-only view, but changes to the manager still show through it.
     */
    Map<String, KeyStrokeConfiguration> getAcceleratorMap();
}
