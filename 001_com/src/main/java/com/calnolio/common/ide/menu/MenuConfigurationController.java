package com.calnolio.common.ide.menu;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.InnerFormPanel;

import ln.base_data.Data;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

/**
 * Controller for handling the dialog section belonging to a certain category of the
 * menu configuration.
 */
public interface MenuConfigurationController {
	/** Returns the title of the controlled category. */
	@NotNull Data getTitle();

	/** Returns the help ID belonging to this category. */
	HelpID getHelpID();

	
	/**
	 * Creates the UI resource used to represent the dialog section.
	 * 
	 * @param scrollPane the panel which will embed the created component
	 */
	void createComponent(InnerFormPanel scrollPane);
	
	/**
	 * Loads the current controller configuration into the UI fields.
	 */ 
	void loadConfiguration();
	
	/**
	 * Saves the changes made in this section.
	 */
	void saveConfiguration();

	/**
	 * Passes in a listener which must be notified if the configuration being edited
	 * in this section is changed.
	 */
	void executeWhenConfigurationChanged(Runnable listener);

	/**
	 * Checks that the changes made in this section form a valid configuration.
	 *
	 * @param window the window on which the validation is taking place
	 * @return {@code true} if the configuration is valid, {@code false} otherwise
	 */
	boolean isValidConfiguration(XWindow window);

	/**
	 * Restores the Default configuration for the current controller.
	 */
	void restoreDefault();

	/**
	 * Returns whether the configuration edited in this section has changed.
	 */
	boolean configurationHasChanged();
}
