package com.calnolio.common.ide.menu.section;

import com.calnolio.lisa.widgets.LNPanel;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Contract for one section of the menu configuration dialog: title, content panel, validation and
 * saving.
 */
public interface MenuConfigurationDPSection {

    /**
     * Check if a given configuration is valid
     *
     * @return {@code true} if the configuration is valid, {@code false} if it is not.
     */
    boolean isValidConfiguration();

    /**
     * Save the configuration changes
     */
    void saveChanges();

    /**
     * Get the title
     *
     * @return the title
     */
    @NotNull
    Data getTitle();

    /**
     * The component that is embedded in the content panel
     * 
     * @return the content component
     */
    @NotNull
    LNPanel getComponent();

}
